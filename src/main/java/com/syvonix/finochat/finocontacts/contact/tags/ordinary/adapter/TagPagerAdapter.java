/*
 * Supplies the pages of a tag-type ViewPager: three titled TagsTypesFragment pages for TYPE_ALL,
 * TYPE_CUST and TYPE_SYSTEM. Each page pairs a constructor reference with an argument bundle built
 * once in the constructor. getItem calls the reference to get a new fragment and attaches that
 * page's bundle. getCount reads the SDK license feature together with the mode and permission
 * flag, and shows either the first two pages or all three.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesFragment;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.TuplesKt;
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

    @NotNull
    private final Context context;
    private final List<String> titles;
    private final int mode;
    private final boolean enabled;
    /**
     * Kept in the same order as titles, so page i gets title i.
     */
    private final List<Pair<KFunction<TagsTypesFragment>, Bundle>> pages;

    @Override
    @NotNull
    public Fragment getItem(int position) {
        // position indexes pages; only 0 to 2 exist.
        TagsTypesFragment fragment = (TagsTypesFragment) ((Function0) this.pages.get(position).getFirst()).invoke();
        // Calling getItem again for the same position hands the same stored bundle to the new
        // fragment.
        fragment.setArguments((Bundle) this.pages.get(position).getSecond());
        return (Fragment) fragment;
    }

    @Override
    public int getCount() {
        // The license feature is read on every call, so the count follows whatever the SDK reports
        // at that moment.
        IFinoLicenseService service = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(service, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
        FinoFeature feature = service.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
        // Shows all titles only when the permission flag is set and the feature is not swan or
        // mode is 1; every other case shows 2. For example, swan with mode 0 and permission true
        // gives 2, and non-swan with permission true gives 3.
        return !feature.isSwan() || this.mode == 1 ? (!this.enabled ? 2 :this.titles.size()) : 2;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // Reads titles directly, so a position above 2 throws IndexOutOfBoundsException.
        return (CharSequence) this.titles.get(position);
    }

    public TagPagerAdapter(@NotNull Context context, @NotNull FragmentManager fm, int pageCount, boolean permission) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        this.context = context;
        // Stored as mode and only ever compared with 1.
        this.mode = pageCount;
        this.enabled = permission;
        this.titles = CollectionsKt.listOf(new String[]{"全部", "自定义", "系统生成"});
        // All three argument bundles are created eagerly here, each carrying its type string and
        // the permission flag.
        this.pages = (List) CollectionsKt.listOf(new Pair[]{TuplesKt.to(new FragmentConstructorReference(),
                TagsTypesFragment.Companion.newInstance("TYPE_ALL", this.enabled)),
                TuplesKt.to(new FragmentConstructorReference(),
                TagsTypesFragment.Companion.newInstance("TYPE_CUST", this.enabled)),
                TuplesKt.to(new FragmentConstructorReference(),
                TagsTypesFragment.Companion.newInstance("TYPE_SYSTEM", this.enabled))});
    }

    // Reference to the TagsTypesFragment constructor, invoked to create each page.
    private static final class FragmentConstructorReference extends FunctionReference implements Function0 {

        FragmentConstructorReference() {
            // Arity 0 marks a function that takes no arguments.
            super(0);
        }

        @NotNull
        public final TagsTypesFragment createInstance() {
            return new TagsTypesFragment();
        }

        @Override
        public final String getName() {
            // The name and the signature describe the no-argument constructor to Kotlin
            // reflection.
            return "<init>";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(TagsTypesFragment.class);
        }

        @Override
        public final String getSignature() {
            return "<init>()V";
        }

        @Override
        public Object invoke() {
            // Each call builds a new fragment and never returns an earlier one.
            return createInstance();
        }
    }
}
