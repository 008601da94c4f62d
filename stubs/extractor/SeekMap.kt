// Stand-in for the player library's seek map; type only.
package extractor

class SeekMap
