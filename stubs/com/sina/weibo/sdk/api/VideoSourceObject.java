// Stand-in for the Weibo SDK's VideoSourceObject: only the members this project calls.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
