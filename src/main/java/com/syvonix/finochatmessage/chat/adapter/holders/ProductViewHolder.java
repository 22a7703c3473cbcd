/*
 * Renders a product card in a chat bubble from an event's content parsed as a product message, and
 * opens the product's link when the card is tapped. onBind fills the return-rate, name and code
 * text views and colors the rate by its sign. onItemClick parses the same event content again and
 * launches the in-app web view only when the link's scheme is http or https.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochatmessage.R;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.ProductInfo;
import org.gallarel.androidsdk.rest.model.message.ProductMessage;
import org.gallarel.androidsdk.util.JsonUtils;

public final class ProductViewHolder extends CommonInfoViewHolder {
    public ProductViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    @Override
    protected void initMsgBubbleColor() {
        // 这里设置为白色
        setBubbleColor(Color.WHITE);
        // 调整气泡的边框
        setBubbleStrokeColor(0xFFCFCFCF);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        // A row without an event, or content that does not parse into a product message, leaves
        // the card's views untouched.
        ProductMessage productMessage = event != null ? JsonUtils.toProductMessage(event.getContent()) : null;
        if (productMessage != null) {
            ProductInfo productInfo = productMessage.info;
            if (null != productInfo) {
                // The rate is shown without its percent sign, and the separate tv_percent view is
                // colored along with it; for example "-3.5%" becomes "-3.5", and a missing rate
                // becomes "0".
                String percent = "0";
                String rate;
                if ((rate = productInfo.rate) != null) {
                    // replace removes every "%" in the string, not just a trailing one, so "12%%"
                    // becomes "12".
                    percent = rate.replace("%", "");
                }
                TextView tvPercent = itemView.findViewById(R.id.tv_return_rate);
                tvPercent.setText(percent);
                TextView tvName = itemView.findViewById(R.id.tv_name);
                tvName.setText(productInfo.name);
                TextView tvCode = itemView.findViewById(R.id.tv_code);
                tvCode.setText(productInfo.code);
                // Zero and positive rates are shown red, negative ones green. Text that is not a
                // number after removing "%", such as an empty string or a dash, is shown red like
                // a missing rate.
                Double rateValue = StringsKt.toDoubleOrNull(percent);
                // Example: "0" parses to 0.0 and takes the red branch, while "-3.5" parses to -3.5
                // and takes the green one.
                if (rateValue == null || rateValue >= 0) {
                    TextView tvVal = itemView.findViewById(R.id.tv_return_rate);
                    tvVal.setTextColor(0xFFDF0000);
                    TextView tvPercent2 = itemView.findViewById(R.id.tv_percent);
                    tvPercent2.setTextColor(0xFFDF0000);

                } else if (rateValue < 0) {
                    TextView tvVal = itemView.findViewById(R.id.tv_return_rate);
                    tvVal.setTextColor(0xFF07AA31);
                    TextView tvPercent2 = itemView.findViewById(R.id.tv_percent);
                    tvPercent2.setTextColor(0xFF07AA31);
                }

            }
        }
    }

    @Override
    protected void onItemClick(@NotNull MessageRow row) {
        Event event = row.getEvent();
        ProductMessage productMessage = event != null ? JsonUtils.toProductMessage(event.getContent()) : null;
        if (productMessage != null) {
            ProductInfo productInfo = productMessage.info;
            // A null link, or one with a non-web scheme such as "tel:", makes the tap do nothing.
            if (null != productInfo && isWebUrl(productInfo.url)) {
                WebViewActivity.Companion companion = WebViewActivity.Companion;
                Context context = itemView.getContext();
                companion.start(context, productInfo.url, null, 0, null, false);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
