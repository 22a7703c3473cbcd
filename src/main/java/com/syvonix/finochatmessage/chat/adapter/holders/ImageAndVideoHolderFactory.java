/*
 * Maps image and video list models to view types, then builds and binds the matching holders. The
 * constructor registers one HolderRegistration per view type, pairing a layout with a function
 * that wraps an inflated view in a holder. getItemViewType gives 0 to date models and 1 to every
 * other model. createViewHolder looks up the registration for a type, inflates its layout and
 * calls its creator. bindViewHolder hands the model to the holder's own bind. The view-type
 * numbers in getItemViewType must match those registered in the constructor.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageAndVideoHolderFactory {

    public static final Companion Companion = new Companion(null);
    @NotNull
    private final Context context;
    /**
     * Registrations keyed by view type. Only the constructor fills them, since registerHolder is
     * private.
     */
    private final SparseArray<HolderRegistration> holderRegistrations;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds what createHolder needs for one view type: the creator function and the layout
     * resource it inflates.
     */
    public final class HolderRegistration {
        @NotNull
        private final Function1<View, ImageAndVideoViewHolder> creator;
        private final int layoutRes;

        public HolderRegistration(@NotNull Function1<? super View, ? extends ImageAndVideoViewHolder> creator,
                                  int layoutRes) {
            Intrinsics.checkParameterIsNotNull(creator, "constructor");
            // Narrowing the wildcard type is sound for calls, since the creator accepts any View
            // and returns an ImageAndVideoViewHolder subtype.
            this.creator = (Function1<View, ImageAndVideoViewHolder>) creator;
            this.layoutRes = layoutRes;
        }

        @NotNull
        public final Function1<View, ImageAndVideoViewHolder> getCreator() {
            return this.creator;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }
    }

    public final int getItemViewType(@NotNull BaseImageAndVideoModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");

        String type = model.getType();
        // Returns 0 only when the type's hash matches the constant checked first and the type
        // equals "date". Every other type maps to 1, and a null type throws on hashCode.
        return type.hashCode() != 3076014 || !type.equals("date")
                ? 1
                : 0; // 日期
    }

    private ImageAndVideoViewHolder createHolder(ViewGroup parent, HolderRegistration constructor) {
        // Inflates with attachToRoot false, so the returned view is not yet added to parent;
        // parent only supplies layout parameters.
        View view = LayoutInflater.from(this.context).inflate(constructor.getLayoutRes(), parent, false);
        Function1<View, ImageAndVideoViewHolder> creator = constructor.getCreator();
        Intrinsics.checkExpressionValueIsNotNull(view, "v");
        return creator.invoke(view);
    }

    @NotNull
    public final ImageAndVideoViewHolder createViewHolder(@Nullable ViewGroup parent, int viewType) {
        HolderRegistration holderRegistration = this.holderRegistrations.get(viewType);

        if (holderRegistration == null) {
            // An unregistered view type fails here with a NullPointerException instead of
            // returning a holder.
            throw new NullPointerException("Must add ViewHolder by registerHolder().");
        } else {
            return this.createHolder(parent, holderRegistration);
        }
    }

    private void registerHolder(int type, Function1<? super View, ? extends ImageAndVideoViewHolder> constructor, int layoutRes) {
        this.holderRegistrations.put(type, new HolderRegistration(constructor, layoutRes));
    }

    public final void bindViewHolder(@NotNull ImageAndVideoViewHolder holder, @NotNull BaseImageAndVideoModel model,
                                     @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(model, "model");

        holder.bind(model, listener);
    }

    public ImageAndVideoHolderFactory(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.holderRegistrations = new SparseArray();
        this.registerHolder(0, ImageDateHolderConstructor.INSTANCE, R.layout.fc_item_image_and_video_date);
        this.registerHolder(1, MediaHolderConstructor.INSTANCE, R.layout.fc_item_image_and_video_media);
    }
}
