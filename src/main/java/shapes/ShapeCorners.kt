package shapes

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.AbsoluteCornerSize
import app.util.setCornerRadius

/** The radius of the image's four corners in px. */
var ShapeableImageView.cornerRadius: Float
    get() = (shapeAppearanceModel.topLeftCornerSize as? AbsoluteCornerSize)?.cornerSize ?: 0f
    set(value) = setCornerRadius(value)
