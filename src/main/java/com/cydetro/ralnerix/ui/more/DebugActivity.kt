/*
 * Debug screen that shows and toggles VIP state, an API test-server flag, a payment test-server
 * flag, a one-cent SKU flag and a sandbox flag, and copies the stored VIP, token and uid strings
 * to the clipboard. onCreate binds the views first. It then attaches switch listeners that write
 * each flag to VipManager, ApiServices or a default-MMKV boolean key and rewrite the label beside
 * that switch. Finally it loads the current values into the switches and labels. The payment rows
 * are shown only when AppConfig.isProdEnv is true.
 */
package com.cydetro.ralnerix.ui.more

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ralnerix.api.ApiServices
import app.payment.VipManager
import app.ui.ViewDecorUtils
import app.ui.setDebouncedClickListener
import app.util.AppConfig
import app.util.lockPortraitIfPhone
import com.google.android.material.materialswitch.MaterialSwitch
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import java.util.Date

class DebugActivity : AppCompatActivity() {
    /**
     * Bound in onCreate. Each label mirrors the switch beside it and is rewritten by that switch's
     * listener.
     */
    private lateinit var tvVip: TextView
    private lateinit var tvSKU: TextView
    private lateinit var tvAlipayServer: TextView
    private lateinit var tvApiServer: TextView
    private lateinit var tvSandBox: TextView
    private lateinit var switchVip: MaterialSwitch
    private lateinit var switchAlipayServer: MaterialSwitch
    private lateinit var switchApiServer: MaterialSwitch
    private lateinit var switchSku: MaterialSwitch
    private lateinit var switchSandBox: MaterialSwitch

    /**
     * Queries VipManager.isVip() afresh, so call it after every change to VIP data and only once
     * tvVip is bound.
     */
    private fun updateVipText() {
        val isVip = VipManager.isVip()
        tvVip.text = "Vip: $isVip"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        ViewDecorUtils.enableEdgeToEdge(this, 31)
        supportActionBar?.hide()
        // Must come before the findViewById calls below, which look up ids in this layout.
        setContentView(R.layout.activity_debug)

        tvVip = findViewById(R.id.tvVipStatusValue)
        tvSKU = findViewById(R.id.tvSKU)
        tvAlipayServer = findViewById(R.id.tvAlipayServer)
        tvApiServer = findViewById(R.id.tvApiServer)
        tvSandBox = findViewById(R.id.tvSandBox)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }


        switchVip = findViewById(R.id.switchVip)
        switchAlipayServer = findViewById(R.id.switchAlipayServer)
        switchApiServer = findViewById(R.id.switchApiServer)
        switchSku = findViewById(R.id.switchSKU)
        switchSandBox = findViewById(R.id.switchSandBox)
        //copy

        findViewById<View>(R.id.llSubscriptionStatus).setDebouncedClickListener {
            // Reads the raw string stored under the default MMKV key "VIP"; unlike token and uid
            // below, it falls back to null rather than an empty string.
            val vipStr = MMKV.defaultMMKV().getString("VIP", null)
            copyToClipboard(this@DebugActivity, "VIP Status", vipStr!!)
        }
        findViewById<View>(R.id.llToken).setDebouncedClickListener {
            val vipStr = MMKV.defaultMMKV().getString("token", "")
            copyToClipboard(this@DebugActivity, "Token", vipStr!!)
        }
        findViewById<View>(R.id.llUId).setDebouncedClickListener {
            val vipStr = MMKV.defaultMMKV().getString("uid", "")
            copyToClipboard(this@DebugActivity, "UID", vipStr!!)
        }

        // Checking grants VIP with an expiry 30 days from now and an empty userId; unchecking
        // removes it; the label is refreshed in both cases.
        switchVip.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 1000L makes the product a Long: 1000·60·60·24·30 = 2,592,000,000 ms, which
                // exceeds Int's 2,147,483,647, so Int arithmetic would overflow.
                val date = Date(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 30)
                VipManager.setVipData(expire = date, userId = "")
            } else {
                VipManager.removeVip()
            }
            updateVipText()
        }

        switchApiServer.setOnCheckedChangeListener { _, isChecked ->
            ApiServices.enableTestServer2 = isChecked
            tvApiServer.text = "Api服务器: ${if (isChecked) "测试服" else "正式服"}"
        }


        // These payment flags are stored as default-MMKV booleans under the same keys that are
        // read back further down, so a choice persists to the next visit.
        switchAlipayServer.setOnCheckedChangeListener { _, isChecked ->
            MMKV.defaultMMKV().putBoolean("ALI_PAY_IS_USE_TEST", isChecked)
            tvAlipayServer.text = "国内支付宝服务器: ${if (isChecked) "测试服" else "正式服"}"
        }

        switchSku.setOnCheckedChangeListener { _, isChecked ->
            MMKV.defaultMMKV().putBoolean("ALI__PAY_IS_USE_ONE_PENNEY", isChecked)
            tvSKU.text = "SKU: ${if (isChecked) "1分钱" else "正式SKU"}"
        }

        switchSandBox.setOnCheckedChangeListener { _, isChecked ->
            MMKV.defaultMMKV().putBoolean("ALI__PAY_IS_USE_SAND_BOX", isChecked)
            tvSandBox.text = "是否开启沙盒: ${if (isChecked) "开启" else "关闭"}"
        }

        // Listeners are already attached, so a value that differs from the switch's current
        // unchecked state fires its listener. For example, a VIP user makes switchVip call
        // setVipData again with a fresh 30-day expiry. A false value on an unchecked switch fires
        // nothing.
        val vip = VipManager.isVip()
        switchVip.isChecked = vip
        switchApiServer.isChecked = ApiServices.enableTestServer2
        switchAlipayServer.isChecked = MMKV.defaultMMKV().getBoolean("ALI_PAY_IS_USE_TEST", false)

        switchSku.isChecked = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)
        switchSandBox.isChecked = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)
        updateVipText()

        // Set explicitly because a switch left unchecked never ran its listener, so its label
        // would otherwise stay at the layout's text.
        tvApiServer.text = "Api服务器: ${if (ApiServices.enableTestServer2) "测试服" else "正式服"}"

        tvAlipayServer.text = "国内支付宝服务器: ${
            if (MMKV.defaultMMKV().getBoolean("ALI_PAY_IS_USE_TEST", false)) "测试服" else "正式服"
        }"
        tvSKU.text = "SKU: ${
            if (MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)) "1分钱" else "正式SKU"
        }"
        tvSandBox.text = "是否开启沙盒: ${
            if (MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)) "开启" else "关闭"
        }"

        // The payment-server, SKU and sandbox rows become VISIBLE when isProdEnv is true and GONE
        // otherwise; the VIP and API rows are unaffected.
        val isProdEnv = AppConfig.isProdEnv
        listOf(
            tvAlipayServer,
            switchAlipayServer,
            tvSKU,
            switchSku,
            tvSandBox,
            switchSandBox
        ).forEach {
            it.visibility = if (isProdEnv) View.VISIBLE else View.GONE
        }
    }


    companion object {
        /**
         * Puts text on the system clipboard as a plain-text clip under the given label, then shows
         * a toast naming that label.
         */
        private fun copyToClipboard(activity: DebugActivity, label: String, text: String) {
            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(label, text)
            clipboard.setPrimaryClip(clip)
            ToastUtils.show("$label copied successfully")
        }

    }
}
