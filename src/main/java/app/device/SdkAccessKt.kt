package app.device

/**
 * 获取 SkuRegistry 单例。
 */
fun SkuProvider.sdkOf(): SkuRegistry = SkuRegistry.getInstance()
