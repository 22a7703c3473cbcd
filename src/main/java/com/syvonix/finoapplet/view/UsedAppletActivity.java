package com.syvonix.finoapplet.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.viewmodel.AppletViewModel;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.util.ViewExtensionsKt;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The applets the user has used (the ones kept on the device), one a row, read again each time the
 * screen resumes. A tap opens the applet.
 */
@Route(path = "/finoapplet/usedAppletActivity")
public final class UsedAppletActivity extends BaseActivity {
    private AppletViewModel viewModel;
    private MultiTypeAdapter<Applet> adapter;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fino_applet_activity_applet_list);
        initToolBar(R.id.applet_toolbar, R.string.fino_applet_recently_used);

        RecyclerView list = (RecyclerView) findViewById(R.id.rvApplets);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter<>();
        MultiTypeAdapter.registerType$default(adapter, R.layout.fino_applet_item_applet_in_vertical_list,
                RecentHolderFactory.INSTANCE, VerticalItemBinder.INSTANCE, null, new RecentAppletStarter(list), null, 40, null);
        list.setAdapter(adapter);

        viewModel = ViewModelProviders.of(this).get(AppletViewModel.class);
        viewModel.getUsedApplets().observe(this, new Observer<List<Applet>>() {
            @Override
            public void onChanged(List<Applet> applets) {
                adapter.setItems(applets);
                ViewExtensionsKt.setVisible(findViewById(R.id.tvEmpty), applets.isEmpty());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.loadUsedApplets();
    }
}
