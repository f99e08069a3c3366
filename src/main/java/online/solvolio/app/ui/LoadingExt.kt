/*
 * Shows or hides a loader view, and when showing it sets the optional loadingText label.
 */
package online.solvolio.app.ui

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import online.solvolio.app.R

fun View.setFullscreenLoading(loading: Boolean, message: CharSequence? = null) {
    isVisible = loading
    if (loading && message != null) {
        findViewById<TextView>(R.id.loadingText)?.text = message
    }
}
