/*
 * Glide and Material helpers for images: URLs load centre-cropped, drawables load fit-centred, and
 * OSS URLs can get a resize suffix that limits width to 300 before loading.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.google.android.material.imageview.ShapeableImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.shape.ShapeAppearanceModel

fun ShapeableImageView.setCornerRadius(cornerRadius: Float) {
    shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(cornerRadius).build()
}

/**
 * 添加Oss压缩后缀
 */
fun String.withOssResize() = "$this?x-oss-process=image/resize,w_300"

/**
 * 加载图片
 */
fun ImageView.loadImage(imgUrl: String?) {
    Glide.with(context).load(imgUrl).centerCrop().into(this)
}

/**
 * 同步加载bitmap
 */
fun loadBitmapSync(context: Context, size: Int, imgUrl: String?): Bitmap {
    val options = RequestOptions().override(size).transform(CenterCrop())
    // submit().get() blocks the calling thread until the bitmap is ready, so this belongs off the
    // main thread; override(size) asks for a size-by-size square.
    return Glide.with(context).asBitmap().load(imgUrl).apply(options).submit().get()!!
}

/**
 * 加载Oss压缩图片
 */
fun ImageView.loadIm300(imgUrl: String?) {
    // A null URL stays null instead of becoming a suffixed string.
    Glide.with(context).load(imgUrl?.withOssResize()).centerCrop().into(this)
}

/**
 * 加载资源图片
 */
fun ImageView.loadImage(@DrawableRes resId: Int) {
    Glide.with(context).load(resId).fitCenter().into(this)
}
