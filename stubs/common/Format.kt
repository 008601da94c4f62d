// Stand-in for the player library's Format and VideoSize types; type only.
package common

class Format

class VideoSize
