/*
 * A clickable span that opens PrivacyActivity and draws its text underlined.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.cydetro.ralnerix.ui.more.PrivacyActivity

class PrivacyPolicySpan(private val hostView: View) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Uses the context of the view passed at construction, not the clicked widget's context.
        val context: Context = hostView.context
        val intent = Intent(context, PrivacyActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * super is not called, so the link colour ClickableSpan would set is not applied and the text
     * keeps its own colour.
     */
    override fun updateDrawState(ds: TextPaint) {
        // 添加下划线
        ds.isUnderlineText = true
    }
}
