package com.cydetro.ralnerix.ui.more.help.ticket

import android.os.Bundle
import androidx.activity.ComponentActivity
import app.ui.ViewDecorUtils
import app.util.lockPortraitIfPhone

/**
 * The ticket form, opened from the help center's last row. Its TicketLayout and item views share
 * this activity's TicketViewModel.
 */
class TicketActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        ViewDecorUtils.enableEdgeToEdge(this, 31)
        setContentView(TicketLayout(this))
    }
}
