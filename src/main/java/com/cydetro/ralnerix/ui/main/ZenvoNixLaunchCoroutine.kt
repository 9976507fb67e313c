/*
 * Reloads the my_voice categories only at progress 0; a null progress value also returns early.
 */
package com.cydetro.ralnerix.ui.main

suspend fun MainActivity.launchZenvoNix() {

    // 仅在进度为 0 时重新加载 my_voice 分类
    if (getCoverViewModel().progress.value != 0) {
        return
    }

    getCoverViewModel().loadCategories("my_voice")

}
