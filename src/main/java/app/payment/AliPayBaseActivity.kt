package app.payment

/**
 * The name the pay screens extend AliPayActivity by.
 */
typealias AliPayBaseActivity = AliPayActivity
