// Stand-in for Matisse's SelectionSpec: the settings of the current pick, shared by its screens.
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public int themeId;
    public int orientation;
    public boolean countable;
    public int maxSelectable;
    /** Caps per media type (0: no own cap), set by maxSelectablePerMediaType. */
    public int maxImageSelectable;
    public int maxVideoSelectable;
    public List<Filter> filters;
    public int gridExpectedSize;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean hasInited;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public boolean originalable;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    /** The shared spec, back at its defaults. */
    public static SelectionSpec getCleanInstance() {
        INSTANCE.reset();
        return INSTANCE;
    }

    private void reset() {
        mimeTypeSet = MimeType.ofImage();
        themeId = 0;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        countable = false;
        maxSelectable = 1;
        maxImageSelectable = 0;
        maxVideoSelectable = 0;
        filters = new ArrayList<>();
        gridExpectedSize = 0;
        thumbnailScale = 0.5f;
        imageEngine = null;
        capture = false;
        captureStrategy = null;
        originalable = false;
        hasInited = true;
    }

    public boolean singleSelectionModeEnabled() {
        return !countable && maxSelectable == 1;
    }
}
