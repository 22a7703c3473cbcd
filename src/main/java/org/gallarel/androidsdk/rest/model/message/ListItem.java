/*
 * One cell of a list card: a value and a sub-value, each with a color. deepCopy duplicates all
 * four string fields.
 */
package org.gallarel.androidsdk.rest.model.message;

public class ListItem {

    public String color;
    public String subcolor;
    public String subvalue;
    public String value;

    public ListItem deepCopy() {
        ListItem vListItem = new ListItem();
        vListItem.color = color;
        vListItem.subcolor = subcolor;
        vListItem.subvalue = subvalue;
        vListItem.value = value;
        return vListItem;
    }
}
