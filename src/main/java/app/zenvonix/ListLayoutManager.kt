package app.zenvonix

import android.content.Context

import D3.a_2

class ListLayoutManager(context: Context) : a_2(context, 1) {
    /**
     * Returns false for a zero childSize and true for any positive one.
     */
    override fun f(childSize: Int): Boolean {
        return childSize > 0
    }
}
