/*
 * Gson-mapped investment portfolio summary covering income figures, win rate, retracement, tags
 * and two URLs, which can also pass through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the nine fields in the same order. CREATOR is the hook the platform uses
 * to rebuild instances from that stream. deepCopy returns a new object holding the same field
 * values.
 */
package org.gallarel.androidsdk.rest.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvestmentCollectionInfo implements Parcelable {
    @SerializedName("totalIncome")
    public String totalIncome;
    @SerializedName("portfolioName")
    public String portfolioName;
    @SerializedName("characteristic")
    public List<String> characteristic;
    @SerializedName("winRate")
    public String winRate;
    @SerializedName("maxRetracement")
    public String maxRetracement;
    @SerializedName("income")
    public String income;
    @SerializedName("monthIncome")
    public String monthIncome;
    @SerializedName("staffUrl")
    public String staffUrl;
    @SerializedName("retailUrl")
    public String retailUrl;

    public InvestmentCollectionInfo() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift every later value into the wrong field.
     */
    protected InvestmentCollectionInfo(Parcel in) {
        totalIncome = in.readString();
        portfolioName = in.readString();
        // Pairs with writeStringList on the writing side, rebuilding the tags as a fresh
        // ArrayList.
        characteristic = in.createStringArrayList();
        winRate = in.readString();
        maxRetracement = in.readString();
        income = in.readString();
        monthIncome = in.readString();
        staffUrl = in.readString();
        retailUrl = in.readString();
    }

    /**
     * Required by Parcelable. The platform calls createFromParcel to rebuild one instance and
     * newArray to allocate typed arrays.
     */
    public static final Creator<InvestmentCollectionInfo> CREATOR = new Creator<InvestmentCollectionInfo>() {
        @Override
        public InvestmentCollectionInfo createFromParcel(Parcel in) {
            return new InvestmentCollectionInfo(in);
        }

        @Override
        public InvestmentCollectionInfo[] newArray(int size) {
            return new InvestmentCollectionInfo[size];
        }
    };

    public InvestmentCollectionInfo deepCopy() {
        InvestmentCollectionInfo vInvestmentCollectionInfo = new InvestmentCollectionInfo();
        vInvestmentCollectionInfo.totalIncome = totalIncome;
        vInvestmentCollectionInfo.portfolioName = portfolioName;
        // The characteristic list is shared rather than copied, so changes to its contents appear
        // in both objects.
        vInvestmentCollectionInfo.characteristic = characteristic;
        vInvestmentCollectionInfo.winRate = winRate;
        vInvestmentCollectionInfo.maxRetracement = maxRetracement;
        vInvestmentCollectionInfo.winRate = winRate;
        vInvestmentCollectionInfo.income = income;
        vInvestmentCollectionInfo.monthIncome = monthIncome;
        vInvestmentCollectionInfo.staffUrl = staffUrl;
        vInvestmentCollectionInfo.retailUrl = retailUrl;
        return vInvestmentCollectionInfo;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalIncome);
        dest.writeString(portfolioName);
        dest.writeStringList(characteristic);
        dest.writeString(winRate);
        dest.writeString(maxRetracement);
        dest.writeString(income);
        dest.writeString(monthIncome);
        dest.writeString(staffUrl);
        dest.writeString(retailUrl);
    }
}
