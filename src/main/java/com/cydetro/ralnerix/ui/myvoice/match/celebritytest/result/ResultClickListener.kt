/*
 * Renders the celebrity test's matched artists off screen and shares the picture. The card is
 * measured and laid out by hand at the result page's size, drawn into a bitmap, saved in the cache
 * and handed to the share helper.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.util.shareFile
import java.io.File
import viewmodels.CelebrityTestViewModel

/**
 * The result page's button: draws the matched singers on a share card the size of the page and
 * offers the picture to other apps.
 */
class ResultClickListener(private val layout: CelebrityTestResultLayout) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = layout.context
        val viewModel = ViewModelProvider(context as ComponentActivity)[CelebrityTestViewModel::class.java]
        // With no result yet, the tap does nothing.
        val artists = viewModel.resultsLiveData.value?.artists ?: return
        val card = CelebrityTestShareBitmapFactory(context)
        card.setData(artists)
        // The card is created here and never added to a window, so it must be measured and laid
        // out explicitly before drawing, or it would draw at zero size.
        card.measure(
            View.MeasureSpec.makeMeasureSpec(layout.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(layout.height, View.MeasureSpec.EXACTLY)
        )
        card.layout(0, 0, layout.width, layout.height)
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        // A fixed name, so each share overwrites the previous picture.
        val file = File(context.cacheDir, "celebrity-test.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shareFile(context, file, "image/png")
    }
}
