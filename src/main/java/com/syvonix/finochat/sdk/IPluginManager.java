/*
 * Lets a host app add extension menu items to the room, mine and contacts screens. Each
 * registration pairs a list of MenuItem with one MenuSelectListener, which gets the Context, the
 * chosen item and a data map. Getters expose the lists and listeners back, and the contacts group
 * order is set as one string and read as a list of names.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;
import java.util.Map;

public interface IPluginManager extends IProvider {
    class MenuItem {

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public static final int MENU_TYPE_DEFAULT = 0;
        /**
         * type takes one of these two values; the field initializer and the three-argument
         * constructor both give 0.
         */
        public static final int MENU_TYPE_SINGLE_CHAT = 1;

        /**
         * Predefined ids 100 to 102; an added item that reuses one cannot be told apart from it by
         * id.
         */
        public static final int FILE_SPACE_DEFAULT_ID = 100;
        public static final int WALLET_ID = 101;
        public static final int AUTH_BIND = 102;

        public int type = MENU_TYPE_DEFAULT;
        public String name;
        public int iconRes;
        public int id;

        public MenuItem(int id, String name, int iconRes) {
            // Delegates with MENU_TYPE_DEFAULT, so new MenuItem(5, name, icon) ends up with type
            // 0.
            this(id,name,iconRes,MENU_TYPE_DEFAULT);
        }

        public MenuItem(int id, String name, int iconRes, int type) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    public static interface MenuSelectListener {
        void onMenuSelect(Context context, MenuItem menu, Map<String, ?> data);
    }

    /**
     * 注册会话菜单，并同时提供菜单点击回调以及待注册的菜单列表
     */
    void registerRoomExtMenu(List<? extends MenuItem> menus, MenuSelectListener listener);

    /**
     * 注册我的页面点击事件，并提供待注册的页面元素列表
     */
    void registerMineExtMenu(List<? extends MenuItem> menus, MenuSelectListener listener);

    void registerContactsExtMenu(List<? extends MenuItem> menus, MenuSelectListener listener);

    List<MenuItem> getMenuItems();
    List<MenuItem> getMenuContactsItems();
    List<MenuItem> getMenuMineItems();
    void clearMineExtMenu();

    MenuSelectListener getMenuSelectListener();
    MenuSelectListener getMenuMineSelectListener();
    MenuSelectListener getMenuContactsSelectListener();

    static final String GROUP_FIX = "GroupFix";
    static final String GROUP_DYNAMIC = "GroupDynamic";
    static final String GROUP_CONTACT = "GroupContact";
    static final String GROUP_INJECT = "GroupInject";

    List<String> getContactsGroupOrder();
    /**
     * Takes a single string while getContactsGroupOrder returns a list; how the string becomes the
     * list is left to the implementation.
     */
    void setContactsGroupOrder(String order);



}
