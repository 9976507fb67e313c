/*
 * Lists the two voice-test entry cards, each resolving its strings through the application context
 * whenever they are read.
 */
package model

import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.core.BaseApplication
import com.cydetro.ralnerix.R

/** The entry cards of the two voice tests: their texts, icon and background colours. */
enum class EntryData(
    @StringRes private val titleRes: Int,
    @StringRes private val subtitleRes: Int,
    @DrawableRes val icon: Int,
    @ArrayRes val gradient: Int,
) {
    SingTest(R.string.entry_title_sing_test, R.string.match_singing_tips, R.drawable.ic_microphone, R.array.gradient_button_colors),
    CelebrityTest(R.string.title_celebrity_test, R.string.celebrity_test_heading, R.drawable.ic_star, R.array.gradient_1_colors);

    /**
     * Read from resources on every access rather than stored, so BaseApplication.app must be set
     * first.
     */
    val title: String get() = BaseApplication.app.getString(titleRes)

    val subtitle: String get() = BaseApplication.app.getString(subtitleRes)
}
