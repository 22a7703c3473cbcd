/*
 * Shows a static screen introducing end-to-end encryption. onCreate inflates the layout, fetches
 * the toolbar through a lazily built id-to-view cache, and titles it with the fc_e2ee string.
 */
package com.syvonix.finochatmessage.detail.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochatmessage.R;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class RoomEncryptionIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.fc_activity_room_encryption_introduction);
        // Must follow setContentView, because the cache lookup falls back to findViewById on the
        // inflated layout.
        Toolbar toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
        this.initToolBar(toolbar, this.getString(R.string.fc_e2ee));
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A miss, including a null cached by an earlier failed lookup, runs a fresh findViewById
        // and stores the result under the id.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    private HashMap viewCache;
}
