package com.synevik.library.repository.storage.database.models.kb.viewers

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** An article the customer has viewed in a locale. */
@Entity
data class DViewingHistory(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "article") val articleId: Int,
    @ColumnInfo(name = "customer") val customerId: Int,
    val locale: String
)
