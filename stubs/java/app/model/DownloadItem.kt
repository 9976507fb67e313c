// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: the per-track
// statistics its listener may receive. The stand-in collects none, so its listeners always receive null.
package app.model

/** What was exported for one track. */
class DownloadItem
