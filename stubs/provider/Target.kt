// Stand-in for the library's provider target types.
package provider

interface Target

class TargetDetails
