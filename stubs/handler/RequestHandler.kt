// Stand-in for the library's request handler interface and request type.
package handler

interface RequestHandler {
    fun handle(request: Request): Any?
}

interface Request
