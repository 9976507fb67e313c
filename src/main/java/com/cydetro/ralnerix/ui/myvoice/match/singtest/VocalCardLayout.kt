/*
 * Builds a rounded card with a small white label and a large gradient value text, repeated twice,
 * all stacked top to bottom. The init blocks and property initializers run in declaration order,
 * so each label is created just before its value text. The card measures its children with
 * margins, takes the sum of their heights as its own height, and lets relayoutVertical position
 * them.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.doOnLayout
import com.cydetro.ralnerix.R
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.dpFloat
import app.ui.fontWeight
import app.ui.heightWithMargins as heightOf
import app.ui.padding
import app.ui.layoutVertically as relayoutVertical
import app.ui.setRoundBackground as roundedBackground
import app.ui.setGradientText as setTextGradient
import app.ui.textView

class VocalCardLayout(context: Context) : ViewGroup(context) {
    init {
        textView {
            padding(start = 20.dp, top = 20.dp)
            textSize = 12f
            setTextColor(Color.WHITE)
            setText(R.string.sing_page_card_title)
        }
    }
    /**
     * This is set before labelText2 is built, and both doOnLayout callbacks read it later, when
     * layout happens.
     */
    val gradientColors = resources.getIntArray(R.array.wait_sing_gradient)
    val labelText2 = textView {
        padding(start = 20.dp, top = 8.dp)
        textSize = 28f
        fontWeight = 700
        // The shader needs the view's laid-out width. doOnLayout runs the action once, either
        // right away or after the next layout, so the shader does not change if the width changes
        // later.
        doOnLayout {
            // Positions are null, so the colors are spread evenly from x = 0 to the view's width.
            paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, gradientColors, null, Shader.TileMode.CLAMP)
        }
    }
    init {
        textView {
            padding(start = 20.dp, top = 16.dp)
            textSize = 12f
            setTextColor(Color.WHITE)
            setText(R.string.sing_page_card_aiscore)
        }
    }
    val valueText = textView {
        padding(start = 20.dp, top = 8.dp, bottom = 20.dp)
        textSize = 28f
        fontWeight = 700
        doOnLayout {
            setTextGradient(gradientColors, null)
        }
    }

    init {
        roundedBackground(cornerRadius = 16.dpFloat, color = colorOf(R.color.card_foreground))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Height is the sum of the children's heights plus margins, limited by the spec: a 200 px
        // sum under AT_MOST 150 gives 150, and EXACTLY uses the spec's size instead.
        setMeasuredDimension(widthMeasureSpec,resolveSize(children.sumOf { it.heightOf }, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        relayoutVertical()
    }
}
