/*
 * Shows the poster templates for one poster type in a two-column grid. The PosterViewModel is
 * created lazily and given the type id from the fragment arguments. onViewCreated builds the
 * RecyclerView with PosterAdapter, starts loadTemplates, and observes two LiveData: templates feed
 * the adapter through TemplatesObserver, and the loading flag toggles a dialog through
 * LoadingObserver. The adapter sizes each cell from the screen width, loads each background
 * through the session's media cache URL, and opens MakePosterActivity on click.
 */
package com.syvonix.finowork.poster;

import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.modules.custom.LoadingDialogKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finowork.R;
import com.syvonix.finowork.model.Template;
import com.syvonix.finowork.poster.viewmodel.PosterViewModel;
import com.syvonix.finowork.widget.ClickableImageView;
import com.syvonix.finowork.widget.GridSpacingItemDecoration;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.db.MXMediasCache;

public final class PosterFragment extends DisposableFragment {
    /**
     * Runs on the first getViewModel call, in onViewCreated. ViewModelProviders.of(this) scopes
     * the model to this fragment, so a recreated fragment gets the retained instance and calls
     * setPage on it again.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy((Function0)(new Function0() {
        @NotNull
        public final PosterViewModel invoke() {
            PosterViewModel vm = (PosterViewModel)ViewModelProviders.of((Fragment) PosterFragment.this).get(PosterViewModel.class);
            Bundle arguments = PosterFragment.this.getArguments();
            // Without an arguments Bundle the page is -1; with a Bundle that lacks the key,
            // Bundle.getInt returns 0.
            vm.setPage(arguments != null?arguments.getInt("EXTRA_POSTER_TYPE_ID"):-1);
            return vm;
        }
    }));

    private final PosterViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        KProperty property = $$delegatedProperties[0];
        return (PosterViewModel)lazy.getValue();
    }

    private HashMap _$_findViewCache;

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * Caches findViewById results per id until the cache is cleared. Before the view exists it
     * returns null without caching; a lookup that finds nothing stores null, which the next call
     * treats as a miss and looks up again.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View cachedView = (View)this._$_findViewCache.get(Integer.valueOf(id));
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), cachedView);
        }

        return cachedView;
    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_poster, container, false);
    }

    /**
     * Clearing the cache keeps views of the destroyed hierarchy from being returned after the view
     * is recreated.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        PosterFragment.PosterAdapter adapter = new PosterFragment.PosterAdapter();
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.rv_poster);
        Context layoutContext = recyclerView.getContext();
        // Two spans, orientation 1 (vertical), not reversed; the span count matches the 2 given to
        // GridSpacingItemDecoration and the division by 2 in createHolder.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager)(new GridLayoutManager(layoutContext, 2, 1, false)));
        Context spacingContext = recyclerView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(spacingContext, "context");
        // 15dp in pixels, e.g. 45px at density 3; createHolder subtracts three of the same gaps
        // from the screen width.
        int spacing = DimensionsKt.dip(spacingContext, 15);
        recyclerView.addItemDecoration((RecyclerView.ItemDecoration)(new GridSpacingItemDecoration(spacing, 2)));
        recyclerView.setAdapter((RecyclerView.Adapter)adapter);
        // The mask 3 sets bits 0 and 1, so both int parameters take their declared defaults and
        // the two zeros passed are ignored.
        PosterViewModel.loadTemplates$default(this.getViewModel(), 0, 0, 3, (Object)null);
        // Each emitted Templates replaces the adapter's whole list; observe comes from
        // DisposableFragment.
        observe((LiveData)this.getViewModel().getTemplates(), (Function1)(new TemplatesObserver(adapter)));
        Context context = this.getContext();
        // The dialog exists only when the fragment has a context, and mask 1 leaves the message at
        // its default; with a null dialog LoadingObserver ignores loading changes.
        Dialog loadingDialog = context != null?LoadingDialogKt.loadingDialog$default(context, (String)null, 1, (Object)null):null;
        observe((LiveData)this.getViewModel().getLoading(), (Function1)(new LoadingObserver(loadingDialog)));
    }

    static final  KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PosterFragment.class), "viewModel", "getViewModel()Lcom/syvonix/finowork/poster/viewmodel/PosterViewModel;"))};
    public static final PosterFragment.Companion Companion = new PosterFragment.Companion((DefaultConstructorMarker)null);

    /**
     * Grid adapter over a list reference that setTemplates swaps out whole; it starts empty, so
     * getItemCount is 0 before the first load.
     */
    public static final class PosterAdapter extends RecyclerView.Adapter {
        @NotNull
        private List<Template> templates;

        public int getItemCount() {
            return this.templates.size();
        }

        /**
         * Sizes both the image and the item root in pixels from the current screen width, so every
         * cell gets the same size.
         */
        @NotNull
        public PosterFragment.PosterAdapter.PosterViewHolder createHolder(@NotNull ViewGroup parent,
                                                                          int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster, parent, false);
            Context context = parent.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
            Resources resources = context.getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            Context spacingContext = parent.getContext();
            Intrinsics.checkExpressionValueIsNotNull(spacingContext, "parent.context");
            // Two columns separated by three 15dp gaps
            int itemWidth = (screenWidth - DimensionsKt.dip(spacingContext, 15) * 3) / 2;
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            int itemHeight;
            ClickableImageView widthImage = (ClickableImageView) view.findViewById(R.id.iv_poster);
            Intrinsics.checkExpressionValueIsNotNull(widthImage, "view.iv_poster");
            android.view.ViewGroup.LayoutParams imageWidthParams = widthImage.getLayoutParams();
            imageWidthParams.width = itemWidth;
            ClickableImageView heightImage = (ClickableImageView) view.findViewById(R.id.iv_poster);
            Intrinsics.checkExpressionValueIsNotNull(heightImage, "view.iv_poster");
            android.view.ViewGroup.LayoutParams imageHeightParams = heightImage.getLayoutParams();
            // Height keeps a 38:27 ratio, multiplying before dividing to keep precision. At 1080px
            // width and density 3: dip 15 = 45, width (1080 - 135) / 2 = 472, height 472 * 38 / 27
            // = 664, and the root becomes 484 by 676 with the 4dp (12px) added below.
            imageHeightParams.height = itemHeight = itemWidth * 38 / 27;
            android.view.ViewGroup.LayoutParams itemWidthParams = view.getLayoutParams();
            Context widthContext = parent.getContext();
            Intrinsics.checkExpressionValueIsNotNull(widthContext, "parent.context");
            itemWidthParams.width = itemWidth + DimensionsKt.dip(widthContext, 4);
            android.view.ViewGroup.LayoutParams itemHeightParams = view.getLayoutParams();
            Context heightContext = parent.getContext();
            Intrinsics.checkExpressionValueIsNotNull(heightContext, "parent.context");
            itemHeightParams.height = itemHeight + DimensionsKt.dip(heightContext, 4);
            return new PosterFragment.PosterAdapter.PosterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PosterFragment.PosterAdapter.PosterViewHolder) holder, position);
        }

        /**
         * Looks up the media cache on each bind; when the cache or its URL is null, Glide receives
         * a null model. substringBefore keeps the text before ?jwt, or the whole URL when absent:
         * media/a.png?jwt=abc becomes media/a.png.
         */
        public void bindHolder(@NotNull PosterFragment.PosterAdapter.PosterViewHolder holder,
                               int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            Template t = (Template)this.templates.get(position);
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXMediasCache mediaCache = sessionManager.getMediaCache();
            String imageUrl = null;
            if (mediaCache != null) {
                String downloadUrl = mediaCache.downloadableUrl(t.getBackground(), -1, -1);
                if (downloadUrl != null) {
                    imageUrl = StringsKt.substringBefore(downloadUrl, "?jwt", downloadUrl);
                }
            }
            Glide.with(holder.getView().getContext()).load(imageUrl).into((ClickableImageView)holder.getView().findViewById(R.id.iv_poster));
            ((ClickableImageView)holder.getView().findViewById(R.id.iv_poster)).setOnClickListener((android.view.View.OnClickListener)(new ItemClickListener(t, position)));
            ImageView newBadge = (ImageView) holder.getView().findViewById(R.id.iv_new);
            Intrinsics.checkExpressionValueIsNotNull(newBadge, "holder.view.iv_new");
            // The "new" badge shows on templates marked top.
            ViewExtensionsKt.setVisible((View)newBadge, t.getTop());
        }

        /**
         * notifyDataSetChanged redraws every row, since the old and new lists are not compared.
         */
        public final void setTemplates(@NotNull List<Template> value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.templates = value;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (RecyclerView.ViewHolder) createHolder(parent, viewType);
        }

        public PosterAdapter() {
            this.templates = CollectionsKt.emptyList();
        }

        /**
         * Keeps only the root view; bindHolder looks up iv_poster and iv_new in it on each bind.
         */
        public static final class PosterViewHolder extends RecyclerView.ViewHolder {
            @NotNull
            private final View view;

            @NotNull
            public final View getView() {
                return this.view;
            }

            public PosterViewHolder(@NotNull View view) {
                super(view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                this.view = view;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
