package voice

/**
 * The name the voice upload screen uses for the leave dialog.
 */
typealias ConfirmDialogView = VoiceDialog
