package app.generating

import android.view.View
import com.tencent.mmkv.MMKV

class CopyrightAgreeClickHandler(val owner : CopyrightStatementView): (View) -> Unit {
    override fun invoke(p1: View) {
        // Saves the box's current state, so an unchecked box stores false. The overlay closes
        // either way.
        MMKV.defaultMMKV().putBoolean("copyright_statement_shown_key", owner.agreeToggle.isSelected)
        owner.notifyDismissed()
    }
}
