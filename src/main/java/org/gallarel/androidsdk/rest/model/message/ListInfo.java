/*
 * Card data holding a link, an image, a title and a grid of ListItem rows.
 */
package org.gallarel.androidsdk.rest.model.message;

import java.util.List;

public class ListInfo {

    public String url;
    public String image;
    public List<List<ListItem>> list;
    public String title;

    public ListInfo deepCopy() {
        ListInfo vListInfo = new ListInfo();
        vListInfo.url = url;
        vListInfo.image = image;
        // The nested row lists are shared with the original rather than copied.
        vListInfo.list = list;
        vListInfo.title = title;
        return vListInfo;
    }
}
