/*
 * Renders one portrait card that shows either a customer or an advisor. setUp inflates both
 * layouts into the same frame. setPortrait then picks one by the portrait's type, shows its block
 * and hides the other, fills the fields, and attaches a throttled click handler that opens the
 * matching detail screen. Type 1 means customer; any other type is handled as an advisor.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.AdvisorPortrait;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.CustomerPortrait;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.Portrait;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single portrait card showing either a customer or an advisor.
 */
public final class PortraitView2 extends FrameLayout {
    /**
     * Id-to-view map used by findCachedView, created on the first lookup.
     */
    private HashMap viewCache;

    public PortraitView2(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.setUp();
    }

    // Default-arguments constructor: mask bit 2 drops attrs, bit 4 drops defStyleAttr
    public PortraitView2(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Both layouts stay inflated side by side; only the visibility set in setPortrait decides
     * which one shows.
     */
    private final void setUp() {
        this.inflate(this.getContext(), R.layout.view_advisor_portrait, (ViewGroup)this);
        this.inflate(this.getContext(), R.layout.view_customer_portrait, (ViewGroup)this);
    }

    /**
     * Binds portrait data to the card and returns this, so setPortraits can build and bind in one
     * expression. The portrait's runtime class must match its type: type 1 is cast to
     * CustomerPortrait and any other type to AdvisorPortrait, and a mismatch throws
     * ClassCastException.
     */
    @NotNull
    public final PortraitView2 setPortrait(@NotNull Portrait portrait) {
        Intrinsics.checkParameterIsNotNull(portrait, "portrait");

        // throttleFirst passes the first click in each two-second window and drops the rest, so a
        // quick double tap opens one screen. Each call adds its own subscription to the card's
        // clicks.
        RxView.clicks((View)this).throttleFirst(2L, TimeUnit.SECONDS).subscribe((Consumer) (portrait.getType() == 1 ? (new CustomerDetailClickListener((CustomerPortrait)portrait, this)) :new AdviserSpaceClickListener((AdvisorPortrait)portrait, this)));
        if (portrait.getType() == 1) {
            RelativeLayout layout = (RelativeLayout)PortraitView2.this.findCachedView(R.id.rlCustomer);
            Intrinsics.checkExpressionValueIsNotNull(layout, "rlCustomer");
            layout.setVisibility(View.VISIBLE);
            layout = (RelativeLayout)PortraitView2.this.findCachedView(R.id.rlAdvisor);
            Intrinsics.checkExpressionValueIsNotNull(layout, "rlAdvisor");
            layout.setVisibility(View.GONE);
            CustomerPortrait customerPortrait = (CustomerPortrait)portrait;
            TextView customerCodeView = (TextView)PortraitView2.this.findCachedView(R.id.tvCustomerCode);
            Intrinsics.checkExpressionValueIsNotNull(customerCodeView, "tvCustomerCode");
            // The code is passed as the format argument of the customer_code string resource.
            customerCodeView.setText(PortraitView2.this.getResources().getString(R.string.customer_code, new Object[]{((CustomerPortrait)portrait).getCode()}));
            String riskRating = customerPortrait.getRiskRating();
            // A null rating leaves the rating view as it was. An empty one passes false to
            // setVisible, and any other text passes true and is shown.
            if (riskRating != null) {
                TextView riskRatingView = (TextView)PortraitView2.this.findCachedView(R.id.tvRiskRating);
                Intrinsics.checkExpressionValueIsNotNull(riskRatingView, "tvRiskRating");
                ViewExtensionsKt.setVisible((View)riskRatingView, (boolean)(((CharSequence)riskRating).length() > 0));
                TextView riskRatingTextView = (TextView)PortraitView2.this.findCachedView(R.id.tvRiskRating);
                Intrinsics.checkExpressionValueIsNotNull(riskRatingTextView, "tvRiskRating");
                riskRatingTextView.setText((CharSequence)((CustomerPortrait)portrait).getRiskRating());
            }

            ArrayList tags = customerPortrait.getRightOne();
            // A null tag list leaves the tags view unchanged.
            if (tags != null) {
                ((PortraitTagsView)PortraitView2.this.findCachedView(R.id.portraitTagsView)).setData((List)tags);
            }

            // The four figures are shown exactly as the getters return them, with no formatting.
            TextView totalAssetsView = (TextView)PortraitView2.this.findCachedView(R.id.tvTotalAssets);
            Intrinsics.checkExpressionValueIsNotNull(totalAssetsView, "tvTotalAssets");
            totalAssetsView.setText((CharSequence)((CustomerPortrait)portrait).getTotalAssets());
            TextView marketValueView = (TextView)PortraitView2.this.findCachedView(R.id.tvMarketValue);
            Intrinsics.checkExpressionValueIsNotNull(marketValueView, "tvMarketValue");
            marketValueView.setText((CharSequence)((CustomerPortrait)portrait).getMarketValue());
            TextView profitAndLosView = (TextView)PortraitView2.this.findCachedView(R.id.tvProfitAndLos);
            Intrinsics.checkExpressionValueIsNotNull(profitAndLosView, "tvProfitAndLos");
            profitAndLosView.setText((CharSequence)((CustomerPortrait)portrait).getProfitAndLos());
            TextView monthlyCommissionRateView = (TextView)PortraitView2.this.findCachedView(R.id.tvMonthlyCommissionRate);
            Intrinsics.checkExpressionValueIsNotNull(monthlyCommissionRateView, "tvMonthlyCommissionRate");
            monthlyCommissionRateView.setText((CharSequence)((CustomerPortrait)portrait).getMonthlyCommissionRate());
        } else {
            RelativeLayout layout = (RelativeLayout)PortraitView2.this.findCachedView(R.id.rlCustomer);
            Intrinsics.checkExpressionValueIsNotNull(layout, "rlCustomer");
            layout.setVisibility(View.GONE);
            layout = (RelativeLayout)PortraitView2.this.findCachedView(R.id.rlAdvisor);
            Intrinsics.checkExpressionValueIsNotNull(layout, "rlAdvisor");
            layout.setVisibility(View.VISIBLE);
            AdvisorPortrait advisorPortrait = (AdvisorPortrait)portrait;
            TextView businessDepartmentView = (TextView)PortraitView2.this.findCachedView(R.id.tvBusinessDepartment);
            Intrinsics.checkExpressionValueIsNotNull(businessDepartmentView, "tvBusinessDepartment");
            businessDepartmentView.setText((CharSequence)PortraitView2.this.getResources().getString(R.string.business_department, new Object[]{((AdvisorPortrait)portrait).getBusinessDepartment()}));
            TextView practiceNumberView = (TextView)PortraitView2.this.findCachedView(R.id.tvPracticeNumber);
            Intrinsics.checkExpressionValueIsNotNull(practiceNumberView, "tvPracticeNumber");
            practiceNumberView.setText((CharSequence)PortraitView2.this.getResources().getString(R.string.practice_number, new Object[]{((AdvisorPortrait)portrait).getPracticeNumber()}));
        }

        return PortraitView2.this;
    }

    /**
     * Uses the same lookup cache as PortraitView: findViewById runs on the first request for an
     * id, and a null result is looked up again on later calls.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
