/*
 * Mutable per-root flags and target offset shared by IME shift listeners.
 */
package app.ui

data class ImeShiftState(
    var installed: Boolean = false,
    var imeVisible: Boolean = false,
    var targetShiftPx: Int = 0,
)
