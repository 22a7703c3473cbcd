package com.syvonix.finoapplet.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.viewmodel.AppletViewModel;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder;
import com.syvonix.finochat.util.ViewExtensionsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

/**
 * The user's own applets (the favourites kept on the store), one a row, fetched again each time the
 * screen resumes. A tap opens the applet; a long press offers to take it off the list.
 */
@Route(path = "/finoapplet/myAppletActivity")
public final class MyAppletActivity extends BaseActivity {
    private AppletViewModel viewModel;
    private MultiTypeAdapter<Applet> adapter;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fino_applet_activity_applet_list);
        initToolBar(R.id.applet_toolbar, R.string.fino_applet_my_favourite);

        RecyclerView list = (RecyclerView) findViewById(R.id.rvApplets);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter<>();
        // The row is bound as the other vertical lists bind it; 40 leaves the payload binder and the
        // type check at their defaults.
        MultiTypeAdapter.registerType$default(adapter, R.layout.fino_applet_item_applet_in_vertical_list,
                FavouriteHolderFactory.INSTANCE, new Function3<SimpleViewHolder, Applet, Integer, Unit>() {
                    @Override
                    public Unit invoke(SimpleViewHolder holder, final Applet applet, Integer position) {
                        VerticalItemBinder.INSTANCE.bind(holder, applet, position);
                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                confirmRemoval(applet);
                                return true;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                }, null, new FavouriteAppletStarter(list), null, 40, null);
        list.setAdapter(adapter);

        viewModel = ViewModelProviders.of(this).get(AppletViewModel.class);
        viewModel.getMyApplets().observe(this, new Observer<List<Applet>>() {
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
        viewModel.loadMyApplets();
    }

    private void confirmRemoval(final Applet applet) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.fino_applet_remove_my_applet, applet.getName()))
                .setPositiveButton(getString(R.string.fino_applet_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.removeAppletAndRefreshMy(applet.getId());
                    }
                })
                .setNegativeButton(getString(R.string.fin_applet_cancel), null)
                .show();
    }
}
