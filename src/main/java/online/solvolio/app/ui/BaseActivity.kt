/*
 * Keeps screen content clear of the system bars by adding their insets to a view's own padding.
 */
package online.solvolio.app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The base of every screen.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Pads the view by the system bar insets on top of its own padding, each time insets change.
     */
    fun applySafeAreaInsets(view: View) {
        // The padding is captured once, so each inset pass starts from the layout padding: 16 top
        // plus a 24 bar gives 40 every time, not 64 and then 88.
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            insets
        }
    }
}
