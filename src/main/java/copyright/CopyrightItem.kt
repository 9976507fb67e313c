package copyright

import androidx.annotation.StringRes

/** One field of the copyright form: its title and the hint shown while it is empty. */
class CopyrightItem(@StringRes val titleRes: Int, @StringRes val hintRes: Int)
