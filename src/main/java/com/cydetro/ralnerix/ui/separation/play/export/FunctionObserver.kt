/*
 * Wraps a function as a LiveData Observer whose equality and hash follow the wrapped function, so
 * two wrappers of one function count as the same observer.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import androidx.lifecycle.Observer
import observers.LiveDataObserver

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, LiveDataObserver {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunction(): (T) -> Unit = function

    override fun equals(other: Any?) : Boolean {
        // Any Observer that also implements LiveDataObserver is compared by its function, not only
        // other FunctionObserver instances.
        return if (other is Observer<*> && other is LiveDataObserver) {
            this.function == other.getFunction()
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
