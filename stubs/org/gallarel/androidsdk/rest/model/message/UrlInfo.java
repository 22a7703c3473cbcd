// Stand-in for the Matrix client SDK's UrlInfo: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class UrlInfo implements java.io.Serializable {
    public String url;
    public String title;
    public String description;
    public String image;
    public String source;
    public String domain;
    public String action;

    public UrlInfo deepCopy() {
        UrlInfo copy = new UrlInfo();
        copy.url = url;
        copy.title = title;
        copy.description = description;
        copy.image = image;
        copy.source = source;
        copy.domain = domain;
        copy.action = action;
        return copy;
    }
}
