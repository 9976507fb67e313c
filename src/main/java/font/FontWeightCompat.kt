package font

import android.graphics.Typeface
import androidx.annotation.RequiresApi

object FontWeightCompat {
    /** The default family at [weight] (100 to 1000, 400 regular, 700 bold), not italic. */
    @RequiresApi(28)
    fun create(weight: Int): Typeface = Typeface.create(Typeface.DEFAULT, weight, false)
}
