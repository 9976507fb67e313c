/*
 * Dialog offering two side-by-side choices, the system image picker or the camera, with a close
 * icon centred below them. Each choice calls notifyDismissed and then hands off to launchers held
 * by the hosting ZenvoNixActivity, so the panel only works inside that activity. onMeasure gives
 * each option half the width and sizes the height from the taller option plus the icon; onLayout
 * places the options left to right and the icon under the camera option.
 */
package app.zenvonix

import com.cydetro.singwake.R
import android.Manifest
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import androidx.core.view.setPadding
import app.ui.setRoundBackground as applyRoundedBackground
import app.ui.base.BaseDialog
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import app.util.isPermissionGranted
import com.cydetro.singwake.custom.ZenvoNixActivity

class VoiceSourcePanel(context: Context) : BaseDialog(context) {

    /**
     * Left half: launches the photo picker limited to images through the activity's
     * cameraLauncher. Its bottom margin is set but only the camera option's margin feeds the panel
     * height.
     */
    val audioOption = createCustomViewDefault(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        setMarginsDefaulted(bottom = 74.toPxInt())
        setText(R.string.upload_audio)
        setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.placeholder_background,
            0,
            0
        )
        // Top padding of 54 pushes the drawable and the text under it down inside the rounded box.
        setPadding(
            0,
            54.toPxInt(),
            0,
            0
        )
        compoundDrawablePadding = 8.toPxInt()
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        applyRoundedBackground(
            radius = 8.toPx()
        )
        setDebouncedClickListener {
            notifyDismissed()
            // Hard casts: the panel must be created with a ZenvoNixActivity context, or a click
            // throws ClassCastException.
            val intent = (context as ZenvoNixActivity)
                .let { PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly) }
            (context as ZenvoNixActivity)
                .cameraLauncher.launch(intent)
        }
    }

    /**
     * Right half: opens the camera when CAMERA is already granted, otherwise only requests the
     * permission; the panel itself does not retry the photo after a grant.
     */
    val cameraOption = createCustomViewDefault(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        setMarginsDefaulted(bottom = 74.toPxInt())
        setText(R.string.camera_title)
        setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.ic_camera,
            0,
            0
        )
        setPadding(
            0,
            54.toPxInt(),
            0,
            0
        )
        compoundDrawablePadding = 8.toPxInt()
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        applyRoundedBackground(
            radius = 8.toPx()
        )
        setDebouncedClickListener {
            notifyDismissed()
            // Same hard cast as the image option, so a context of any other type throws here on
            // click.
            val activity = context as ZenvoNixActivity
            if (activity.isPermissionGranted(Manifest.permission.CAMERA)) {
                activity.voiceViewModel.takePicture(activity.takePictureLauncher)
            } else activity.permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Close control: a click only dismisses, and its top margin is added below the camera option
     * in layout.
     */
    val iconView = createImageDefault {
        setDebouncedClickListener {
            notifyDismissed()
        }
        setPadding(14.toPxInt())

        setMarginsDefaulted(top = 8.toPxInt())
        setImageResource(R.drawable.noob_head)

        applyRoundedBackground(
            radius = 4.toPx()
        )
    }

    /**
     * Order matters: cameraOption starts at audioOption.right and the icon at cameraOption.bottom,
     * both set by the calls before. Example: 720 wide places audio at 0..360 and camera at
     * 360..720.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        audioOption.layoutStart(0, 0)

        cameraOption.layoutStart(
            audioOption.right,
            0
        )

        iconView.layoutAligned(
            left = 0,
            top = cameraOption.bottom + iconView.marginTop,
            gravity = Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Integer division drops an odd pixel: 721 gives two 360 halves.
        val widthHalf = MeasureSpec.getSize(
            widthMeasureSpec
        ) / 2

        measureChild(
            audioOption,
            MeasureSpec.makeMeasureSpec(
                widthHalf,
                MeasureSpec.EXACTLY
            ),
            heightMeasureSpec
        )
        measureChild(
            cameraOption,
            MeasureSpec.makeMeasureSpec(
                widthHalf,
                MeasureSpec.EXACTLY
            ),
            heightMeasureSpec
        )

        // Measured against the full width since it is centred across the whole panel.
        measureChild(
            iconView,
            widthMeasureSpec,
            heightMeasureSpec
        )

        val combinedWidth = widthMeasureSpec
        // Height comes from the taller option plus the icon below them, which sits in the camera
        // option's bottom margin when it fits there.
        val combinedHeight = maxOf(
            audioOption.measuredHeight,
            cameraOption.measuredHeight
        ) + maxOf(cameraOption.marginBottom, iconView.heightWithMargins)

        // Example: options 200 and 190 tall, camera bottom margin 74, icon 60 with margins 68:
        // height is 200 + max(74, 68) = 274, then limited by resolveSize.
        setMeasuredDimension(
            combinedWidth,
            View.resolveSize(
                combinedHeight,
                heightMeasureSpec
            )
        )
    }
}
