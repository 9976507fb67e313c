package com.cydetro.ralnerix.ui.myvoice.match

import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestRecordButton

/** The record button's faded outer ring, the one that pulses while a take runs. */
val SingTestRecordButton.pulseView get() = pulseOuter

/** The record button's icon: a microphone, or a stop sign while a take runs. */
val SingTestRecordButton.iconView get() = centerIcon
