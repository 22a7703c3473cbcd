/*
 * Draws one tab cell, an icon above a label, which is filled in when selection changes. TabBar
 * sets the tab info and the top or bottom mode first. Each setSelected call then picks the normal
 * or selected text color and icon from that info, turns rgb and rgba colors into Android hex
 * strings, and loads the icon with Glide from the applet's resource base path.
 */
package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.ColorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabItemView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;

    private TabItemInfo info;

    private String baseUrl;

    public TabItemView(Context context, AppConfig config) {
        super(context);
        initView(context);
        baseUrl = config.getResourceBasePath(context);
    }

    /**
     * Writes each number as at least two hex digits, alpha first as Android reads it, so
     * rgba(255, 0, 0, 128) becomes "#80ff0000". Any non-matching input gives #F8F8F8.
     */
    private String convertRgbaToHex(String rgba) {
        Pattern pattern = Pattern.compile("rgba *\\( *([0-9]+), *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher matcher = pattern.matcher(rgba);
        if (matcher.matches()) {
            return String.format("#%02x%02x%02x%02x",
                    Integer.parseInt(matcher.group(4)),
                    Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)));
        }
        return "#F8F8F8";
    }

    /**
     * Same parsing as the rgba form, without alpha, so rgb(0, 128, 255) becomes "#0080ff";
     * non-matching input gives #F8F8F8.
     */
    private String convertRgbToHex(String rgb) {
        Pattern pattern = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher matcher = pattern.matcher(rgb);
        if (matcher.matches()) {
            return String.format("#%02x%02x%02x",
                    Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)));
        }
        return "#F8F8F8";
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        inflate(context, R.layout.fin_applet_tab_item, this);
        iconView = findViewById(R.id.item_icon);
        nameView = findViewById(R.id.item_name);
    }

    public TabItemInfo getInfo() {
        return info;
    }

    /**
     * Returns an empty string rather than null when no info is set, so a null path passed to
     * TabBar.selectTab never matches a tab without info.
     */
    public String getPagePath() {
        return info != null ? info.pagePath : "";
    }

    public void setInfo(TabItemInfo info) {
        this.info = info;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Without info there is nothing to draw, but the super call has still updated the
        // selection state.
        if (info == null) {
            return;
        }

        String nameColor = selected ? info.selectedTextColor : info.textColor;
        String iconPath = selected ? info.selectedIconPath : info.iconPath;
        // The rgba check must come first because "rgba" also starts with "rgb"; an rgba value
        // would fail the rgb pattern and turn grey.
        if (nameColor.startsWith("rgba")) {
            nameColor = convertRgbaToHex(nameColor);
        } else if (nameColor.startsWith("rgb")) {
            nameColor = convertRgbToHex(nameColor);
        }
        // The converters never return empty, so this default applies only to an empty configured
        // color.
        if (TextUtils.isEmpty(nameColor)) {
            nameColor = "#676767";
        }

        nameView.setTextColor(ColorUtils.parseColor(nameColor));
        nameView.setText(info.text);

        // The base path and icon path are joined directly, with no separator inserted.
        String iconUrl = baseUrl + iconPath;
        // Top tabs hide the icon in setTop, so nothing is loaded for them; setTop has to run
        // before selection for a bottom tab's icon to load.
        if (iconView.getVisibility() == View.VISIBLE) {
            Glide.with(getContext())
                    .load(iconUrl)
                    .into(iconView);
        }
    }

    public void setTop(boolean top) {
        int padding;
        int textSize;
        if (top) {
            padding = getResources().getDimensionPixelSize(R.dimen.tab_bar_padding_l);
            textSize = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_l);
            iconView.setVisibility(GONE);
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.tab_bar_padding_s);
            textSize = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_s);
            iconView.setVisibility(VISIBLE);
        }
        setPadding(0, padding, 0, padding);
        // The dimensions are already in pixels, so COMPLEX_UNIT_PX stops the size from being
        // scaled a second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
