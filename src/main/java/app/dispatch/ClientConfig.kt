package app.dispatch

/** Settings handed to a service client when it is built; the client passes them through. */
class ClientConfig
