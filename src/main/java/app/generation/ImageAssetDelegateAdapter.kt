package app.generation

import android.graphics.Bitmap
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset

/**
 * Gives the generating animation the singer's bordered avatar for its image slot.
 */
class ImageAssetDelegateAdapter(private val layout: GeneratingLayout) : ImageAssetDelegate {
    override fun fetchBitmap(asset: LottieImageAsset): Bitmap? = layout.avatarBitmap
}
