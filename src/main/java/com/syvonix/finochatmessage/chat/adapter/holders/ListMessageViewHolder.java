/*
 * Shows a chat list message as a vertical nested list: onBind parses the event content into a
 * ListMessage and hands it to a fresh ListAdapter inside the row's RecyclerView. The adapter
 * spreads message.info.list, a list of item groups, over one header position, one content position
 * per remaining group, and one trailing footer position. Header and content holders each fill up
 * to four fixed slots of main and sub text from one group, hiding slots that have no item. The
 * footer carries no group data; tapping it opens message.info.url in WebViewActivity, and repeat
 * taps within two seconds are dropped.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.utility.utils.ColorUtils;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.ListItem;
import org.gallarel.androidsdk.rest.model.message.ListMessage;
import org.gallarel.androidsdk.util.JsonUtils;

/**
 * The RecyclerView found in the item view is the only state this holder keeps between binds.
 */
public final class ListMessageViewHolder extends BaseMessageViewHolder {

    public static final Companion Companion = new Companion(null);

    private final RecyclerView recyclerView;

    public ListMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        // Looked up once per holder, while each onBind replaces its layout manager and adapter
        // instead of reusing them.
        this.recyclerView = (RecyclerView) itemView.findViewById(R.id.rvList);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        // Throws at once when row is null, before the base binding runs.
        Intrinsics.checkParameterIsNotNull(row, "row");
        super.onBind(row);

        Event event = row.getEvent();
        if (event != null) {
            ListMessage message = JsonUtils.toListMessage(event.getContent());
            // A row whose content does not convert to a ListMessage, or whose message has no info,
            // returns here without touching the RecyclerView.
            if (message == null || message.info == null) {
                return;
            }

            // A new vertical LinearLayoutManager and a new adapter are built on every bind, so no
            // adapter state carries over from a message this holder showed before.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            ListAdapter adapter = new ListAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
            // Runs after the adapter is attached; updateMessage ends with notifyDataSetChanged,
            // which makes the RecyclerView lay out the header, content and footer positions.
            adapter.updateMessage(message);

        }
    }

    /**
     * One display slot: the container that is shown or hidden as a whole, plus its main and sub
     * text views.
     */
    private static final class ItemViews {
        @NotNull
        private final RelativeLayout parentView;
        @NotNull
        private final TextView textView;
        @NotNull
        private final TextView textViewSub;

        public ItemViews(@NotNull RelativeLayout parentView, @NotNull TextView textView, @NotNull TextView textViewSub) {
            this.parentView = parentView;
            this.textView = textView;
            this.textViewSub = textViewSub;
        }

        @NotNull
        public final RelativeLayout getParentView() {
            return parentView;
        }

        @NotNull
        public final TextView getTextView() {
            return textView;
        }

        @NotNull
        public final TextView getTextViewSub() {
            return textViewSub;
        }
    }

    /**
     * Header holder, bound with group 0 of the message. It fills its four slots from the header
     * layout by the same rules as ContentHolder, but passes color_666666 for the main text where
     * ContentHolder passes color_333333.
     */
    private static final class SecondaryCallHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemOneLayout;
        private TextView itemOneValue;
        private TextView itemOneSubValue;

        private RelativeLayout itemTwoLayout;
        private TextView itemTwoValue;
        private TextView itemTwoSubValue;

        private RelativeLayout itemThreeLayout;
        private TextView itemThreeValue;
        private TextView itemThreeSubValue;

        private RelativeLayout itemFourLayout;
        private TextView itemFourValue;
        private TextView itemFourSubValue;

        private final ArrayList<ItemViews> rows;

        public SecondaryCallHolder(@NotNull View itemView) {
            super(itemView);

            this.itemOneLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemOne);
            this.itemOneValue = (TextView) itemView.findViewById(R.id.tvItemOne);
            this.itemOneSubValue = (TextView) itemView.findViewById(R.id.tvItemOneSub);

            this.itemTwoLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemTwo);
            this.itemTwoValue = (TextView) itemView.findViewById(R.id.tvItemTwo);
            this.itemTwoSubValue = (TextView) itemView.findViewById(R.id.tvItemTwoSub);

            this.itemThreeLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemThree);
            this.itemThreeValue = (TextView) itemView.findViewById(R.id.tvItemThree);
            this.itemThreeSubValue = (TextView) itemView.findViewById(R.id.tvItemThreeSub);

            this.itemFourLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemFour);
            this.itemFourValue = (TextView) itemView.findViewById(R.id.tvItemFour);
            this.itemFourSubValue = (TextView) itemView.findViewById(R.id.tvItemFourSub);

            // Slot order matches item order: items.get(0) fills slot one and items.get(3) fills
            // slot four.
            rows = CollectionsKt.arrayListOf(
                    new ItemViews(this.itemOneLayout, this.itemOneValue, this.itemOneSubValue),
                    new ItemViews(this.itemTwoLayout, this.itemTwoValue, this.itemTwoSubValue),
                    new ItemViews(this.itemThreeLayout, this.itemThreeValue, this.itemThreeSubValue),
                    new ItemViews(this.itemFourLayout, this.itemFourValue, this.itemFourSubValue)
            );
        }

        /**
         * Hides the view when text is null or empty, since TextUtils.isEmpty accepts null. It then
         * sets the text and passes the item's color string and a color resource to
         * ColorUtils.setTextColor.
         */
        private void bindText(@NotNull TextView view, String text, String color, int colorRes) {
            ViewExtensionsKt.setVisible(view, !(TextUtils.isEmpty(text)));
            view.setText(text);
            ColorUtils.setTextColor(view, color, colorRes);
        }

        public final void bindItems(@NotNull List<? extends ListItem> items) {
            Intrinsics.checkParameterIsNotNull(items, "items");

            // An empty group returns before any slot is touched, so slot visibility stays as the
            // last bind left it.
            if (items.isEmpty()) {
                return;
            }
            int index = 0;
            for (ItemViews row : rows) {
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                ItemViews it = row;
                // Only min(4, items.size()) slots are filled, and items past the fourth are not
                // shown. Example: 2 items fill slots one and two, while slots three and four are
                // hidden together with their text views.
                if (index < items.size()) {
                    bindText(it.getTextView(), items.get(index).value, items.get(index).color, R.color.color_666666);
                    bindText(it.getTextViewSub(), items.get(index).subvalue, items.get(index).subcolor, R.color.color_666666);
                    ViewExtensionsKt.setVisible(it.getParentView(), true);
                } else {
                    ViewExtensionsKt.setVisible(it.getParentView(), false);
                    ViewExtensionsKt.setVisible(it.getTextView(), false);
                    ViewExtensionsKt.setVisible(it.getTextViewSub(), false);
                }
                index++;
            }
        }
    }

    /**
     * Holder for every group after the first. It fills the same four slots as the header, plus an
     * anchor view whose visibility depends on whether this is the last content row.
     */
    private static final class ContentHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemOneLayout;
        private TextView itemOneValue;
        private TextView itemOneSubValue;

        private RelativeLayout itemTwoLayout;
        private TextView itemTwoValue;
        private TextView itemTwoSubValue;

        private RelativeLayout itemThreeLayout;
        private TextView itemThreeValue;
        private TextView itemThreeSubValue;

        private RelativeLayout itemFourLayout;
        private TextView itemFourValue;
        private TextView itemFourSubValue;

        private View anchor;

        private final ArrayList<ItemViews> rows;

        public ContentHolder(@NotNull View itemView) {
            super(itemView);

            this.itemOneLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemOne);
            this.itemOneValue = (TextView) itemView.findViewById(R.id.tvItemOne);
            this.itemOneSubValue = (TextView) itemView.findViewById(R.id.tvItemOneSub);

            this.itemTwoLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemTwo);
            this.itemTwoValue = (TextView) itemView.findViewById(R.id.tvItemTwo);
            this.itemTwoSubValue = (TextView) itemView.findViewById(R.id.tvItemTwoSub);

            this.itemThreeLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemThree);
            this.itemThreeValue = (TextView) itemView.findViewById(R.id.tvItemThree);
            this.itemThreeSubValue = (TextView) itemView.findViewById(R.id.tvItemThreeSub);

            this.itemFourLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemFour);
            this.itemFourValue = (TextView) itemView.findViewById(R.id.tvItemFour);
            this.itemFourSubValue = (TextView) itemView.findViewById(R.id.tvItemFourSub);

            this.anchor = itemView.findViewById(R.id.anchor);

            rows = CollectionsKt.arrayListOf(
                    new ItemViews(this.itemOneLayout, this.itemOneValue, this.itemOneSubValue),
                    new ItemViews(this.itemTwoLayout, this.itemTwoValue, this.itemTwoSubValue),
                    new ItemViews(this.itemThreeLayout, this.itemThreeValue, this.itemThreeSubValue),
                    new ItemViews(this.itemFourLayout, this.itemFourValue, this.itemFourSubValue)
            );
        }

        private void bindText(@NotNull TextView view, String text, String color, int colorRes) {
            ViewExtensionsKt.setVisible(view, !(TextUtils.isEmpty(text)));
            view.setText(text);
            ColorUtils.setTextColor(view, color, colorRes);
        }

        /**
         * isLast may be null, and null is treated as not last.
         */
        public final void bindItems(@NotNull List<? extends ListItem> items, @Nullable Boolean isLast) {
            Intrinsics.checkParameterIsNotNull(items, "items");

            if (items.isEmpty()) {
                return;
            }
            int index = 0;
            for (ItemViews row : rows) {
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                ItemViews it = row;
                if (index < items.size()) {
                    // Main text gets color_333333 and sub text color_666666 as the resource passed
                    // alongside the item's own color strings.
                    bindText(it.getTextView(), items.get(index).value, items.get(index).color, R.color.color_333333);
                    bindText(it.getTextViewSub(), items.get(index).subvalue, items.get(index).subcolor, R.color.color_666666);
                    ViewExtensionsKt.setVisible(it.getParentView(), true);
                } else {
                    ViewExtensionsKt.setVisible(it.getParentView(), false);
                    ViewExtensionsKt.setVisible(it.getTextView(), false);
                    ViewExtensionsKt.setVisible(it.getTextViewSub(), false);
                }
                index++;
            }

            // The anchor is hidden only on the last content row. Example: with 3 groups, position
            // 1 gets isLast false and shows its anchor, while position 2 gets isLast true and
            // hides it. An empty group returns early and skips this line too.
            ViewExtensionsKt.setVisible(anchor, isLast != null ? !isLast : true);
        }
    }

    /**
     * Footer holder, which shows no item data and only reacts to taps.
     */
    static final class PrimaryCallHolder extends RecyclerView.ViewHolder {
        public PrimaryCallHolder(@NotNull View itemView) {
            super(itemView);
        }

        public final void bind(@NotNull final ListMessage message) {
            Intrinsics.checkParameterIsNotNull(message, "message");
            // Each bind subscribes to clicks on the footer view. throttleFirst lets the first tap
            // through and drops any further taps during the next two seconds, so a quick double
            // tap opens one page.
            RxView.clicks(itemView)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public final void accept(@NotNull Object it) {
                            WebViewActivity.Launcher launcher = WebViewActivity.launcher;
                            Context context = itemView.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
                            // message is captured by bind, but the url is read when a tap arrives,
                            // not when bind runs.
                            String str = message.info.url;
                            // A null url throws here, and RxJava sends the throw to
                            // ErrorConsumer.INSTANCE, which logs it.
                            Intrinsics.checkExpressionValueIsNotNull(str, "message.info.url");
                            // Only the context and url come from the data; the remaining arguments
                            // are fixed values.
                            WebViewActivity.launcher.start(context, str, null, 0, null, false);
                        }
                    }, ErrorConsumer.INSTANCE);
        }
    }

    /**
     * Adapter for the nested list. It keeps the whole message for the footer and its own list of
     * the groups for the header and content positions.
     */
    private static final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final Companion Companion = new Companion(null);

        private final LayoutInflater inflater;

        /**
         * Null until updateMessage runs. The footer cannot be bound before then, because the item
         * count stays 0 while items is empty.
         */
        private ListMessage message;
        /**
         * Each entry is one group of ListItem values, and entry 0 feeds the header.
         */
        private final ArrayList<List<ListItem>> items;

        public ListAdapter(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>();
        }

        public final void updateMessage(@NotNull ListMessage message) {
            Intrinsics.checkParameterIsNotNull(message, "message");
            this.message = message;
            // Clearing first makes a repeat call replace the groups instead of appending to them.
            // info.list must not be null, because addAll throws a NullPointerException for a null
            // collection.
            items.clear();
            items.addAll(message.info.list);
            notifyDataSetChanged();
        }

        // 1 = header, 2 = content row, 3 = footer
        @Override
        public int getItemViewType(int position) {
            // Position 0 is tested first, so it is always the header. In a one-group list,
            // position 1 equals size and becomes the footer, so no content rows are shown.
            return position == 0 ? 1 : position == items.size() ? 3 : 2;
        }

        @Override
        public int getItemCount() {
            // The count is one more than the number of groups. For example, 3 groups give 4
            // positions: header at 0, content at 1 and 2, and the footer at 3. Group 0 feeds the
            // header, and the footer takes the extra slot. With no groups there is no header to
            // bind, so nothing is shown.
            return items.isEmpty() ? 0 : items.size() + 1;
        }

        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");

            // The view type from getItemViewType picks the layout: 1 gives the header, 3 the
            // footer, and any other value a content row.
            switch (viewType) {
                case 1:
                    return new SecondaryCallHolder(this.inflater.inflate(R.layout.fc_item_list_massage_header, parent, false));
                case 3:
                    return new PrimaryCallHolder(this.inflater.inflate(R.layout.fc_item_list_massage_footer, parent, false));
                default:
                    return new ContentHolder(this.inflater.inflate(R.layout.fc_item_list_massage_content, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");

            // Dispatch goes by holder class, which matches the view type created above. The header
            // and content rows index items by their own position, so the row at position p shows
            // group p, and the footer takes the whole message. A content row counts as last when
            // its position equals items.size() - 1, the position just before the footer.
            if (holder instanceof SecondaryCallHolder) {
                ((SecondaryCallHolder) holder).bindItems(items.get(position));
            } else if (holder instanceof PrimaryCallHolder) {
                ((PrimaryCallHolder) holder).bind(message);
            } else if (holder instanceof ContentHolder) {
                ((ContentHolder) holder).bindItems(items.get(position), position == items.size() - 1);
            }
        }

        /**
         * Has no members, and the marker constructor only forwards to the private one.
         */
        public static final class Companion {
            private Companion() {
            }

            public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }
    }

    /**
     * Has no members, and the marker constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
