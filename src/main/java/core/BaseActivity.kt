package core

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens that show app dialogs (AppCompat alert dialogs and bottom sheets) over their
 * own content.
 */
open class BaseActivity : AppCompatActivity()
