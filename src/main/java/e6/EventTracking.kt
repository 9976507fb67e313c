package e6

import app.analytics.Analytics

/** Records a usage event with one free-text value. */
fun track(name: String, info: String) = Analytics.logEvent(name, extraParams = info)
