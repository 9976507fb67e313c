package voice

/**
 * The steps of making one's own voice: the guide, the list of samples, pasting links, and the
 * name and avatar.
 */
enum class UploadStep { GUIDE, UPLOAD, PASTE, EDIT }
