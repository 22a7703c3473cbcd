/*
 * Concrete widget: a title and a params object, plus six constants naming widget kinds; the nested
 * params class gathers title, date, key/value items, action, href, color, icon and id.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import java.util.List;

public class Widget extends BaseWidget {
    //组件类型
    public static final String HEADER = "header";
    public static final String FOOTER = "footer";
    public static final String ITEM = "item";
    public static final String KVList = "kvlist";
    public static final String LINE = "line";
    public static final String HYPERTEXT = "hypertext";
    public String title;
    public WidgetParams params;

    /**
     * Static, so no enclosing Widget instance is needed to create it.
     */
    public static class WidgetParams {
        public String title;

        public String date;

        public List<KVItem> items;

        public String action;
        public String href;
        public String color;
        public String icon;
        public String id;
    }
}
