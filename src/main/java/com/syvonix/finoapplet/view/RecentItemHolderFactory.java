package com.syvonix.finoapplet.view;

import android.view.View;

import com.syvonix.finochat.modules.base.MultiTypeAdapter;

import d.g.b.j;
import d.g.b.l;
import d.g.b.y;
import d.j.d_2;

import org.jetbrains.annotations.NotNull;

/**
 * A one-argument function reference to the SimpleViewHolder constructor. The adapter calls it to
 * wrap each inflated item view.
 */
final class RecentItemHolderFactory extends j implements d.g.a.b_2 {
    public static final RecentItemHolderFactory INSTANCE = new RecentItemHolderFactory();

    RecentItemHolderFactory() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        return createHolder((View) obj);
    }

    @NotNull
    public final MultiTypeAdapter.SimpleViewHolder createHolder(@NotNull View p1) {
        l.b(p1, "p1");
        return new MultiTypeAdapter.SimpleViewHolder(p1);
    }

    /**
     * The name, owner and signature describe the referenced constructor for reflection, and they
     * must stay consistent with it.
     */
    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final d_2 getOwner() {
        return y.a(MultiTypeAdapter.SimpleViewHolder.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }
}
