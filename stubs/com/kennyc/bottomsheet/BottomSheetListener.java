// Stand-in for BottomSheet's BottomSheetListener: told when the sheet shows, when a row is chosen
// and when the sheet goes away (with the reason).
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    /** Dismissed by the user (back, outside touch) or by dismiss(). */
    int DISMISS_EVENT_MANUAL = -1;
    /** Dismissed because a row was chosen. */
    int DISMISS_EVENT_ITEM_SELECTED = -2;

    void onSheetShown(BottomSheet bottomSheet, Object object);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object);

    void onSheetDismissed(BottomSheet bottomSheet, Object object, int dismissEvent);
}
