/*
 * Shows a rounded square cover image with a large bold name label under it. onMeasure sizes both
 * children with their margins, and onLayout stacks them vertically. The cover must be placed
 * first, because the name's top is taken from the cover's bottom edge.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result

import app.util.setCornerRadius as roundCorners
import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.setMarginsDefaulted as margin
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.layoutAt as place
import app.ui.shapeableImageView
import app.ui.textStyle
import app.ui.textView
import com.cydetro.ralnerix.R

@SuppressLint("ViewConstructor")
class ArtistCoverView(context: Context) : ViewGroup(context) {

  /**
   * The cover is 112 dp square with a 56 dp corner radius, which is half its side, so the rounded
   * corners meet.
   */
  val coverImage = shapeableImageView(COVER_SIZE, COVER_SIZE) {
    margin(top = dp(16))
    scaleType = ImageView.ScaleType.CENTER_CROP
    roundCorners(dpF(56))
  }

  val nameView = textView {
    margin(top = dp(12))
    setTextColor(color(R.color.colorTextPrimary))
    textSize = 32F
    textStyle(700)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    place(0, coverImage.marginTop, 1, coverImage)
    // This relies on the previous call, since coverImage.bottom is only current after the cover
    // has been placed.
    place(0, coverImage.bottom + nameView.marginTop, 1, nameView)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    for (child in children) {
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
    }
    // The width comes from the cover alone: 112 dp plus its horizontal margins, with the name's
    // width left out.
    val width = coverImage.measuredWidthWithMargins
    // For example, the height is 16 + 112 dp for the cover, plus 12 dp and the text's measured
    // height for the name.
    val height = coverImage.measuredHeightWithMargins + nameView.measuredHeightWithMargins
    setMeasuredDimension(
      resolveSize(width, widthMeasureSpec),
      resolveSize(height, heightMeasureSpec),
    )
  }

  companion object {

    private val COVER_SIZE = dp(112)
  }

}
