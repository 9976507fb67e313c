package font

import android.graphics.Typeface
import android.text.style.TypefaceSpan
import androidx.annotation.RequiresApi

object FontWeightCompat {
    /** The default family at [weight] (100 to 1000, 400 regular, 700 bold), not italic. */
    @RequiresApi(28)
    fun create(weight: Int): Typeface = Typeface.create(Typeface.DEFAULT, weight, false)

    /** [create] for [weight], or the default typeface when there is no weight. */
    @RequiresApi(28)
    fun typefaceOf(weight: Int?): Typeface = if (weight == null) Typeface.DEFAULT else create(weight)

    /** A span that draws its text in [typeface]. */
    @RequiresApi(28)
    fun typefaceSpanOf(typeface: Typeface): TypefaceSpan = TypefaceSpan(typeface)
}
