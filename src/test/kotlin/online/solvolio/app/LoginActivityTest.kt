package online.solvolio.app

import android.content.Intent
import android.view.View
import online.solvolio.app.databinding.ActivityLoginBinding
import online.solvolio.app.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun emptyFieldsShowTheirError() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        val binding = ActivityLoginBinding.bind(activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        binding.primaryButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.error_empty_fields), binding.errorText.text.toString())
        assertEquals(View.VISIBLE, binding.errorBox.visibility)
    }
}
