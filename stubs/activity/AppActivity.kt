// Stand-in for an app activity built on the ComponentActivity stand-in.
package activity

class AppActivity : ComponentActivity()
