package com.cydetro.ralnerix.room

/** The answer of the train list: this device's trainings, newest first. */
class TrainStatusList(
    val list: List<VoiceTrainEntity>? = null,
)
