/*
 * Shows one child view at a time, sized to fill the container, and can create that child by class
 * name through reflection. showViewByClassName builds or reuses a cached instance for the class,
 * then hands it to showChild, which replaces whatever is shown. onMeasure and onLayout then size
 * and place each child from its margins.
 */
package com.cydetro.ralnerix.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.layoutAt as placeChild

open class LayoutContainer(baseContext: Context) : ViewGroup(baseContext){
    /**
     * Holds one instance per class, so showing the same class name again reuses the same view and
     * its state.
     */
    private val cachedViews = mutableMapOf<Class<*>, View>()
    fun showChild(child: View?){
        if(child==null){
            return
        }
        val index = indexOfChild(child)
        // A view that is already attached is left alone; any other view clears the container
        // before it is added.
        if(index == -1){
            removeAllViews()
            addView(child, MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }
    fun showViewByClassName(name: String){
        val clz = Class.forName(name)
        val view = cachedViews.getOrPut(clz){
            val constructor = clz.getConstructor(Context::class.java)
            constructor.newInstance(context) as View
        }
        showChild(view)
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        for(child in children){
            placeChild(child.marginLeft, child.marginTop, Gravity.START, child)
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
