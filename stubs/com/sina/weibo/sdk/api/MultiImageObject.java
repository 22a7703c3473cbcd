// Stand-in for the Weibo SDK's MultiImageObject: only the members this project calls.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
