package app.core

import android.content.Context
import android.view.View
import app.ui.base.BaseDialog
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.ralnerix.ui.main.MainActivity

/**
 * The screens and dialogs an app supplies to the shared activities. BaseApplication.getViewProvider
 * returns the app's instance; callers go through the static forms in the companion.
 */
interface UiProvider {

    /** The main UI with its tabs, shown on a returning launch and after the first-launch guide. */
    fun createWaveformView(context: Context): View

    /** The centred dialog shown once per entry key. */
    fun createPlayer(context: Context): BaseDialog

    /** The bottom sheet shown after the first-launch guide. */
    fun createRecordingView(context: Context): BaseDialog

    /** The first-launch guide. */
    fun createMainView(context: MainActivity): View

    /** The content of the record screen. */
    fun createRecordView(context: RecordActivity): View

    /** The main UI, as the pay guide's result handler builds it. */
    fun createRootView(context: Context): View = createWaveformView(context)

    companion object {
        /**
         * The provider of the running application, read on every call.
         */
        @JvmStatic
        fun getWrapper(): UiProvider = BaseApplication.app.getViewProvider()

        @JvmStatic
        fun createStartGuide(activity: MainActivity): View = getWrapper().createMainView(activity)

        @JvmStatic
        fun createShortMainUi(context: Context): View = getWrapper().createWaveformView(context)

        @JvmStatic
        fun createDialog(context: Context): BaseDialog = getWrapper().createPlayer(context)

        @JvmStatic
        fun createSheet(context: Context): BaseDialog = getWrapper().createRecordingView(context)

        @JvmStatic
        fun recordLayout(activity: RecordActivity): View = getWrapper().createRecordView(activity)
    }
}
