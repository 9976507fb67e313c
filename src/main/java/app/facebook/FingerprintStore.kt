package app.facebook

import androidx.lifecycle.MutableLiveData

/**
 * The browser fingerprint FingerprintWebView reads from its page, once the page has sent it.
 */
object FingerprintStore {
    val fingerprint = MutableLiveData<String>()
}
