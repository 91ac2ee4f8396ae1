/*
 * Holds one emoji record that Gson fills from JSON, and makes it Parcelable so it can pass between
 * Android components. Assigning emoji through its setter recomputes decimalSurrogateHtml with the
 * inherited toHtmlEntities. The other HTML fields are only set from a parcel. writeToParcel and
 * the parcel constructor share one fixed field order, so a change to one must be mirrored in the
 * other.
 */
package com.synevik.library.utils.emojify

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

internal class Emoji : AbstractEmoji, Parcelable {

    @Suppress("unused")
    @SerializedName("category")
    private var category: String = ""

    @Suppress("unused")
    @SerializedName("description")
    private var description: String = ""

    @Suppress("unused")
    @SerializedName("tags")
    private var tags: List<Any> = emptyList()

    @Suppress("unused")
    @SerializedName("unicode_version")
    private var unicodeVersion: String = ""

    @Suppress("unused")
    @SerializedName("ios_version")
    private var iosVersion: String = ""

    @SerializedName("aliases")
    var aliases: List<String> = emptyList()
        private set

    /**
     * The parcel constructor builds on this empty instance before it fills the fields.
     */
    constructor() : super() {}

    /**
     * Null until set. Only decimalSurrogateHtml is computed in this class; the other four are
     * carried through parcels.
     */
    private var decimalSurrogateHtml: String? = null
    private var decimalHtml: String? = null
    private var decimalHtmlShort: String? = null
    private var hexHtml: String? = null
    private var hexHtmlShort: String? = null

    @SerializedName("emoji")
    var emoji: String = ""
        set(value) {
            field = value
            // For a code point above U+FFFF, toHtmlEntities here writes two decimal entities, one
            // for each surrogate half.
            setDecimalSurrogateHtml(value)
        }

    fun setDecimalSurrogateHtml(emoji: String) {
        decimalSurrogateHtml = toHtmlEntities(emoji, false, true)
    }

    override fun toString(): String {
        return "Emoji(" +
                "aliases=" + aliases + ", " +
                "category='" + category + "', " +
                "description='" + description + "', " +
                "tags=" + tags + ", " +
                "unicodeVersion='" + unicodeVersion + "', " +
                "decimalSurrogateHtml=" + decimalSurrogateHtml + ", " +
                "decimalHtml=" + decimalHtml + ", " +
                "decimalHtmlShort=" + decimalHtmlShort + ", " +
                "hexHtml=" + hexHtml + ", " +
                "hexHtmlShort=" + hexHtmlShort + ", " +
                "emoji='" + emoji + "'" +
                ")"
    }

    /**
     * Read order must match writeToParcel exactly. tags are not parcelled, so a restored Emoji has
     * empty tags.
     */
    constructor(parcel: Parcel) : this() {
        aliases = parcel.createStringArrayList() ?: emptyList()
        category = parcel.readString().orEmpty()
        description = parcel.readString().orEmpty()
        iosVersion = parcel.readString().orEmpty()
        unicodeVersion = parcel.readString().orEmpty()
        decimalSurrogateHtml = parcel.readString()
        decimalHtml = parcel.readString()
        decimalHtmlShort = parcel.readString()
        hexHtml = parcel.readString()
        hexHtmlShort = parcel.readString()
        // emoji is read last and goes through its setter, so decimalSurrogateHtml is recomputed
        // from it and the value read just above is replaced.
        emoji = parcel.readString().orEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeStringList(aliases)
            writeString(category)
            writeString(description)
            writeString(iosVersion)
            writeString(unicodeVersion)
            // writeString accepts null, and readString returns null again for it, so unset HTML
            // fields stay null after a round trip.
            writeString(decimalSurrogateHtml)
            writeString(decimalHtml)
            writeString(decimalHtmlShort)
            writeString(hexHtml)
            writeString(hexHtmlShort)
            writeString(emoji)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds the creator through the static CREATOR field that this named companion
     * provides. newArray returns slots that are all null.
     */
    companion object CREATOR : Parcelable.Creator<Emoji> {
        override fun createFromParcel(parcel: Parcel) = Emoji(parcel)
        override fun newArray(size: Int): Array<Emoji?> = arrayOfNulls(size)
    }

}
