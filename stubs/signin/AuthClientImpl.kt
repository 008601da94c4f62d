// Stand-in for the Play services authorization API client.
package signin

import android.content.Context
import identity.AuthOptions

class AuthClientImpl(val context: Context, val options: AuthOptions)
