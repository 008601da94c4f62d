// Stand-in for the player view that hosts overlay views.
package views

import android.view.View
import android.widget.ImageView

class OverlayHost {
    var overlayView: View? = null
    var overlayImage: ImageView? = null
}
