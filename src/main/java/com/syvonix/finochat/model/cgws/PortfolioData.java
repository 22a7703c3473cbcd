/*
 * Carries a room id and a list of InvestmentCollectionInfo, read from JSON by Gson and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, room id first, then the list, or the data is read back shifted.
 */
package com.syvonix.finochat.model.cgws;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo;

public class PortfolioData implements Parcelable {

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("portfolioList")
    public List<InvestmentCollectionInfo> list;

    protected PortfolioData(Parcel in) {
        roomId = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        list = in.createTypedArrayList(InvestmentCollectionInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeTypedList(list);
    }

    public static final Creator<PortfolioData> CREATOR = new Creator<PortfolioData>() {
        @Override
        public PortfolioData createFromParcel(Parcel in) {
            return new PortfolioData(in);
        }

        @Override
        public PortfolioData[] newArray(int size) {
            return new PortfolioData[size];
        }
    };
}
