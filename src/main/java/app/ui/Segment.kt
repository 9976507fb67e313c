/*
 * Holds a line segment's two endpoints; the empty companion allows extensions.
 */
package app.ui

import android.graphics.PointF

class Segment(val start: PointF, val end: PointF) {
    companion object
}
