// Starts the app the way its host runs it here (README: "Start the app"): the stub backend on a
// free loopback port with the app's API address pointed at it, then Robolectric opening the
// manifest's launcher activity through KvantApp. Prints the texts on the screen and writes a PNG.
package online.solvolio.app

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import online.solvolio.app.data.api.ApiClient
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.backend.StubBackend
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // This server is separate from the tests' shared one, and its address goes into the
            // property before the app builds its ApiClient.
            val backend = StubBackend().start()
            System.setProperty(ApiClient.BASE_URL_PROPERTY, backend.baseUrl)
            println("Backend stand-in: ${backend.baseUrl}")
        }
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher activity. The !! fails the run if
        // there is none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val root = activity.window.decorView
        println("Screen: ${type.simpleName}")
        printTexts(root)
        // The decor view is measured and laid out at exactly 1080×1920 before drawing, so it fills
        // the bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        // The relative path resolves against the working directory of the run.
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
    }

    /**
     * The tree is walked depth first, and a view that is not VISIBLE skips its whole subtree.
     * Buttons are TextViews, so their labels print too.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
