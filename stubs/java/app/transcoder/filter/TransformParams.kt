// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: where a
// picture sits on the frame. Only the members the app and the stand-in use.
package app.transcoder.filter

import android.graphics.PointF

/**
 * [size] and [position] are shares of the frame's width and height (position is the picture's centre, 0.5/0.5 the
 * middle); [rotation] is in degrees, clockwise.
 */
class TransformParams(val size: PointF, val position: PointF, val rotation: Float)
