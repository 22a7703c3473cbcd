/*
 * Shows a category header row: bind writes the category's name into the tvName text view and
 * ignores any model that is not a CategoryModel.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.model.CategoryModel;
import com.syvonix.finochat.conversation.model.ConversationItemModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class CategoryViewHolder extends BaseViewHolder {
    public CategoryViewHolder(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        super(itemView, context, session);
        Intrinsics.checkParameterIsNotNull(itemView,  "itemView");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");
    }

    @Override
    public void bind(@NotNull ConversationItemModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        // A model of another kind leaves the row as it was, including any text from an earlier
        // bind of a recycled holder.
        if(!(model instanceof CategoryModel)) {
            return;
        }
        // The view is looked up on every bind instead of being cached, and the check after the
        // lookup fails if the layout has no tvName.
        TextView nameView = (TextView) this.itemView.findViewById(R.id.tvName);
        Intrinsics.checkExpressionValueIsNotNull(nameView, "itemView.tvName");
        nameView.setText(((CategoryModel)model).getName());
    }

}
