package app.payment

/**
 * The name most of the app uses for AlipayManager.
 */
typealias VipManager = AlipayManager

/**
 * The VIP state AlipayManager.setVip wrote last, which it also keeps in MMKV under "VIP" for the
 * debug screen to copy. It grants nothing by itself.
 */
val vipState = VipState()
