/*
 * Parcelable payload of optional text plus an optional list of Signal objects, followed by the
 * inherited forwarding target. The signal list uses a marker so a null list and an empty list stay
 * distinct.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable
import org.gallarel.androidsdk.rest.model.message.Signal

data class ForwardText(
    val text: String? = "",
    val signals: List<Signal>? = null
) : BaseForwardModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(text)
        // Layout is marker 1, count, then each Signal; for two signals that is 1, 2, signal,
        // signal, while a null list writes only 0.
        signals?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { signal ->
                parcel.writeParcelable(signal, flag)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        writeTarget(parcel)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ForwardText> {
        override fun createFromParcel(parcel: Parcel): ForwardText {
            val text = parcel.readString()
            // A non-zero marker means a signal list of the following size was written
            val signals = if (parcel.readInt() != 0) parcel.run {
                val signalSize = readInt()
                ArrayList<Signal>(signalSize).apply {
                    repeat(signalSize) {
                        // Signals are read with this class's class loader, one per counted entry.
                        add(parcel.readParcelable(ForwardText::class.java.classLoader))
                    }
                }
            } else null
            return ForwardText(text, signals).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardText?> {
            return arrayOfNulls(size)
        }
    }

}
