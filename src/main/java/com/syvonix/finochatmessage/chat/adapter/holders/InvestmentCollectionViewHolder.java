/*
 * Shows an investment portfolio card inside a white, grey-outlined bubble. onBind turns the event
 * content into an InvestmentCollectionMessage, and only when both the message and its info are
 * present does it fill the card with bindTotalIncome, bindTags and bindInfo. The views are looked
 * up once in the constructor and reused on every bind, so any field a bind does not set keeps its
 * earlier value.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo;
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionMessage;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

public final class InvestmentCollectionViewHolder extends CommonInfoViewHolder{

    private final TextView totalIncomeNumber;

    private final TextView totalIncomeSymbol;

    private final TextView portfolioName;

    private final TextView tag0;

    private final TextView tag1;

    private final TextView tag2;

    private final TextView winRateNumber;

    private final TextView maxRetracementNumber;

    private final TextView incomeNumber;

    private final TextView monthIncomeNumber;

    public InvestmentCollectionViewHolder(@NotNull View itemView) {
        super(itemView);
        this.totalIncomeNumber = (TextView) itemView.findViewById(R.id.totalIncomeNumber);
        this.totalIncomeSymbol = (TextView) itemView.findViewById((R.id.totalIncomeSymbol));
        this.portfolioName = (TextView) itemView.findViewById(R.id.portfolioName);
        this.tag0 = (TextView) itemView.findViewById(R.id.tag0);
        this.tag1 = (TextView) itemView.findViewById(R.id.tag1);
        this.tag2 = (TextView) itemView.findViewById(R.id.tag2);
        this.winRateNumber = (TextView) itemView.findViewById(R.id.winRateNumber);
        this.maxRetracementNumber = (TextView) itemView.findViewById(R.id.maxRetracementNumber);
        this.incomeNumber = (TextView) itemView.findViewById(R.id.incomeNumber);
        this.monthIncomeNumber = (TextView) itemView.findViewById(R.id.monthIncomeNumber);
    }

    /**
     * Parses the total income as a number and colours both the number and its symbol by sign.
     * Example: "12.5%" loses its trailing percent sign, parses to 12.5, shows as "12.5" and is
     * coloured 0xffc60f00. "-3" shows as "-3.0" in 0xff07aa31.
     */
    private final void bindTotalIncome(InvestmentCollectionInfo info) {
        String totalIncome = info.totalIncome;

        try {
            // A null totalIncome makes this check throw, and the catch below turns that into the
            // placeholder, the same as for non-numeric text.
            Intrinsics.checkExpressionValueIsNotNull(totalIncome, "totalIncome");
            double value = Double.parseDouble(
                    StringsKt.endsWith(totalIncome, "%", false) ?
                            StringsKt.substringBeforeLast(totalIncome, "%", totalIncome)
                            : totalIncome);
            TextView totalIncomeView = totalIncomeNumber;
            Intrinsics.checkExpressionValueIsNotNull(totalIncomeView, "mTotalIncomeNumber");
            // The text comes from String.valueOf(double), so "5" is shown as "5.0" and the percent
            // sign is not added back.
            totalIncomeView.setText(String.valueOf(value));
            // Zero counts as non-negative; a parsed NaN fails both tests and keeps whatever colour
            // the view already had.
            if (value >= 0.0) {
                totalIncomeNumber.setTextColor(0xffc60f00);
                totalIncomeSymbol.setTextColor(0xffc60f00);
            } else if (value < 0.0) {
                totalIncomeNumber.setTextColor(0xff07aa31);
                totalIncomeSymbol.setTextColor(0xff07aa31);
            }

        } catch (Exception ex) {
            // Any parse or null failure falls back to placeholder text in grey 0xff333333 instead
            // of letting the bind fail.
            Log.e("InvestmentCollectionViewHolder", ex.getLocalizedMessage());
            TextView totalIncomeView = totalIncomeNumber;
            Intrinsics.checkExpressionValueIsNotNull(totalIncomeView, "mTotalIncomeNumber");
            totalIncomeView.setText("+0.0?");
            totalIncomeNumber.setTextColor(0xff333333);
            totalIncomeSymbol.setTextColor(0xff333333);
        }

    }

    /**
     * Shows up to three characteristic tags in fixed slots and hides the unused ones; null or an
     * empty list hides all three.
     */
    private final void bindTags(InvestmentCollectionInfo info) {
        List tags = info.characteristic;
        if (tags == null ? true : tags.isEmpty()) {
            TextView tagView = tag0;
            Intrinsics.checkExpressionValueIsNotNull(tagView, "mTag0");
            tagView.setVisibility(View.GONE);
            tagView = tag1;
            Intrinsics.checkExpressionValueIsNotNull(tagView, "mTag1");
            tagView.setVisibility(View.GONE);
            tagView = tag2;
            Intrinsics.checkExpressionValueIsNotNull(tagView, "mTag2");
            tagView.setVisibility(View.GONE);
        } else {
            // The size is at least 1 here, because the empty case was handled above.
            switch (info.characteristic.size())     {
                case 1:
                    tag0.setText(info.characteristic.get(0) );
                    ((TextView)tag0).setVisibility(View.VISIBLE);
                    ((TextView)tag1).setVisibility(View.GONE);
                    ((TextView)tag2).setVisibility(View.GONE);
                    break;
                case 2:
                    tag0.setText(info.characteristic.get(0));
                    ((TextView)tag0).setVisibility(View.VISIBLE);
                    tag1.setText(info.characteristic.get(1));
                    ((TextView)tag1).setVisibility(View.VISIBLE);
                    ((TextView)tag2).setVisibility(View.GONE);
                    break;
                // Three or more tags fill all three slots; any tags after the third are not shown.
                default:
                    tag0.setText(info.characteristic.get(0));
                    ((TextView)tag0).setVisibility(View.VISIBLE);
                    tag1.setText(info.characteristic.get(1));
                    ((TextView)tag1).setVisibility(View.VISIBLE);
                    tag2.setText(info.characteristic.get(2));
                    ((TextView)tag2).setVisibility(View.VISIBLE);
            }
        }

    }



    /**
     * Copies the portfolio strings into their views as they are, with no parsing or formatting,
     * unlike the total income.
     */
    public final void bindInfo(@NotNull InvestmentCollectionInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "info");

        TextView portfolioNameView = portfolioName;
        Intrinsics.checkExpressionValueIsNotNull(portfolioNameView, "mPortfolioName");
        portfolioNameView.setText(info.portfolioName);
        TextView winRateNumberView = winRateNumber;
        Intrinsics.checkExpressionValueIsNotNull(winRateNumberView, "mWinRateNumber");
        winRateNumberView.setText(info.winRate);
        TextView maxRetracementNumberView = maxRetracementNumber;
        Intrinsics.checkExpressionValueIsNotNull(maxRetracementNumberView, "mMaxRetracementNumber");
        maxRetracementNumberView.setText(info.maxRetracement);
        TextView incomeNumberView = incomeNumber;
        Intrinsics.checkExpressionValueIsNotNull(incomeNumberView, "mIncomeNumber");
        incomeNumberView.setText(info.income);
        TextView monthIncomeNumberView = monthIncomeNumber;
        Intrinsics.checkExpressionValueIsNotNull(monthIncomeNumberView, "mMonthIncomeNumber");
        monthIncomeNumberView.setText(info.monthIncome);
    }

    /**
     * White fill with a light grey stroke.
     */
    @Override
    protected void initMsgBubbleColor() {
        setBubbleColor(0xffffffff);
        setBubbleStrokeColor(0xffcfcfcf);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        Intrinsics.checkParameterIsNotNull(row, "row");
        super.onBind(row);
        Event event = row.getEvent();
        if (event != null) {
            InvestmentCollectionMessage prefetchMessage = JsonUtils
                    .toInvestmentCollection(event.getContent());
            if (prefetchMessage != null) {
                InvestmentCollectionInfo info = prefetchMessage.info;
                if (info != null) {
                    // Total income and tags are bound before the plain text fields; the three
                    // calls touch separate views, so their order does not change the result.
                    bindTotalIncome(info);
                    bindTags(info);
                    bindInfo(info);
                }
            }
        }
    }

}
