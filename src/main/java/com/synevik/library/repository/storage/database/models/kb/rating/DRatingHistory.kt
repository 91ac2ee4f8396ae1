package com.synevik.library.repository.storage.database.models.kb.rating

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The customer's rating of an article in a locale. */
@Entity
data class DRatingHistory(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "article") val articleId: Int,
    @ColumnInfo(name = "type") val rating: Int,
    @ColumnInfo(name = "customer") val customerId: Int,
    val locale: String
)
