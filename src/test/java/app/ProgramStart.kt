package app

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer

/**
 * The README's start command runs this class: it starts the program in Robolectric, its host here,
 * with the stand-in server in this process. -Dlaunch=first (the default) starts it as a fresh
 * install, -Dlaunch=later as a launch after the first-run guide was agreed to. It prints the texts
 * on screen and writes target/screen-<launch>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class ProgramStart {

    @Test
    fun start() {
        val launch = System.getProperty("launch", "first")
        val server = StubServer.start(Integer.getInteger("port", 8765))
        System.setProperty("app.server.url", server.baseUrl())
        try {
            // The Application from the manifest is running by now; its ProcessLifecycleOwner starts
            // with the startup provider, which Robolectric does not start by itself.
            val app = RuntimeEnvironment.getApplication()
            println("Application: ${app.javaClass.name}, stand-in server at ${server.baseUrl()}")
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
            if (launch == "later") {
                MMKV.defaultMMKV().putBoolean("show_guide", true)
                MMKV.defaultMMKV().putBoolean("has_install", true)
            }

            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest declares no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("Launcher: ${type.name} ($launch launch)")
            settle()

            println("Texts on screen:")
            val root = activity.window.decorView
            printTexts(root)
            val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
            dialogs.forEach { printTexts(it.window!!.decorView) }

            val png = File("target", "screen-$launch.png")
            writePng(root, dialogs, png)
            println("Screen written to ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper through the splash delay and lets background loads finish. */
    private fun settle() {
        repeat(10) {
            HostWindows.show()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    /** The activity's window with each dialog's window drawn over it, centred, behind a dim. */
    private fun writePng(root: View, dialogs: List<Dialog>, file: File) {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs) {
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            val decor = dialog.window!!.decorView
            canvas.save()
            canvas.translate((root.width - decor.width) / 2f, (root.height - decor.height) / 2f)
            decor.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
