/*
 * Stacks a result card vertically: a label bar, a centered title, a two-column artist grid, a
 * thanks footer and a logo, over a drawable background. The init block creates each child and sets
 * its margins, and onMeasure measures every child with those margins. onLayout then walks a
 * running top offset down the stack, so each child's position depends on the bottom of the child
 * above it. setData fills the grid through the shared adapter, so the grid's height, and with it
 * the footer and logo positions, follows the number of artists.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result

import adapter.ArtistGridAdapter
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import app.ui.dp
import app.ui.fontWeight
import app.ui.resolveColor as getColorCompat
import app.ui.imageView
import app.ui.setMarginsDefaulted as initMargin
import app.ui.layoutAt as layout
import app.ui.recyclerView
import app.ui.textView
import model.Artist

class CelebrityTestShareBitmapFactory(context: Context) : ViewGroup(context) {

    /** 标签栏 */
    val labelLayout: CelebrityTestResultLabelLayout
    /** 主标题 */
    val titleView: AppCompatTextView
    /** 网格填充 Adapter */
    val artistAdapter: ArtistGridAdapter
    /** 2列网格展示歌手卡片 */
    val artistList: RecyclerView
    /** Footer 提示 */
    val footerText: AppCompatTextView
    /** 底部 Logo 图标 */
    val logoImage: AppCompatImageView
    /**
     * 初始化视图层级
     */
    init {
        // ── 1. 标签栏 ────────────────────────────────────────
        labelLayout = CelebrityTestResultLabelLayout(context).apply {
            // MarginLayoutParams are needed so the top margin set below can be read back as
            // marginTop in onLayout.
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            initMargin(top = 22.dp)
        }
        addView(labelLayout)

        // ── 2. 主标题 ────────────────────────────────────────
        titleView = textView {
            initMargin(56.dp, 32.dp, 56.dp)
            textSize = 32f
            gravity = Gravity.CENTER
            setTextColor(getColorCompat(R.color.white))
            fontWeight(600)
            setText(R.string.celebrity_test_result_share_title)
        }

        // ── 3. 歌手网格（2列） ───────────────────────────────
        artistAdapter = ArtistGridAdapter()
        // The grid spans the full width with 12dp side padding and two columns, so its height
        // grows by one row per two artists: five artists give three rows.
        artistList = recyclerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            initMargin(top = 10.dp)
            layoutManager = GridLayoutManager(context, 2)
            adapter = artistAdapter
            setPadding(12.dp, 0, 12.dp, 0)
        }

        // ── 4. Footer 文案 ───────────────────────────────────
        footerText = textView {
            initMargin(16.dp, 42.dp, 16.dp)
            text = context.getString(R.string.celebrity_test_result_share_thanks)
            textSize = 12.0f
            gravity = Gravity.CENTER
            fontWeight(400)
            setTextColor(getColorCompat(R.color.color_9D9D9D))
        }

        // ── 5. Logo ──────────────────────────────────────────
        logoImage = imageView {
            setImageResource(R.drawable.icon_aira_logo)
        }

        setBackgroundResource(R.drawable.celebrity_test_result_share_dialog_logo_bg)
    }

    /**
     * 设置歌手列表
     * @param artis 歌手数据列表
     */
    fun setData(artis: List<Artist>) {
        artistAdapter.setArtists(artis)
    }

    /**
     * 布局各子view
     * @param changed 是否改变
     * @param l 左
     * @param top 上
     * @param r 右
     * @param b 下
     */
    override fun onLayout(changed: Boolean, l: Int, top: Int, r: Int, b: Int) {
        // The stack starts 20dp below this view's top and does not use the bounds passed in; with
        // the label's 22dp top margin, the label's top lands at 42dp.
        var top = 20.dp

        labelLayout.layout(0, top + labelLayout.marginTop, Gravity.CENTER_HORIZONTAL)
        top = labelLayout.bottom + titleView.marginTop

        titleView.layout(0, top, Gravity.CENTER_HORIZONTAL)
        top = titleView.bottom + artistList.marginTop

        artistList.layout(0, top, Gravity.CENTER_HORIZONTAL)
        // Each later child starts at the previous child's bottom plus its own top margin; the logo
        // below adds no margin and sits directly under the footer.
        top = artistList.bottom + footerText.marginTop

        footerText.layout(footerText.marginLeft, top, Gravity.CENTER_HORIZONTAL)

        top = footerText.bottom

        logoImage.layout(0, top, Gravity.CENTER_HORIZONTAL)
    }

    /**
     * 测量各子view
     * @param widthMeasureSpec 宽度测量
     * @param heightMeasureSpec 高度测量
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child is measured against this view's own specs with no width or height counted as
        // used, so each child may take the full width.
        children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
