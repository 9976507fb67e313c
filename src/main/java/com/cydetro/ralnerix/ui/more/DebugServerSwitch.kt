package com.cydetro.ralnerix.ui.more

import app.ralnerix.api.ApiServices

/** The test-server switch of ApiServices, under the name the debug screen uses. */
var ApiServices.enableTestServer2: Boolean
    get() = enableTestServer
    set(value) {
        enableTestServer = value
    }
