// Stand-in for the Weibo SDK's TextObject: only the members this project calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
    public String actionUrl;
}
