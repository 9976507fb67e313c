// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: the
// MediaCodec encoder, given as the track's timeline. The stand-in always encodes with MediaCodec. Only the
// constructor the app calls.
package app.transcoder.codec

/** Encodes a track's frames with the platform's MediaCodec. */
class AudioEffect
