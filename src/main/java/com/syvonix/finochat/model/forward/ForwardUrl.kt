/*
 * Carries a forwarded link with its title, description, image, source, domain and body, and writes
 * it to and rebuilds it from an Android Parcel.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

/**
 * When no body is given, it defaults to the url, so a ForwardUrl built from only a link still has
 * a body.
 */
data class ForwardUrl(val title: String? = "",
                      val description: String? = "",
                      val url: String,
                      val imageUrl: String? = "",
                      val source: String? = "",
                      val domain: String? = "",
                      val body: String? = url) : BaseForwardModel(), Parcelable {

    /**
     * Writes the seven strings in declaration order, then the inherited target state.
     * createFromParcel reads them back in exactly this order, so any change here must be mirrored
     * there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        parcel.writeString(source)
        parcel.writeString(domain)
        parcel.writeString(body)
        writeTarget(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardUrl> {
        override fun createFromParcel(parcel: Parcel): ForwardUrl {
            return ForwardUrl(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardUrl?> {
            return arrayOfNulls(size)
        }
    }
}
