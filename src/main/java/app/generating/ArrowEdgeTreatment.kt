/*
 * Draws an edge that runs flat to startX, then bulges outward into a rounded bump two arrow widths
 * wide and drops back to the baseline. Interpolation scales the bump's height, so 0 flattens it.
 */
package app.generating

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

class ArrowEdgeTreatment(val height: Float, val startX: Float) : EdgeTreatment() {
    override fun getEdgePath(
        length: Float,
        center: Float,
        interpolation: Float,
        shapePath: ShapePath
    ) {
        // Example: height 16 gives arrowWidth 10, so the bump spans startX to startX + 20, with
        // the curve's control point at -16.
        val arrowWidth = height / 1.6f
        shapePath.lineTo(startX, 0f)
        shapePath.lineTo(
            startX + arrowWidth / 2f,
            -(height / 2f) * interpolation
        )
        // Rounded tip of the arrow.
        shapePath.quadToPoint(
            startX + arrowWidth,
            -height * interpolation,
            startX + arrowWidth + arrowWidth / 2f,
            -(height / 2f) * interpolation
        )
        shapePath.lineTo(startX + arrowWidth * 2f, 0f)
    }

}
