// Stand-in for Matisse's CaptureStrategy: only the members this project calls. Where a capture taken
// in the picker is stored: public or private storage and the FileProvider authority for its URI.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
