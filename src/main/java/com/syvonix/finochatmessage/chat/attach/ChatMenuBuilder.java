/*
 * Builds the attachment menu for a chat room: a vertical layout holding a ViewPager of function
 * items above a circle page indicator. createMenuView sets up the views, then appends a refresh
 * action to the caller's onInvalidate list; each run of that action asks getMenuItems for a fresh
 * list and installs a new FuncPagerAdapter. The menu therefore reflects the license features, SDK
 * options and room state at the moment of each refresh. collectMenuItems builds the list in a
 * fixed order through MenuItemAdder and then appends plugin entries. Clicks block direct rooms
 * that fail the two-member check, notify the plugin manager for plugin items, and then pass the
 * item's FuncType to the caller's listener.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.widget.FuncItem;
import com.syvonix.finochat.widget.FuncPagerAdapter;
import com.syvonix.finochat.widget.FuncType;
import com.syvonix.finochatmessage.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

/**
 * Holds only static builder methods and keeps no state of its own; all shared state lives in the
 * views and lambdas created per call.
 */
public final class ChatMenuBuilder {
    /**
     * Returns the root layout and mutates onInvalidate by appending a refresh action that the
     * caller can invoke again later to rebuild the pager. itemClickListener receives only the
     * clicked item's FuncType, never the item itself.
     */
    @NotNull
    public static final View createMenuView(@NotNull final Context context, @NotNull final Room room, @NotNull final List<Function0<Unit>> onInvalidate, @NotNull final Function1<? super FuncType, Unit> itemClickListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(room, "room");
        Intrinsics.checkParameterIsNotNull(onInvalidate, "onInvalidate");
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        LinearLayout layout = new LinearLayout(context);
        ViewExtensionsKt.setPaddingAll(layout, DimensionsKt.dip(layout.getContext(), 10));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ViewPager viewPager = new ViewPager(context);
        // The pager height is fixed in density-independent pixels and converted to pixels for the
        // device, so 200 becomes 400 px at density 2. Items beyond one page are reached by paging.
        int height = DimensionsKt.dip(viewPager.getContext(), 200);
        viewPager.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        final CirclePageIndicator indicator = new CirclePageIndicator(context);
        // MarginLayoutParams is used so the indicator can take a 10 dp top margin that separates
        // it from the pager.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DimensionsKt.dip(indicator.getContext(), 10);
        indicator.setLayoutParams((ViewGroup.LayoutParams) lp);
        indicator.setCentered(true);
        indicator.setRadius((float) DimensionsKt.dip(indicator.getContext(), 4));
        // With zero stroke the dots are solid fills: the darker grey marks the current page and
        // the lighter grey marks the others.
        indicator.setStrokeWidth(0.0f);
        indicator.setFillColor(Color.parseColor("#8b8b8b"));
        indicator.setPageColor(Color.parseColor("#cdcdcd"));
        // The order of addView calls puts the pager above the indicator in the vertical layout.
        layout.addView(viewPager);
        layout.addView(indicator);

        // Rebuilds the pager contents; registered so callers can refresh the menu later
        class InvalidateAction extends Lambda<Unit> implements Function0<Unit> {
            /**
             * The arity passed to Lambda is 0, matching Function0; the class captures context,
             * room, viewPager, indicator and itemClickListener from the enclosing call.
             */
            InvalidateAction() {
                super(0);
            }

            /**
             * Rebuilds the item list on every call instead of caching it, so changes to options or
             * room state appear after the next invoke. The indicator is re-bound after setAdapter
             * so it tracks the new page count.
             */
            public final void refreshItems() {
                class ItemClickHandler extends Lambda<Unit> implements Function1<FuncItem, Unit> {
                    /**
                     * The arity is 1, matching Function1<FuncItem, Unit>.
                     */
                    ItemClickHandler() {
                        super(1);
                    }

                    public final void handleClick(@NotNull FuncItem funcItem) {
                        Intrinsics.checkParameterIsNotNull(funcItem, "funcItem");
                        // The current session is required; when there is none, throwNpe throws a
                        // NullPointerException and the click goes no further.
                        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                        if (session == null) {
                            Intrinsics.throwNpe();
                        }
                        // In a direct room that fails the two-member check, the click only shows a
                        // toast and stops, so neither the plugin listener nor itemClickListener
                        // runs. Group rooms skip this check entirely.
                        if (RoomSummaryUtils.isDirectRoomById(session.getDataHandler(), room.getRoomId()) && !RoomUtilsKt.isTwoMemberRoom(room)) {
                            ToastsKt.toast(context, R.string.fc_are_not_friends_can_not_send_message_tip);
                        } else {
                            if (funcItem.getType() == FuncType.PLUGIN) {
                                // LinkedHashMap keeps insertion order; the map stays empty outside
                                // direct rooms because friendId is the only key ever added.
                                Map params = new LinkedHashMap();
                                if (room.getState().is_direct) {
                                    params.put("friendId", RoomUtilsKt.getDirectUserId(room));
                                }
                                IPluginManager.MenuSelectListener menuSelectListener = ServiceLocator.getInstance().getPluginManager().getMenuSelectListener();
                                // The plugin listener is optional; when it is null, a plugin click
                                // still reaches itemClickListener below.
                                if (menuSelectListener != null) {
                                    menuSelectListener.onMenuSelect(context, new IPluginManager.MenuItem(funcItem.getItemId(), funcItem.getName(), funcItem.getIcon()), params);
                                }
                            }
                            // Runs for every type, including PLUGIN, and always after any plugin
                            // listener call.
                            itemClickListener.invoke(funcItem.getType());
                        }
                    }

                    /**
                     * Adapts the Function1 interface to handleClick so the adapter can call it as
                     * a plain function.
                     */
                    @Override
                    public Unit invoke(FuncItem funcItem) {
                        this.handleClick(funcItem);
                        return Unit.INSTANCE;
                    }
                }
                // A new adapter and a new click handler are created on each refresh rather than
                // updating the old adapter's data.
                viewPager.setAdapter(new FuncPagerAdapter(ChatMenuBuilder.getMenuItems(context, room), new ItemClickHandler()));
                indicator.setViewPager(viewPager);
            }

            /**
             * Adapts Function0 to refreshItems so callers can trigger a rebuild through the
             * onInvalidate list.
             */
            @Override
            public Unit invoke() {
                this.refreshItems();
                return Unit.INSTANCE;
            }
        }

        // The refresh action stays in the caller-owned list, so the caller controls how long the
        // pager can be rebuilt.
        onInvalidate.add(new InvalidateAction());
        onInvalidate.get(0).invoke();
        return (View) layout;
    }

    /**
     * Public entry point that delegates unchanged to the private builder.
     */
    public static final List<FuncItem> getMenuItems(Context context, Room room) {
        return collectMenuItems(context, room);
    }

    /**
     * Options and the license feature are fetched again before most checks rather than stored
     * once, so each condition reads the values current at that moment. The feature fetched first
     * is reused for the video, net disk, location, stock-plugin and extension-plugin checks. The
     * order of addItem calls here fixes the order of items across pager pages.
     */
    private static final List<FuncItem> collectMenuItems(Context context, Room room) {
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature = finoLicenseService.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        final ArrayList<FuncItem> items = new ArrayList<>();
        final MenuItemAdder menuItemAdder = MenuItemAdder.INSTANCE;
        IFinoLicenseService finoLicenseService2 = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService2, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature2 = finoLicenseService2.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature2, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        // Invite needs four things together: the Swan feature, the staff app type,
        // roomMenu.invite, and a customer-service room property whose type is dispatch.
        if (feature2.isSwan()) {
            FinoChatOption finoChatOption = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption, "ServiceFactory.getInstance().options");
            if (Intrinsics.areEqual(finoChatOption.getAppType(), AccountType.STAFF.getValue())) {
                FinoChatOption finoChatOption2 = ServiceLocator.getInstance().getOptions();
                Intrinsics.checkExpressionValueIsNotNull(finoChatOption2, "ServiceFactory.getInstance().options");
                if (finoChatOption2.roomMenu.invite) {
                    CustRoomProperty custRoomProperty = RoomTopicPropertyKt.roomTopicProperty(room).getCustService();
                    // A missing custService turns into null, and areEqual with dispatch is then
                    // false, so rooms without that property never get Invite.
                    if (Intrinsics.areEqual(custRoomProperty != null ? (Object) custRoomProperty.getType() : null, (Object) "dispatch")) {
                        menuItemAdder.addItem(items, FuncType.INVITE, R.drawable.input_add_invite, context.getString(R.string.invite));
                    }
                }
            }
        }
        FinoChatOption finoChatOption3 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption3, "ServiceFactory.getInstance().options");
        // For staff users in dispatch rooms, Request Evaluate and Quick Reply are always added.
        // Transfer Order depends on the order id, and Products Recommend depends on its option.
        // Invite, when present, comes before all of these.
        if (Intrinsics.areEqual(finoChatOption3.getAppType(), AccountType.STAFF.getValue())) {
            CustRoomProperty custRoomProperty2 = RoomTopicPropertyKt.roomTopicProperty(room).getCustService();
            if (Intrinsics.areEqual(custRoomProperty2 != null ? (Object) custRoomProperty2.getType() : null, (Object) "dispatch")) {
                menuItemAdder.addItem(items, FuncType.REQUEST_EVALUATE, R.drawable.input_add_evaluate, context.getString(R.string.reques_evaluate));
                CustRoomProperty custRoomProperty3 = RoomTopicPropertyKt.roomTopicProperty(room).getCustService();
                if (custRoomProperty3 != null) {
                    CharSequence charSequence = custRoomProperty3.getOrderId();
                    // An empty order id is treated like a missing one, so for example an order id
                    // of length 0 adds no Transfer Order item.
                    if (charSequence != null && charSequence.length() > 0) {
                        menuItemAdder.addItem(items, FuncType.TRANS_ORDER, R.drawable.input_add_delivery, context.getString(R.string.trans_order));
                    }
                }
                FinoChatOption finoChatOption4 = ServiceLocator.getInstance().getOptions();
                Intrinsics.checkExpressionValueIsNotNull(finoChatOption4, "ServiceFactory.getInstance().options");
                if (finoChatOption4.roomMenu.productsRecommend) {
                    menuItemAdder.addItem(items, FuncType.PRODUCTS_RECOMMEND, R.drawable.input_add_product, context.getString(R.string.products_recommend));
                }
                menuItemAdder.addItem(items, FuncType.QUICK_REPLY, R.drawable.input_add_reply, context.getString(R.string.quick_reply));
            }
        }
        // Album and Camera are added without any condition, so the returned list always has at
        // least these two items.
        menuItemAdder.addItem(items, FuncType.ALBUM, R.drawable.input_add_photo, context.getString(R.string.album));
        menuItemAdder.addItem(items, FuncType.CAMERA, R.drawable.input_add_camera, context.getString(R.string.take_picture));
        // Video capture needs both the license feature and the roomMenu option; either one being
        // off hides the item.
        if (feature.isVideoMessage()) {
            FinoChatOption finoChatOption5 = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption5, "ServiceFactory.getInstance().options");
            if (finoChatOption5.roomMenu.cameraVideo) {
                menuItemAdder.addItem(items, FuncType.CAMERA_VIDEO, R.drawable.sdk_expand_ic_video, context.getString(R.string.take_video));
            }
        }
        if (feature.isNetDisk()) {
            FinoChatOption finoChatOption6 = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption6, "ServiceFactory.getInstance().options");
            if (finoChatOption6.roomMenu.netDisk) {
                menuItemAdder.addItem(items, FuncType.NET_DISK, R.drawable.input_add_netdisc, context.getString(R.string.security_disk));
            }
        }
        FinoChatOption finoChatOption7 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption7, "ServiceFactory.getInstance().options");
        // Business Card depends only on the option, with no license check.
        if (finoChatOption7.roomMenu.businessCard) {
            menuItemAdder.addItem(items, FuncType.BUSINESS_CARD, R.drawable.input_add_contactcard, context.getString(R.string.business_card));
        }
        if (feature.isLocationMessage()) {
            FinoChatOption finoChatOption8 = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption8, "ServiceFactory.getInstance().options");
            if (finoChatOption8.roomMenu.location) {
                menuItemAdder.addItem(items, FuncType.LOCATION, R.drawable.input_add_position, context.getString(R.string.finosdkcommon_location));
            }
        }
        IFinoLicenseService finoLicenseService3 = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService3, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature3 = finoLicenseService3.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature3, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        // The applet check reads a freshly fetched feature object rather than the one fetched at
        // the start.
        if (feature3.isApplet()) {
            FinoChatOption finoChatOption9 = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption9, "ServiceFactory.getInstance().options");
            if (finoChatOption9.roomMenu.applet) {
                menuItemAdder.addItem(items, FuncType.APPLET, R.drawable.input_add_applet, context.getString(R.string.applet));
            }
        }
        FinoChatOption finoChatOption10 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption10, "ServiceFactory.getInstance().options");
        if (finoChatOption10.work.todo) {
            menuItemAdder.addItem(items, FuncType.TODO, R.drawable.input_add_todo, context.getString(R.string.todo));
        }
        FinoChatOption finoChatOption11 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption11, "ServiceFactory.getInstance().options");
        if (finoChatOption11.work.task) {
            // The label is a literal string rather than a string resource, so it does not change
            // with the app locale.
            menuItemAdder.addItem(items, FuncType.TASK, R.drawable.input_add_task, "新建任务");
        }
        FinoChatOption finoChatOption12 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption12, "ServiceFactory.getInstance().options");
        // Calls are offered when group video chat is on, or in direct rooms when private video chat is on
        boolean showCalls = finoChatOption12.chat.isVideoChatGroup;
        // Traced: with group video off, private video on and a direct room, showCalls becomes
        // true; in a group room with the same options it stays false.
        if (!showCalls) {
            FinoChatOption finoChatOption13 = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption13, "ServiceFactory.getInstance().options");
            showCalls = finoChatOption13.chat.isVideoChatPrivate && room.getState().is_direct;
        }
        if (showCalls) {
            // Voice and video call entries are always added together, in that order.
            menuItemAdder.addItem(items, FuncType.VOICE_CALL, R.drawable.input_add_voicecalls, context.getString(R.string.fc_voice_call_chat2));
            menuItemAdder.addItem(items, FuncType.VIDEO_CALL, R.drawable.input_add_videocalls, context.getString(R.string.fc_video_call_chat2));
        }
        FinoChatOption finoChatOption14 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption14, "ServiceFactory.getInstance().options");
        if (finoChatOption14.roomMenu.file) {
            menuItemAdder.addItem(items, FuncType.FILE, R.drawable.input_add_files, context.getString(R.string.file));
        }
        // Stock needs the keyboard stock plugin feature and the stock option, and is shown only
        // when the Swan feature is off; Invite requires the opposite Swan setting.
        if (feature.isKeyboardStockPlugin()) {
            IFinoLicenseService finoLicenseService4 = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            Intrinsics.checkExpressionValueIsNotNull(finoLicenseService4, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
            FinoFeature feature4 = finoLicenseService4.getFeature();
            Intrinsics.checkExpressionValueIsNotNull(feature4, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
            if (!feature4.isSwan()) {
                FinoChatOption finoChatOption15 = ServiceLocator.getInstance().getOptions();
                Intrinsics.checkExpressionValueIsNotNull(finoChatOption15, "ServiceFactory.getInstance().options");
                if (finoChatOption15.roomMenu.stock) {
                    menuItemAdder.addItem(items, FuncType.STOCK, R.drawable.input_add_stock, context.getString(R.string.stock));
                }
            }
        }
        FinoChatOption finoChatOption16 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption16, "ServiceFactory.getInstance().options");
        if (finoChatOption16.roomMenu.leaveMessage) {
            FinoChatOption finoChatOption17 = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(finoChatOption17, "ServiceFactory.getInstance().options");
            // Leave Message needs the option, the retail app type and a room whose Swan bot type
            // is smart; all three must hold.
            if (Intrinsics.areEqual(finoChatOption17.getAppType(), AccountType.RETAIL.getValue())
                    && Intrinsics.areEqual((Object) RoomTopicPropertyKt.roomTopicProperty(room).getSwanBotType(), (Object) "smart")) {
                menuItemAdder.addItem(items, FuncType.LEAVE_MSG, R.drawable.input_add_message, context.getString(R.string.leave_message));
            }
        }
        FinoChatOption finoChatOption18 = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoChatOption18, "ServiceFactory.getInstance().options");
        if (finoChatOption18.roomMenu.portfolio) {
            // The label is a literal string and the icon is a selector drawable, unlike the other
            // built-in items.
            menuItemAdder.addItem(items, FuncType.PORTFOLIO, R.drawable.selector_stock, "投资组合");
        }
        // Plugin entries are appended after every built-in item, in the order the plugin manager
        // returns them, and carry the plugin's id as their item id.
        if (feature.isExtensionPlugins()) {
            IPluginManager pluginManager = ServiceLocator.getInstance().getPluginManager();
            Intrinsics.checkExpressionValueIsNotNull(pluginManager, "ServiceFactory.getInstance().pluginManager");
            for (IPluginManager.MenuItem menuItem : pluginManager.getMenuItems()) {
                // Plugins of type 1 are only shown in direct rooms
                boolean visible = room.getState().is_direct || menuItem.type != 1;
                // Traced: a type 1 plugin in a group room is skipped, while a type 2 plugin in the
                // same room is added.
                if (visible) {
                    items.add(new FuncItem(FuncType.PLUGIN, menuItem.iconRes, menuItem.name, menuItem.id));
                }
            }
        }
        return items;
    }
}
