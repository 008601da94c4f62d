// Stand-in for the player library's exception for a DASH manifest that stays stale.
package dash

import java.io.IOException

class DashManifestStaleException : IOException()
