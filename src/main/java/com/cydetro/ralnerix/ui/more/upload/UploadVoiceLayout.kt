/*
 * Builds the voice upload form as a view group that measures and places its children by hand: a
 * title block, four explanatory lines, name and description inputs with captions beside them,
 * cover and audio pickers, an agreement toggle with a note, and a submit button. Form values live
 * in the activity-scoped UploadVoiceViewModel. The pickers update from its URI LiveData, and
 * submit() reads its values from it. onMeasure sizes the children and counts one height per row,
 * and onLayout then places each row from the bottom of the one above. onReady ties the upload
 * state to a loading dialog, a toast and closing the activity.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop

import com.cydetro.common.LifecycleViewGroup
import com.cydetro.common.Toaster

import dialogs.LoadingDialog

import files.FileNames

import tasks.launch

import app.ui.centerY
import app.ui.resolveColor as color
import app.ui.createEditText
import app.ui.createImage
import app.ui.createText
import app.ui.dp
import app.ui.dpFloat
import app.ui.halfHeight
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.setDebouncedClickListener as onClick
import app.ui.layoutAt as place
import app.ui.layoutAt as placeAt
import app.ui.setStrokedBackground as setBorder
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setRoundedBackground
import app.ui.getStringRes as string

import voice.ActionClickListener
import voice.DescriptionTextWatcher
import voice.NameTextWatcher
import voice.SubmitUpload
import voice.TextInitializer
import voice.UploadVoiceViewModel

import app.ui.base.createIconButton as createIcon
import app.ui.base.createTitleView as createTitle

import kotlin.math.max
import kotlin.math.min

class UploadVoiceLayout(context: Context) : LifecycleViewGroup(context) {

    /**
     * Scoped to the host activity, so it outlives this view and is shared with the activity; the
     * host must be a ComponentActivity.
     */
    private val viewModel: UploadVoiceViewModel by (this.context as ComponentActivity).viewModels()

    private val loadingDialog = LoadingDialog(context)

    private val closeIcon = createIcon(2131230906)

    private val titleView = createTitle(2131886320)

    private val subtitleView = createText(width = -1, init = HeadingTextInitializer)

    private val hintView = createText(width = -1, init = SubheadingTextInitializer)

    /**
     * The shared string is a format argument, used twice by the second line's resource and once by
     * the third's; onLayout puts the name input right under the last of these four lines.
     */
    private val labelViews = run {
        val argument = string(2131886117)
        arrayOf(
            createText(-1, -2, TextInitializer(string(2131886580))),
            createText(-1, -2, TextInitializer(context.getString(2131886581, argument, argument))),
            createText(-1, -2, TextInitializer(context.getString(2131886582, argument))),
            createText(-1, -2, TextInitializer(string(2131886583)))
        )
    }

    private val nameLabel = createText(init = RequiredCaptionInitializer)

    private val nameInput = createEditText(-1, -2).also { editText ->
        editText.setMargins(top = dp(16), right = dp(16))
        editText.setPadding(dp(16), dp(6), dp(16), dp(6))
        editText.setTextSize(12f)
        editText.setSingleLine(true)
        // Seeds the field from the view model; the watcher is added only afterwards, so this
        // initial text does not reach it.
        editText.setText(viewModel.name)

        editText.setBorder(
            radius = dpFloat(4),
            strokeWidth = dp(0.5),
            strokeColor = editText.color(2131100521)
        )

        editText.addTextChangedListener(NameTextWatcher(this@UploadVoiceLayout))
    }

    private val descriptionLabel = createText(init = RequiredSubLabelInitializer)

    private val descriptionInput = createEditText(-1, -2).also { editText ->
        editText.setMargins(top = dp(16), right = dp(16))
        editText.setPadding(dp(16), dp(6), dp(16), dp(6))
        editText.setTextSize(12f)
        editText.setText(viewModel.description)
        editText.setSingleLine(true)
        editText.setBorder(
            radius = dpFloat(4),
            strokeWidth = dp(0.5),
            strokeColor = editText.color(2131100521)
        )

        // Added after setText, as with the name field, so restoring the stored description fires
        // no callback.
        editText.addTextChangedListener(DescriptionTextWatcher(this@UploadVoiceLayout))
    }

    private val coverLabel = createText(width = -1, init = RequiredNameLabelInitializer)

    /**
     * Built around PermissionRequestAction, which launches the image-only photo picker for the
     * cover.
     */
    private val coverPicker = createText(-1, dp(40), ActionClickListener(PermissionRequestAction(context)))

    private val audioLabel = createText(width = -1, init = RequiredTagLabelInitializer)

    private val audioPicker = createText(-1, dp(40), ActionClickListener(OpenAudioPickerAction(context)))

    /**
     * Acts as the agreement toggle: submit() only starts an upload while this view is selected.
     */
    private val agreeCheckBox = createImage(dp(44), dp(44), IconViewInitializer)

    private val noteLabel = createText(width = -1, init = NoteTextInitializer)

    private val submitButton = createText(-1, dp(50)).also { view ->
        view.setMargins(dp(12), dp(44), dp(12), dp(32))
        view.setText(2131886518)
        view.setTextSize(20f)
        view.gravity = Gravity.CENTER
        view.setTextColor(view.color(2131099693))
        view.setFontWeight(600)

        view.setRoundedBackground(
            cornerRadiusPx = dpFloat(25),
            color = -1
        )

        view.onClick(SubmitClickListener(this@UploadVoiceLayout))
    }

    init {
        // Match-parent width and wrap-content height; the height actually reported comes from
        // onMeasure.
        layoutParams = ViewGroup.MarginLayoutParams(-1, -2)

        // The host must be an UploadVoiceActivity and serves as the lifecycle owner, so picker
        // updates arrive only while it is started.
        val lifecycle = context as UploadVoiceActivity

        // LiveData hands the current value to a new observer, so a file that is already chosen
        // shows at once.
        viewModel.audioUri.observe(lifecycle) {
            showPickedFile(audioPicker, it)
        }

        viewModel.coverUri.observe(lifecycle) {
            showPickedFile(coverPicker, it)
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // The close icon and the title both start at the top edge; the title is centred
        // horizontally.
        closeIcon.placeAt(0, 0)
        titleView.place(0, 0, Gravity.CENTER_HORIZONTAL)
        // Title, subtitle, hint and the four lines form one column. From index 1 on, each view
        // sits at the bottom of the previous view plus its own top margin. For example, a previous
        // bottom of 120 and a 12px margin give a top of 132.
        val stacked = mutableListOf<TextView>(titleView, subtitleView, hintView)
        stacked.addAll(labelViews)
        for (index in 1 until stacked.size) {
            val view = stacked[index]
            view.place(view.marginLeft, stacked[index - 1].bottom + view.marginTop, Gravity.START)
        }
        // With Gravity.END the input gets its right margin as x; the caption is placed after it
        // because it reads the input's centerY.
        nameInput.place(nameInput.marginRight, labelViews[3].bottom + nameInput.marginTop, Gravity.END)
        // Centres the caption on its input: an input centre at 300 and a caption half-height of 10
        // give a top of 290.
        nameLabel.place(nameLabel.marginLeft, nameInput.centerY - nameLabel.halfHeight, Gravity.START)

        descriptionInput.place(
            descriptionInput.marginRight,
            nameInput.bottom + descriptionInput.marginTop,
            Gravity.END
        )
        descriptionLabel.place(
            descriptionLabel.marginLeft,
            descriptionInput.centerY - descriptionLabel.halfHeight,
            Gravity.START
        )

        // The cover and audio sections follow the description input as label-then-picker pairs.
        coverLabel.place(coverLabel.marginLeft, descriptionInput.bottom + coverLabel.marginTop, Gravity.START)
        coverPicker.place(coverPicker.marginLeft, coverLabel.bottom + coverPicker.marginTop, Gravity.START)

        audioLabel.place(audioLabel.marginLeft, coverPicker.bottom + audioLabel.marginTop, Gravity.START)
        audioPicker.place(audioPicker.marginLeft, audioLabel.bottom + audioPicker.marginTop, Gravity.START)
        agreeCheckBox.place(
            agreeCheckBox.marginLeft,
            audioPicker.bottom + agreeCheckBox.marginTop,
            Gravity.START
        )
        // The toggle and the note share one row below the audio picker, the toggle at the start
        // and the note at the end.
        noteLabel.place(
            noteLabel.marginRight,
            audioPicker.bottom + noteLabel.marginTop,
            Gravity.END
        )

        // The button goes under whichever of the toggle or the note ends lower, so neither
        // overlaps it.
        submitButton.place(
            submitButton.marginLeft,
            max(agreeCheckBox.bottom, noteLabel.bottom) + submitButton.marginTop,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (view in children) {
            // The inputs and the note share their row with a view placed beside them.
            val widthUsed = when (view) {
                // Both inputs give up the width of the wider caption, so they stay equally wide.
                // Captions of 120 and 150px with margins leave each input the available width
                // minus 150.
                nameInput, descriptionInput -> {
                    max(nameLabel.measuredWidthWithMargins, descriptionLabel.measuredWidthWithMargins)
                }

                noteLabel -> {
                    agreeCheckBox.measuredWidthWithMargins
                }

                else -> {
                    0
                }
            }
            // Nothing is counted as used height, so each child is measured against the full height
            // spec.
            measureChildWithMargins(view, widthMeasureSpec, widthUsed, heightMeasureSpec, 0)
        }

        // The captions sit beside their inputs and the toggle shares its row with the note, so
        // these heights come off the plain sum. For a 50px toggle and a 32px note, 32 is removed
        // and the row counts as 50, which matches the max() used in onLayout.
        val excludedSpace = listOf(nameLabel, descriptionLabel).sumOf {
            it.measuredHeightWithMargins
        } + min(agreeCheckBox.measuredHeightWithMargins, noteLabel.measuredHeightWithMargins)

        val totalHeight = children.sumOf {
            it.measuredHeightWithMargins
        }

        // resolveSize limits the summed height under an AT_MOST spec, or uses the exact height
        // under an EXACTLY spec.
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(totalHeight - excludedSpace, heightMeasureSpec)
        )
    }

    override fun onReady() {
        // A null state is ignored. Loading shows the dialog. Success dismisses it at once, shows a
        // toast and finishes the host if it is a ComponentActivity. Any other state only dismisses
        // the dialog.
        viewModel.uploadState.observe(this) {
            if (it != null) {
                if (it.isLoading()) {
                    loadingDialog.show()
                } else if (it.isSuccess()) {
                    loadingDialog.dismissNow()
                    Toaster.showIn(this, 2131886584)
                    (context as? ComponentActivity)?.finish()
                } else {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * A null URI leaves the picker as it was. Otherwise its text becomes the file's display name,
     * aligned to the start and centred vertically, with all four compound drawables removed.
     */
    private fun showPickedFile(view: AppCompatTextView, uri: Uri?) {
        if (uri != null) {
            view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            view.text = FileNames.displayName(view.context, uri)
        }
    }

    fun submit() {
        // The agreement check runs first, so its toast wins even when fields are also missing.
        if (!agreeCheckBox.isSelected) {
            Toaster.showIn(this, 2131886198)
        } else {
            // Reads the delegated property once into a local for the rest of this branch.
            val viewModel = viewModel

            // Name and description come from the view model, not from the EditText contents.
            val name = viewModel.name
            val description = viewModel.description
            val coverUri = viewModel.coverUri.value
            val audioUri = viewModel.audioUri.value

            // All four values are required; a missing URI or an empty name or description brings
            // one general toast that doesn't say which value is missing.
            if (audioUri != null
                && coverUri != null
                && name.isNotEmpty()
                && description.isNotEmpty()
            ) {
                // Runs SubmitUpload with the collected values and passes uploadState, the LiveData
                // that onReady observes.
                viewModel.launch(
                    viewModel.uploadState,
                    SubmitUpload(name, description, viewModel, coverUri, audioUri)
                )
            } else {
                Toaster.show(2131886260)
            }
        }
    }
}
