package com.cydetro.ralnerix.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A generation started on this device; id 0 marks one that has no server id yet. */
@Entity
class GenerateRecord(
    @PrimaryKey
    var id: Long = 0,
)
