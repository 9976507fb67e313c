package app.redeem.ui

import android.widget.CompoundButton
import com.tencent.mmkv.MMKV

/**
 * Keeps the More tab's switch under the MMKV key the row reads it from.
 */
class SwitchCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        MMKV.defaultMMKV().putBoolean("SWITCH_STATE", isChecked)
    }
}
