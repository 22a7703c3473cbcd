/*
 * Supplies a ViewPager with tag list tabs, each one an AdvancedTagsFragment. The constructor pairs
 * each of three titles, by index, with a factory and an argument Bundle made by
 * AdvancedTagsFragment.Companion.newInstance from a type key and the licensed flag. getItem
 * invokes the factory for a position and attaches that position's Bundle, so the three identical
 * factories differ only in the arguments they receive. getCount checks the SDK license feature on
 * each call and may expose only the first two tabs, though titles and tabs always hold three
 * entries.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedTagsFragment;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagPagerAdapter extends FragmentPagerAdapter {
    /**
     * Order must match tabs: index i titles the fragment built from tabs[i].
     */
    private final List<String> titles;
    /**
     * Each Bundle is built once in the constructor, and the same instance is set on every fragment
     * getItem creates for that position.
     */
    private final List<Pair<KFunction<AdvancedTagsFragment>, Bundle>> tabs;
    @NotNull
    private final Context context;
    private final boolean licensed;
    private final int type;

    @Override
    @NotNull
    public Fragment getItem(int position) {
        // The stored factory objects implement Function0, so this cast lets them be invoked
        // directly, giving a new fragment on every call.
        Function0 factory = (Function0)((Pair)this.tabs.get(position)).getFirst();
        AdvancedTagsFragment fragment = ((AdvancedTagsFragment)factory.invoke());
        // Arguments are attached before the fragment is returned to the pager.
        fragment.setArguments((Bundle)((Pair)this.tabs.get(position)).getSecond());
        return (Fragment)fragment;
    }

    @Override
    public int getCount() {
        IFinoLicenseService service = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(service, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature = service.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        // Parsed as (isSwan && type != 1) || !licensed. Unlicensed gives 2; licensed with isSwan
        // true and type 0 gives 2; licensed with isSwan true and type 1 gives 3; licensed with
        // isSwan false gives 3. With 2, the third tab, built with TYPE_SYSTEM, is never shown.
        return feature.isSwan() && this.type != 1 || !this.licensed ? 2 : this.titles.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // Reads the three-element list directly, so every position from 0 to getCount() - 1 is in
        // range.
        return (CharSequence)this.titles.get(position);
    }

    public TagPagerAdapter(@NotNull Context context, @NotNull FragmentManager fm, int type, boolean licensed) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        this.context = context;
        this.type = type;
        this.licensed = licensed;
        this.titles = CollectionsKt.listOf(new String[]{"全部", "自定义", "系统生成"});
        // licensed has already been assigned above, so each Bundle receives the flag passed in
        // rather than a default false.
        this.tabs = (List) CollectionsKt.listOf(new Pair[]{TuplesKt.to(TagPagerAdapter.TypeAllFactory.INSTANCE, AdvancedTagsFragment.Companion.newInstance("TYPE_ALL", this.licensed)), TuplesKt.to(TagPagerAdapter.TypeCustFactory.INSTANCE, AdvancedTagsFragment.Companion.newInstance("TYPE_CUST", this.licensed)), TuplesKt.to(TagPagerAdapter.TypeSystemFactory.INSTANCE, AdvancedTagsFragment.Companion.newInstance("TYPE_SYSTEM", this.licensed))});
    }

    /**
     * Function reference to AdvancedTagsFragment's no-argument constructor, and invoke returns a
     * new fragment on each call. getName, getOwner and getSignature describe that constructor for
     * Kotlin reflection.
     */
    private static final class TypeAllFactory extends FunctionReference implements Function0 {
        public static final TagPagerAdapter.TypeAllFactory INSTANCE = new TagPagerAdapter.TypeAllFactory();

        @NotNull
        public final AdvancedTagsFragment create() {
            return new AdvancedTagsFragment();
        }

        @Override
        public final String getName() {
            return "<init>";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(AdvancedTagsFragment.class);
        }

        @Override
        public final String getSignature() {
            return "<init>()V";
        }

        TypeAllFactory() {
            // Arity zero, matching Function0.
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }
    }

    /**
     * Behaves like TypeAllFactory; the fragments it creates differ only by the TYPE_CUST Bundle
     * paired with it in tabs.
     */
    private static final class TypeCustFactory extends FunctionReference implements Function0 {
        public static final TagPagerAdapter.TypeCustFactory INSTANCE = new TagPagerAdapter.TypeCustFactory();

        @NotNull
        public final AdvancedTagsFragment create() {
            return new AdvancedTagsFragment();
        }

        @Override
        public final String getName() {
            return "<init>";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(AdvancedTagsFragment.class);
        }

        @Override
        public final String getSignature() {
            return "<init>()V";
        }

        TypeCustFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }
    }

    /**
     * Behaves like TypeAllFactory; it backs the third tab, whose fragments get the TYPE_SYSTEM
     * Bundle.
     */
    private static final class TypeSystemFactory extends FunctionReference implements Function0 {
        public static final TagPagerAdapter.TypeSystemFactory INSTANCE = new TagPagerAdapter.TypeSystemFactory();

        @NotNull
        public final AdvancedTagsFragment create() {
            return new AdvancedTagsFragment();
        }

        @Override
        public final String getName() {
            return "<init>";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(AdvancedTagsFragment.class);
        }

        @Override
        public final String getSignature() {
            return "<init>()V";
        }

        TypeSystemFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }
    }
}
