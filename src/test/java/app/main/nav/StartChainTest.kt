/*
 * Drives MainActivity through its launch and checks each screen of the start chain: the splash
 * with its consent dialog, declining, agreeing into the guide, the welcome button that opens
 * PayGuideActivity, and a returning launch's three-tab shell. Each test starts with launch and
 * then moves on by clicking a TextView found by its exact text from resources. Each click is
 * followed by idle, so the next screen is in place before the test reads content. Screens are told
 * apart by the class of the content view.
 */
package app.main.nav

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.HostWindows
import app.home.TagPanel
import app.library.card.CompositionsLayout
import app.redeem.ui.MainContainerView
import app.ui2.ContentContainerView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launch of the Application from the manifest: first-run guide, consent and the tab shell. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    @After
    fun tearDown() = HostWindows.closeLaunched()

    /**
     * androidx-startup's initializers run from InitializationProvider under the authority
     * "<package>.androidx-startup", so the provider is set up by hand before the activity starts.
     * The intent is the package's launcher intent, and the !! fails the test if there is none.
     */
    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = HostWindows.launch(MainActivity::class.java, intent)
        idle()
        return activity
    }

    /**
     * Shows the HostWindows windows, then moves the main looper's clock 500 ms ahead and runs
     * every task due by then. A post delayed 300 ms runs; one delayed 600 ms does not.
     */
    private fun idle() {
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * The first child of the content frame is the view the activity set as its content. The tests
     * identify the current step of the chain by its class.
     */
    private fun content(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Searches depth first, children in index order, and returns the first TextView whose text
     * equals the string exactly, or null. Buttons extend TextView, so they are found too.
     */
    private fun textView(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) textView(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Failing here names the missing text instead of failing later on a null.
     */
    private fun click(root: View, text: String) {
        val view = textView(root, text) ?: error("no \"$text\" on screen")
        view.performClick()
        idle()
    }

    /**
     * Reads the most recently shown dialog, which after launch is the consent dialog.
     */
    private fun consentDialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun freshInstallShowsTheConsentDialog() {
        val activity = launch()

        // With show_guide unset, the launch stays on SplashView while the consent dialog shows.
        assertTrue(content(activity) is SplashView)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(textView(consentDialog(), activity.getString(R.string.active_tip_title)))
    }

    @Test
    fun decliningFinishesTheActivity() {
        val activity = launch()

        // The active_temp button declines.
        click(consentDialog(), activity.getString(R.string.active_temp))

        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeingStoresShowGuideAndShowsTheGuide() {
        val activity = launch()

        click(consentDialog(), activity.getString(R.string.active_tip))

        // Agreeing stores show_guide as true, the same flag that puts a later launch straight into
        // the tab shell.
        assertTrue(MMKV.defaultMMKV().decodeBool("show_guide"))
        assertTrue(content(activity) is GuideView)
    }

    @Test
    fun theWelcomeButtonOpensThePayGuideAndItsReturnTheMainUi() {
        val activity = launch()
        click(consentDialog(), activity.getString(R.string.active_tip))
        click(content(activity), activity.getString(R.string.continue_label))
        assertTrue(content(activity) is WelcomeView)

        // The instant_use button starts PayGuideActivity for a result, marked with the
        // "NewUserGuide" config_name.
        click(content(activity), activity.getString(R.string.instant_use))

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PayGuideActivity::class.java.name, started.component!!.className)
        assertEquals("NewUserGuide", started.getStringExtra("config_name"))

        // A cancelled result from the pay guide still leads into the main UI.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(content(activity) is ContentContainerView)
    }

    @Test
    fun aReturningLaunchShowsThreeTabsAndEachTabItsPage() {
        // Setting show_guide before launch skips the consent dialog and the guide.
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val activity = launch()

        val shell = content(activity) as ContentContainerView
        val tabs = shell.getChildAt(1) as BottomTabBar
        assertEquals(3, tabs.childCount)
        val pages = shell.getChildAt(0) as FrameLayout
        val expected = listOf(TagPanel::class.java, CompositionsLayout::class.java, MainContainerView::class.java)
        // Tabs are clicked from index 2 down to 0, and after each click the page frame's first
        // child must be the class at that index: MainContainerView, then CompositionsLayout, then
        // TagPanel.
        for (index in 2 downTo 0) {
            tabs.getChildAt(index).performClick()
            idle()
            assertEquals(expected[index], pages.getChildAt(0).javaClass)
        }
    }
}
