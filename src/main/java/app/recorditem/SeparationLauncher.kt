package app.recorditem

import app.separation.guide.SeparationGuideView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

object SeparationLauncher {

    /**
     * Opens the style guide over the source picker, once the view model holds a source (a link or
     * a picked file). The guide's own close button closes the sheet.
     */
    fun launch(activity: SeparationGuideActivity) {
        val sheet = BottomSheetDialog(activity)
        val content = SeparationGuideView(activity).apply {
            dismissCallback = SheetDismissCallback(sheet)
        }
        sheet.setContentView(content)
        sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        sheet.behavior.skipCollapsed = true
        sheet.show()
    }
}
