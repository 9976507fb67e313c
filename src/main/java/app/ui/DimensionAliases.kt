package app.ui

/*
 * The other spellings callers use for the dp conversions in DimensionsKt.kt: every one of them
 * converts dp to px at the screen density, as an Int ([pxInt]) or a Float ([px]).
 */

fun Number.toPxInt(): Int = pxInt

@JvmName("toPxIntOf")
fun toPxInt(value: Number): Int = value.pxInt

fun Number.toPx(): Float = px

@JvmName("toPxOf")
fun toPx(value: Number): Float = value.px

val Number.dp: Int get() = pxInt

fun Number.dp(): Int = pxInt

@JvmName("dpOf")
fun dp(value: Number): Int = value.pxInt

val Number.dpInt: Int get() = pxInt

fun dpInt(value: Number): Int = value.pxInt

fun Number.dp2(): Int = pxInt

val Number.dpF: Float get() = px

fun dpF(value: Number): Float = value.px

val Number.dpf: Float get() = px

fun dpf(value: Number): Float = value.px

val Number.dpFloat: Float get() = px

fun dpFloat(value: Number): Float = value.px

/** Callers pass it to setLineSpacing and gradient radii, where they mean dp, not scaled sp. */
val Number.sp: Float get() = px

fun resize(value: Int): Int = value.pxInt

fun Number.resizeFloat(): Float = px

val Number.dimen: Int get() = pxInt

val Number.fractionalDimen: Int get() = pxInt

fun dimenPx(value: Number): Int = value.pxInt

fun dimenPxF(value: Number): Float = value.px

/** The receiver form of [withAlpha]. */
fun Int.withAlpha(percent: Float): Int = withAlpha(this, percent)

fun colorWithAlpha(color: Int, percent: Float): Int = withAlpha(color, percent)

fun Int.withAlphaF(percent: Float): Int = withAlpha(this, percent)

fun Int.with(percent: Float): Int = withAlpha(this, percent)
