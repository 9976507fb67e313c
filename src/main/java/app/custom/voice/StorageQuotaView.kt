/*
 * Shows the cached audio files in a scrolling list with a storage usage note and a continue
 * button, stacked top to bottom under a header. refreshStorageInfo reads AudioCache to fill the
 * list adapter and the usage text, and runs each time the view is attached to a window. onMeasure
 * gives the list whatever height the header, note and button leave, and onLayout places each child
 * below the previous one using the measured bottoms. Both the continue click and the usage text
 * use a fixed 45 MB limit counted in units of 1,000,000 bytes.
 */
package app.custom.voice

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.ConcatAdapter
import app.analytics.Analytics
import app.audio.AudioCache
import app.ui.HeaderAdapter
import app.ui.base.ViewBuilders
import app.ui.createCustomViewDefault
import app.ui.createRecyclerView
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import app.ui.getDimensionPixels
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.resolveColor
import com.cydetro.ralnerix.R
import com.cydetro.singwake.custom.ZenvoNixActivity
import com.cydetro.common.ToastUtils

// 自定义视图：存储使用限制视图
class StorageQuotaView(context: Context) : ViewGroup(context) {
    // 标题按钮
    val titleView = ViewBuilders.createIconButton(this, R.drawable.custom_back)
    // 子标题文本
    val headerText = ViewBuilders.createSubtitleView(this, R.string.custom_voice_title)
    // 文件列表适配器
    val listAdapter = FileListAdapter()
    // 列表分割线装饰器
    val itemDecoration = ItemSpacingDecoration(context)
    // 文件列表，RecyclerView
    val recyclerView = createRecyclerView(-1, 4, this, {
        // The header section comes first in the ConcatAdapter, so adapter position 0 is the header
        // row and file rows start at position 1.
        val headerAdapter = HeaderAdapter(ListHeaderView(context))
        adapter = ConcatAdapter(headerAdapter, listAdapter)
        // 分割线左右缩进、颜色与粗细
        val inset = 16.toPxInt()
        itemDecoration.e = inset
        itemDecoration.f = inset
        val color = resolveColor(R.color.divider_color)
        itemDecoration.c = color
        F.a_2.a_3.g(itemDecoration.a, color)
        itemDecoration.b = 0.5.toPxInt()
        addItemDecoration(itemDecoration)
        overScrollMode = View.OVER_SCROLL_NEVER
    }, false)

    // 存储文本
    val storageText = createCustomViewDefault(this, -1, -2, {
        setMarginsDefaulted(40.toPxInt(), 12.toPxInt(), 40.toPxInt())
        setText(R.string.vip_limit_tip4)
        setTextColor(resolveColor(R.color.preset_voice_used_color))
        textSize = 12f
        setFontWeight(400)
        setLineSpacing(2.toPx(), 1.0f)
        gravity = Gravity.CENTER_HORIZONTAL
    })

    // 继续按钮
    val hintView = ViewBuilders.createTitledText(this, R.string.upload).apply {
        setMarginsDefaulted(16.toPxInt(), 6.toPxInt(), 16.toPxInt())
        setDebouncedClickListener {
            Analytics.logEvent("myVoice_uploadPage_continue_click")
            // 音频总大小超过 45MB 时提示，不进入编辑
            if (AudioCache.getTotalSize() > 45000000L) {
                ToastUtils.show(context.getString(R.string.vip_limit_tip5, String.format("%dMB", 45)))
                return@setDebouncedClickListener
            }
            // The click does nothing further unless the view is hosted by ZenvoNixActivity.
            val activity = context as? ZenvoNixActivity ?: return@setDebouncedClickListener
            // Moves the activity's view model to the EDIT step.
            activity.viewModel.currentStep.value = EditRecordLayout.EDIT
        }
        // Starts undimmed; refreshStorageInfo later sets this state from the file list.
        ViewBuilders.setDimmed(this, false)
    }

    fun refreshStorageInfo() {
        val allAudio = AudioCache.getAudioFiles()
        listAdapter.setItems(allAudio)
        // The dimmed flag passed here is true whenever at least one file is cached.
        ViewBuilders.setDimmed(hintView, allAudio.isEmpty().not())
        // Bytes become decimal megabytes, so 12,345,678 bytes formats as "12.35MB" on the next
        // line.
        val totalSize = AudioCache.getTotalSize() / 1000000f
        val usedSize = String.format("%.2fMB", totalSize)
        val totalSizeStr = String.format("%dMB", 45)

        // The limit string fills the first and third placeholders and the used size fills the
        // second.
        storageText.text = context.getString(R.string.vip_limit_tip4, totalSizeStr, usedSize, totalSizeStr)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 刷新存储信息
        refreshStorageInfo()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutStart(titleView, 0, 0)
        layoutAligned(headerText, 0, 0, Gravity.CENTER_HORIZONTAL)
        // Each child's top is the previous child's bottom plus its own top margin, so children
        // must be laid out in this order; titleView sits over the header row and takes no space in
        // the stack.
        layoutAligned(recyclerView, 0, headerText.bottom + recyclerView.marginTop, Gravity.START)
        layoutAligned(storageText, storageText.marginLeft, recyclerView.bottom + storageText.marginTop, Gravity.START)
        layoutAligned(hintView, hintView.marginLeft, storageText.bottom + hintView.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (hintView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = getDimensionPixels(R.dimen.bottom_inset)
        // The list is skipped here because the height it may use depends on the other children's
        // measured sizes.
        children.filter { it != recyclerView }.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // titleView is left out because it shares the top row with headerText; for example, header
        // 56, note 40 and button 60 pixels with margins leave the list the parent height minus
        // 156.
        val heightUsed = listOf<TextView>(headerText, storageText, hintView).sumOf { it.heightWithMargins }
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, heightUsed)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    // 列表分割线装饰器类
    class ItemSpacingDecoration(context: Context) : D3.a_2(context, 1) {
        // 第一项（列表头）之前不绘制分割线
        override fun f(itemPosition: Int) = itemPosition > 0
    }
}
