/*
 * Small extensions that check permissions, turn extractor sample flags into muxer buffer flags,
 * and update LiveData only on a change, from any thread.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.os.Build
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.core.content.ContextCompat as PermissionUtils

// 添加扩展函数
fun Context.isPermissionGranted(name: String): Boolean {
    // Returns true only when the named permission is currently granted to this context's app.
    return PermissionUtils.checkSelfPermission(this, name) ==
            PackageManager.PERMISSION_GRANTED
}

// 将 MediaExtractor 的样本标志转换为写入 MediaMuxer 时使用的缓冲区标志
fun MediaExtractor.getSyncFlags(): Int {
    // Flags are built up bit by bit; for example, a sample with only the sync flag yields
    // BUFFER_FLAG_KEY_FRAME alone.
    var flags = if (sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
    if (sampleFlags and MediaExtractor.SAMPLE_FLAG_ENCRYPTED != 0) {
        flags = flags or 2
    }
    // The partial-frame buffer flag exists only from API 26 (O), so older devices drop that bit.
    return if (sampleFlags and MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        flags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
    else
        flags
}

fun <T> MutableLiveData<T>.setValueIfChanged(value: T) {
    // Equal values, compared with equals(), are skipped so observers are not notified again.
    if (this.value != value)
        // On the main thread setValue applies the value at once. From other threads postValue
        // applies it later, so the comparison above sees only values already applied.
        if (Looper.getMainLooper() == Looper.myLooper())
            setValue(value)
        else
            postValue(value)
}
