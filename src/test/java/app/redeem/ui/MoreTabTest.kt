package app.redeem.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.marginLeft
import androidx.startup.InitializationProvider
import app.HostWindows
import app.StandInServer
import app.core.UiProvider
import app.dialog.RatingBar
import app.dialog.showOnce
import app.main.nav.BottomTabBar
import app.payment.VipManager
import app.ui.DeviceInfo
import app.ui2.ContentContainerView
import app.util.PrivacyPolicySpan
import com.cydetro.ralnerix.ui.dialog.RateLayout
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.more.PrivacyActivity
import com.cydetro.ralnerix.ui.more.PrivacyLayout
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.cydetro.singwake.R
import com.cydetro.singwake.more.H5Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.tencent.mmkv.MMKV
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The More tab (tab 2 of a returning launch) and the pages and dialogs it opens, with the stand-in
 * server in this process. The screen is tall enough for every menu row to be laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class MoreTabTest {

    @get:Rule
    val server = StandInServer()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // This runs the androidx startup provider, as a process start would, so the initializers
        // it lists run before any activity is launched.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // Each test starts as an unpaid user. tearDown resets this again because several tests
        // make the user VIP.
        VipManager.setVip(false)
        // DeviceInfo keeps its imei for the whole run while each test starts with an empty store;
        // storing it again gives both the one id, as one process would.
        MMKV.defaultMMKV().putString("imei", DeviceInfo.imei)
    }

    @After
    fun tearDown() {
        HostWindows.closeLaunched()
        VipManager.setVip(false)
    }

    /**
     * Runs five rounds of 100 ms of looper time, 500 ms in all. A 20 ms real sleep between rounds
     * gives work on other threads time to post back to the main looper.
     */
    private fun idle() {
        HostWindows.show()
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Idles the main looper until [done] holds, for calls that go to the stand-in server. */
    private fun waitFor(done: () -> Boolean) {
        // The 10 s deadline is real time. Once it passes while done is still false, check throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Starts the Application from the manifest; guideShown says whether the first-run guide was agreed to. */
    private fun launch(guideShown: Boolean): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        MMKV.defaultMMKV().putBoolean("show_guide", guideShown)
        // The manifest's launcher intent is used instead of naming an activity, so the launch goes
        // through the same entry as a real start.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = HostWindows.launch(MainActivity::class.java, intent)
        idle()
        return activity
    }

    /** A returning launch, on the More tab. */
    private fun openMoreTab(): Pair<MainActivity, MainContainerView> {
        val activity = launch(guideShown = true)
        // The content view's first child is the ContentContainerView shell. Its child 1 is the
        // BottomTabBar, whose child 2 is the third tab, and its child 0 is a FrameLayout holding
        // the current page.
        val shell = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ContentContainerView
        (shell.getChildAt(1) as BottomTabBar).getChildAt(2).performClick()
        idle()
        val page = (shell.getChildAt(0) as FrameLayout).getChildAt(0) as MainContainerView
        return activity to page
    }

    /**
     * The walk is depth first, a parent before its children. It returns the first view that passes
     * test, or null when none does.
     */
    private fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    /**
     * The text must match exactly. When no view has it, this throws with the text in the message.
     */
    private fun text(root: View, text: String): TextView =
        find(root) { it is TextView && it.text.toString() == text } as? TextView ?: error("no \"$text\" on screen")

    private fun tapRow(activity: Activity, page: View, titleRes: Int) {
        text(page, activity.getString(titleRes)).performClick()
        idle()
    }

    private fun latestDialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun redeemDialog(activity: Activity, page: View): RedeemCodeLayout {
        tapRow(activity, page, R.string.redeem_code)
        return find(latestDialogView()) { it is RedeemCodeLayout } as RedeemCodeLayout
    }

    /**
     * The timed toast is read from the latest PopupWindow rather than through ShadowToast. It is
     * null when there is no such window or its content is not a TextView.
     */
    private fun timedToast(): String? =
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView as? TextView)?.text?.toString()

    @Test
    fun aCodeTheServerAcceptsMakesTheUserVip() {
        val (activity, page) = openMoreTab()
        val layout = redeemDialog(activity, page)
        // The input spans the dialog between its 16 dp margins.
        assertEquals(layout.width - 2 * layout.inputField.marginLeft, layout.inputField.width)

        layout.inputField.setText("STANDIN-VIP-001")
        layout.redeemButton.performClick()
        // The redeem answer comes back on another thread, so the looper is idled until VipManager
        // reports VIP.
        waitFor { VipManager.isVip() }

        // A successful redeem closes the dialog and shows the success text as a timed toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(activity.getString(com.cydetro.ralnerix.R.string.redeem_success), timedToast())
        // The upsell card is for users who have not paid.
        assertEquals(0, page.container.childCount)
    }

    @Test
    fun redeemRefusesAnEmptyOrWrongCodeAndTellsAVipSo() {
        val (activity, page) = openMoreTab()
        val layout = redeemDialog(activity, page)

        // This is asserted right after the click with no waiting. The empty-code refusal is a
        // plain toast, and the dialog stays open.
        layout.redeemButton.performClick()
        assertEquals(activity.getString(com.cydetro.ralnerix.R.string.redeem_error_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        Thread.sleep(300)
        layout.inputField.setText("STANDIN-WRONG")
        layout.redeemButton.performClick()
        val failed = activity.getString(com.cydetro.ralnerix.R.string.redeem_error_failed)
        waitFor { timedToast() == failed }
        assertFalse(VipManager.isVip())

        // Once the user is VIP, a new code gets the already-VIP toast straight after the click,
        // and the dialog closes.
        VipManager.setVip(true)
        Thread.sleep(300)
        val again = redeemDialog(activity, page)
        again.inputField.setText("STANDIN-VIP-002")
        again.redeemButton.performClick()
        assertEquals(activity.getString(com.cydetro.ralnerix.R.string.redeem_already_vip), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aLegalRowOpensItsPageInTheWebScreen() {
        val (activity, page) = openMoreTab()

        tapRow(activity, page, R.string.eula)

        // The row only starts H5Activity. The activity is then built from that intent to check the
        // title and the page it shows.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(H5Activity::class.java.name, started.component!!.className)
        val web = Robolectric.buildActivity(H5Activity::class.java, started).setup().get()
        val view = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebContainerView
        assertEquals(activity.getString(R.string.eula), view.hintView.text.toString())
        assertEquals("/eula.html", Uri.parse(shadowOf(view.webView).lastLoadedUrl).path)
        // Every page the rows and links open is one the stand-in serves.
        val urls = listOf(R.string.url_eula, R.string.url_privacy_policy, R.string.url_cookie_policy,
            R.string.url_terms_of_service, R.string.url_credit_policy, R.string.url_tutorial_camera,
            R.string.url_tutorial_prompt)
        for (res in urls) {
            val path = Uri.parse(activity.getString(res)).path
            val connection = URL(server.baseUrl().trimEnd('/') + path).openConnection() as HttpURLConnection
            // The path is passed as the assertion message, so a failure names the page that was
            // missing.
            assertEquals(path, 200, connection.responseCode)
            connection.disconnect()
        }
    }

    @Test
    fun theSettingsRowOpensTheSheetAndItsDismissReleasesTheOrientation() {
        val (activity, page) = openMoreTab()
        // The screen is locked to portrait before the tap. The check after dismiss then shows that
        // dismissing the sheet set the orientation back to unspecified.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        tapRow(activity, page, R.string.label_setting)

        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        // The expected content class comes from a sheet that UiProvider builds. It is then looked
        // for by exact class in the dialog's view tree.
        val content = UiProvider.createSheet(activity).javaClass
        assertNotNull(find(sheet.window!!.decorView) { it.javaClass == content })
        sheet.dismiss()
        idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    private fun switchRow(page: View) = find(page) { it is MaterialSwitch } as MaterialSwitch

    @Test
    fun theSwitchRowKeepsItsStateInMmkv() {
        val (_, page) = openMoreTab()
        val switch = switchRow(page)
        // The switch is off on an empty store. Each click flips the SWITCH_STATE key in the
        // default MMKV instance.
        assertFalse(switch.isChecked)

        switch.performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("SWITCH_STATE"))
        switch.performClick()
        assertFalse(MMKV.defaultMMKV().decodeBool("SWITCH_STATE"))
    }

    @Test
    fun theSwitchStateIsKeptAcrossARestart() {
        val (first, page) = openMoreTab()
        switchRow(page).performClick()
        // Finishing the activity, initializing MMKV again and launching anew stand for a restart.
        // The switch must come back with its stored state.
        first.finish()

        // A new process reads the store back from its file.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        val (_, again) = openMoreTab()

        assertTrue(switchRow(again).isChecked)
    }

    @Test
    fun thePresetRowsMailSupportAndOpenTheStoreListing() {
        val (activity, page) = openMoreTab()

        tapRow(activity, page, R.string.help_item5)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra with only a key is deprecated on newer API levels, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(activity.getString(com.cydetro.ralnerix.R.string.feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // A store activity is registered for the market intent, so the package manager resolves it
        // in this test when the rate row starts it.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Listing" }
        })
        tapRow(activity, page, R.string.rate_us)
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun theUpsellCardShowsOnlyToAnUnpaidUserAndOpensThePayGuide() {
        val (activity, page) = openMoreTab()
        // For an unpaid user, the container's first child is the upsell card.
        val card = page.container.getChildAt(0) as MoreEntryView

        card.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PayGuideActivity::class.java.name, started.component!!.className)
        // The pay guide receives its entry point in the config_name extra.
        assertEquals("More", started.getStringExtra("config_name"))

        // Becoming VIP while the tab is showing removes the card once the looper has idled.
        VipManager.setVip(true)
        idle()
        assertEquals(0, page.container.childCount)
    }

    @Test
    fun theConsentDialogLinkOpensThePrivacyPage() {
        // With guideShown false, the first-run consent dialog is the latest dialog. Its link is
        // the TextView whose text carries a PrivacyPolicySpan.
        val activity = launch(guideShown = false)
        val link = find(latestDialogView()) {
            it is TextView && (it.text as? Spanned)?.getSpans(0, it.text.length, PrivacyPolicySpan::class.java)?.isNotEmpty() == true
        } as TextView

        (link.text as Spanned).getSpans(0, link.text.length, PrivacyPolicySpan::class.java)[0].onClick(link)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, started.component!!.className)
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, started).setup().get()
        idle()
        val layout = privacy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as PrivacyLayout
        // The privacy page opens on its first pager item, whose WebView has loaded privacy.html.
        assertEquals(0, layout.pager.currentItem)
        val page = find(layout) { it is WebView } as WebView
        assertEquals("/privacy.html", Uri.parse(shadowOf(page).lastLoadedUrl).path)
    }

    @Test
    fun thePaywallLinksOpenThePrivacyAndTermsPages() {
        val (activity, page) = openMoreTab()
        // Tapping the upsell card starts PayGuideActivity, which is then built from the intent
        // that was started.
        page.container.getChildAt(0).performClick()
        val payGuide = Robolectric.buildActivity(PayGuideActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()
        val root = payGuide.window.decorView

        text(root, payGuide.getString(app.R.string.app_subscribe_privacy)).performClick()
        // The paywall links pass the page's URL in the KEY_URL extra, and only its path is
        // compared.
        assertEquals("/privacy.html", Uri.parse(shadowOf(payGuide).nextStartedActivity.getStringExtra("KEY_URL")).path)
        text(root, payGuide.getString(app.R.string.app_subscribe_rule)).performClick()
        assertEquals("/terms.html", Uri.parse(shadowOf(payGuide).nextStartedActivity.getStringExtra("KEY_URL")).path)
    }

    /**
     * showOnce opens the rating dialog for key. Clicking RatingBar child stars − 1 picks the
     * rating, and the label of the button to press depends on it: 3 or fewer gives rate_it, more
     * gives rate_now. For example, stars = 2 taps child 1 and then rate_it.
     */
    private fun rate(activity: Activity, key: String, stars: Int) {
        showOnce(activity, key)
        idle()
        val layout = find(latestDialogView()) { it is RateLayout } as RateLayout
        val bar = find(layout) { it is RatingBar } as RatingBar
        bar.getChildAt(stars - 1).performClick()
        idle()
        val button = if (stars <= 3) com.cydetro.ralnerix.R.string.rate_it else com.cydetro.ralnerix.R.string.rate_now
        text(layout, activity.getString(button)).performClick()
        idle()
    }

    @Test
    fun aLowRatingMailsFeedbackAndAHighOneOpensTheStore() {
        val (activity, _) = openMoreTab()

        // The two prompts use different keys, so the second one is not held back by showOnce
        // having shown the first.
        rate(activity, "rate_entry_play", 2)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)

        rate(activity, "rate_entry_buy", 5)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${activity.packageName}", store.data.toString())
    }

    @Test
    fun theRatePromptShowsOncePerKey() {
        val (activity, _) = openMoreTab()
        // The count starts from the dialogs already shown at launch, so only the prompts added
        // here are measured.
        val before = ShadowDialog.getShownDialogs().size

        showOnce(activity, "rate_entry_play")
        // The second call with the same key adds no dialog, while the new key below adds one.
        showOnce(activity, "rate_entry_play")
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)

        showOnce(activity, "rate_entry_buy")
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size)
    }
}
