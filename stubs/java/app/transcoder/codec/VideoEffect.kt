// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: the decoder
// of a generated source (one that has no coded samples), given as the track's effect. The stand-in needs nothing from
// it: it draws the frames itself. Only the constructor the app calls.
package app.transcoder.codec

/** Hands a generated source's [bufferCount] empty samples on to the renderer. */
class VideoEffect(val bufferCount: Int)
