/*
 * Abstract BaseSheetLayout subclass whose only addition is a DEFAULT_STATE constant of 0.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import com.cydetro.ralnerix.ui.BaseSheetLayout

abstract class BaseGeneratingLayout(context: Context) : BaseSheetLayout(context) {

    companion object {
        const val DEFAULT_STATE = 0
    }

}
