// Stand-in for an app activity built on the ComponentActivity stand-in.
package d1

class v : d.k_2()
