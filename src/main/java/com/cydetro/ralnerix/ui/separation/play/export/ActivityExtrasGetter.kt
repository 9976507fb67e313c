/*
 * Supplies ViewModel creation extras, taking the producer's result when a producer is given and
 * otherwise the activity's default extras.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasGetter(val extrasProducer: (() -> CreationExtras)?, val it: ComponentActivity) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: it.defaultViewModelCreationExtras
    }
}
