/*
 * Base type for the layout classes, holding the type, title and display settings they share; the
 * LAYOUT_ constants give six type names.
 */
package com.syvonix.finochatmessage.model.convo.models;

public class ConvoLayout {
    public static final String LAYOUT_SIMPLE = "simple";
    public static final String LAYOUT_TABLE = "table";
    public static final String LAYOUT_LINEAR = "linear";
    public static final String LAYOUT_GRID = "grid";
    public static final String LAYOUT_COMPOSITE = "composite";
    public static final String LAYOUT_ASSIST = "assist";

    public String type;
    public String title;
    public LayoutDisplay display;
}
