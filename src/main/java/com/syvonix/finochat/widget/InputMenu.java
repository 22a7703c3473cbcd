/*
 * Builds the paged function menu shown under the chat input: a vertical container holding a
 * ViewPager of function items with a dot indicator beneath it. buildMenuItems decides which items
 * appear, FuncPagerAdapter spreads them across pages, and each tap is reduced to its FuncType
 * before reaching the caller's listener. The indicator is bound to the pager only after the
 * adapter is set.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.viewpagerindicator.CirclePageIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class InputMenu {
    @NotNull
    public static final View createInputMenu(@NotNull Context context, @NotNull Function1<? super FuncType, Unit> itemClickListener) {
        // Fills its parent with 10dp padding on every side; CENTER_VERTICAL centres the
        // pager-plus-indicator block when the parent is taller than it.
        LinearLayout wrapper = new LinearLayout(context);
        ViewExtensionsKt.setPaddingAll(wrapper, DimensionsKt.dip(wrapper.getContext(), 10));
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewPager viewPager = new ViewPager(context);
        int height = DimensionsKt.dip(viewPager.getContext(), 200);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(layoutParams);

        CirclePageIndicator indicator = new CirclePageIndicator(context);
        ViewGroup.LayoutParams indicatorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicator.setLayoutParams(indicatorParams);
        indicator.setCentered(true);
        indicator.setRadius(DimensionsKt.dip(indicator.getContext(), 4));
        // Zero stroke draws the dots as plain filled circles, darker for the current page and
        // lighter for the others.
        indicator.setStrokeWidth(0f);
        indicator.setFillColor(Color.parseColor("#8b8b8b"));
        indicator.setPageColor(Color.parseColor("#cdcdcd"));

        wrapper.addView(viewPager);
        wrapper.addView(indicator);
        // The adapter's callback receives the whole FuncItem; only its type is forwarded, and Unit
        // is returned to satisfy the Kotlin function type.
        viewPager.setAdapter(new FuncPagerAdapter(buildMenuItems(context), (item) -> {
            itemClickListener.invoke(item.getType());
            return Unit.INSTANCE;
        }));
        // Must follow setAdapter, because the indicator reads the pager's adapter when bound and
        // fails if none is set.
        indicator.setViewPager(viewPager);
        return wrapper;
    }

    /**
     * Order here is display order: album, camera and video are always present, and the file entry
     * is appended only when the options enable it.
     */
    private static final List<FuncItem> buildMenuItems(Context context) {
        List<FuncItem> items = new ArrayList<FuncItem>();
        ItemAdder itemAdder = ItemAdder.INSTANCE;
        itemAdder.addItem(items, FuncType.ALBUM, R.drawable.input_add_photo, context.getString(R.string.album));
        itemAdder.addItem(items, FuncType.CAMERA, R.drawable.input_add_camera, context.getString(R.string.take_picture));
        itemAdder.addItem(items, FuncType.CAMERA_VIDEO, R.drawable.sdk_expand_ic_video, context.getString(R.string.take_video));

        // Options are read from the service locator each time a menu is built, so a changed flag
        // shows up in the next menu.
        FinoChatOption option = ServiceLocator.getInstance().getOptions();

        if (option.roomMenu.file) {
            itemAdder.addItem(items, FuncType.FILE, R.drawable.input_add_files, context.getString(R.string.file));
        }
        return items;
    }
}
