// Stand-in for the preferences DataStore descriptor (the name of a preferences file).
package prefs

class Descriptor(val name: String)
