package header

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import app.ui.imageView

/** The icon at the start of a page header, showing [res]. */
fun ViewGroup.headerIcon(@DrawableRes res: Int): AppCompatImageView = imageView(res)
