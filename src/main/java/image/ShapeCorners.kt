package image

import com.google.android.material.imageview.ShapeableImageView
import shapes.cornerRadius as shapeCornerRadius

/** The radius of the image's four corners in px, under the name the celebrity test imports. */
var ShapeableImageView.cornerRadius: Float
    get() = shapeCornerRadius
    set(value) {
        shapeCornerRadius = value
    }
