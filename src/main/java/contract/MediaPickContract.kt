package contract

import androidx.activity.result.contract.ActivityResultContracts

/** The system photo picker, under the name the upload screen uses. */
typealias MediaPickContract = ActivityResultContracts.PickVisualMedia
