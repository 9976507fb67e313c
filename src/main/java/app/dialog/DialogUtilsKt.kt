/*
 * Two entry points show app dialogs: showOnce shows a background dialog only while the MMKV flag
 * keyed by entry is unset, and it sets that flag before showing. showDialog opens a bottom sheet
 * with a dismiss listener.
 */
package app.dialog

import android.content.Context
import app.core.UiProvider
import app.listener.ContextDismissListener
import app.ui.base.showBackgroundDialog
import app.ui.base.showBottomSheet
import com.tencent.mmkv.MMKV

fun showOnce(context: Context, entry: String) {
    val mmkv = MMKV.defaultMMKV()
    if (mmkv.decodeBool(entry)) return

    mmkv.putBoolean(entry, true)
    showBackgroundDialog(UiProvider.createDialog(context), false, android.R.color.transparent)
}

fun showDialog(context: Context) {
    showBottomSheet(UiProvider.createSheet(context), 2)
        .setOnDismissListener(ContextDismissListener(context, 1))
}
