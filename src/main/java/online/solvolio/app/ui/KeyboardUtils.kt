/*
 * Activity extensions for dismissing the soft keyboard. An activity's dispatchTouchEvent calls
 * shouldHideKeyboardOnTouch, and when that returns true it calls clearFocusAndHideKeyboard.
 */
package online.solvolio.app.ui

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun Activity.hideKeyboard(view: View? = currentFocus) {
    // With nothing focused, the decor view's window token is used instead.
    val target = view ?: window.decorView
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(target.windowToken, 0)
}

fun Activity.clearFocusAndHideKeyboard() {
    currentFocus?.clearFocus()
    hideKeyboard()
}

fun Activity.shouldHideKeyboardOnTouch(event: MotionEvent): Boolean {
    // Only the initial press counts, so the check runs once per gesture.
    if (event.action != MotionEvent.ACTION_DOWN) return false
    val focused = currentFocus as? EditText ?: return false
    val outRect = Rect()
    focused.getGlobalVisibleRect(outRect)
    // Raw screen coordinates are compared against the field's on-screen rectangle.
    return !outRect.contains(event.rawX.toInt(), event.rawY.toInt())
}
