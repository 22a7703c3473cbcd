/*
 * Builds RecyclerView row holders for conversation models from a registry keyed by integer view
 * type. Callers register a three-argument creator and a layout resource for each non-negative
 * type. getViewType maps a model to its key. createViewHolder inflates the registered layout and
 * passes the view, context and session to the creator, and bindViewHolder hands the model to the
 * holder. A key with no registration falls back to a RoomItemViewHolder over the summary layout.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.roomlist.BaseViewHolder;
import com.syvonix.finochat.conversation.roomlist.RoomItemViewHolder;
import com.syvonix.finochat.conversation.model.ConversationItemModel;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class ViewHolderFactory {
    private final Context context;
    private final MXSession session;
    /**
     * Int-keyed map from view type to creator and layout; registering the same key again replaces
     * the earlier entry.
     */
    private final SparseArray<ViewType> viewTypes;
    /**
     * Built once from the constructor's context and reused for every inflation.
     */
    private final LayoutInflater inflater;
    public static final ViewHolderFactory.Companion Companion = new ViewHolderFactory.Companion();

    @NotNull
    private final BaseViewHolder inflateViewHolder(ViewGroup parent, ViewHolderFactory.ViewType type) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's root get layout params suited to that parent.
        View view = this.inflater.inflate(type.getLayoutRes(), parent, false);
        Function3<View, Context, MXSession, BaseViewHolder> creator = type.getCreator();
        return creator.invoke(view, this.context, this.session);
    }

    private final ViewHolderFactory.ViewType defaultViewType() {
        // Built on each call rather than stored, so the fallback never enters viewTypes.
        Function3 creator = (Function3)SummaryViewHolderCtor.INSTANCE;
        return new ViewHolderFactory.ViewType(creator, R.layout.fc_item_summary);
    }

    public final int getViewType(@NotNull ConversationItemModel model) {
        int viewType;
        // Model types 1, 2 and 3 keep their value and every other type becomes 0; a model of type
        // 7, for example, gets view type 0.
        switch(model.getType()) {
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 3;
                break;
            default:
                viewType = 0;
        }

        return viewType;
    }

    @NotNull
    public final BaseViewHolder createViewHolder(@NotNull ViewGroup parent, int viewType) {
        // SparseArray.get returns null for an unregistered key, such as 0 when nothing was
        // registered under it, and that selects the default.
        ViewHolderFactory.ViewType type = this.viewTypes.get(viewType);
        if (type == null) {
            type = this.defaultViewType();
        }

        return this.inflateViewHolder(parent, type);
    }

    @NotNull
    public final ViewHolderFactory registerViewType(int contentType,
            @NotNull Function3<? super View, ? super Context, ? super MXSession, ? extends BaseViewHolder> holder,
            int itemLayoutId) {
        // Negative keys are refused with IllegalArgumentException; returning this lets
        // registrations be chained.
        if (contentType >= 0) {
            this.viewTypes.put(contentType, new ViewHolderFactory.ViewType(holder, itemLayoutId));
            return this;
        } else {
            throw new IllegalArgumentException("Illegal content type!");
        }
    }

    public final void bindViewHolder(@NotNull BaseViewHolder holder, @NotNull ConversationItemModel model) {
        holder.bind(model);
    }

    public ViewHolderFactory(@NotNull Context context, @NotNull MXSession session) {
        this.context = context;
        this.session = session;
        this.viewTypes = new SparseArray<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    // Constructor reference to RoomItemViewHolder, used for the default view type
    static final class SummaryViewHolderCtor extends FunctionReference implements Function3 {
        /**
         * Shared stateless instance, so building the default type allocates no new function
         * object.
         */
        public static final ViewHolderFactory.SummaryViewHolderCtor INSTANCE = new ViewHolderFactory.SummaryViewHolderCtor();

        @NotNull
        public final RoomItemViewHolder create(@NotNull View view, @NotNull Context context, @NotNull MXSession session) {
            return new RoomItemViewHolder(view, context, session);
        }

        @Override
        public Object invoke(Object view, Object context, Object session) {
            // Casts the untyped arguments; inflateViewHolder passes a View, Context and MXSession
            // in that order.
            return create((View) view, (Context) context, (MXSession) session);
        }

        @Override
        public final String getName() {
            // The name, owner and JVM signature describe the RoomItemViewHolder constructor to
            // Kotlin reflection on this reference.
            return "<init>";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(RoomItemViewHolder.class);
        }

        @Override
        public final String getSignature() {
            return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/gallarel/androidsdk/MXSession;)V";
        }

        SummaryViewHolderCtor() {
            // Declares an arity of three, matching Function3.
            super(3);
        }
    }

    public final class ViewType {
        @NotNull
        private final Function3<View, Context, MXSession, BaseViewHolder> creator;
        private final int layoutRes;

        @NotNull
        public final Function3<View, Context, MXSession, BaseViewHolder> getCreator() {
            return this.creator;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }

        public ViewType(@NotNull Function3<? super View, ? super Context, ? super MXSession, ? extends BaseViewHolder> constructor, int layoutRes) {
            // Unchecked cast from the wildcard type so the creator can be called with exact View,
            // Context and MXSession arguments; because generics are erased, a function that
            // accepts supertypes runs unchanged.
            this.creator = (Function3<View, Context, MXSession, BaseViewHolder>)constructor;
            this.layoutRes = layoutRes;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
