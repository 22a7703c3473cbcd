/*
 * Date header holder in the image and video list. bind writes an ImageAndVideoDateModel's date
 * into the tvDate view.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;
import com.syvonix.finochatmessage.model.ImageAndVideoDateModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageAndVideoDateViewHolder extends ImageAndVideoViewHolder {

    private final TextView dateView;

    public ImageAndVideoDateViewHolder(@NotNull View itemView) {
        super(itemView);
        // This can be null when the layout lacks tvDate; bind checks it before use.
        this.dateView = (TextView) itemView.findViewById(R.id.tvDate);
    }

    @Override
    public void bind(@NotNull BaseImageAndVideoModel model,
                     @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(model, "model");

        // Models of any other class return without touching the view.
        if (!(model instanceof ImageAndVideoDateModel)) {
            return;
        }

        TextView dateView = this.dateView;
        // Throws a Kotlin null-check exception if tvDate was not found when the holder was built.
        Intrinsics.checkExpressionValueIsNotNull(dateView, "tvDate");
        dateView.setText(((ImageAndVideoDateModel) model).getDate());
    }
}
