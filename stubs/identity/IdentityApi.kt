// Stand-in for the Play services identity API entry point and its authorization options.
package identity

object IdentityApi

class AuthOptions
