/*
 * Opens Matisse's selected-item preview for a single image and reads back its result.
 * matissePreview packs one reflectively built Item into a bundle, configures the global
 * SelectionSpec that the preview screen reads, and then starts the activity for a result.
 * obtainMatissePreviewResult takes the Intent delivered back and rebuilds the selection from its
 * bundle.
 */
package com.syvonix.finochat.repository.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvonix.finochat.sdkcommon.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.lang.reflect.Constructor;
import java.util.List;

import kotlin.Pair;
import lombok.SneakyThrows;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Use by Activity instance only!
 */
public final class MatisseKt {
  @Nullable
  public static final List<Uri> obtainMatissePreviewResult(@NotNull Activity activity, @Nullable Intent data) {
    // Null data and a missing or false apply flag both yield null, so null means nothing was
    // applied.
    if (data == null || !data.getBooleanExtra("extra_result_apply", false)) {
      return null;
    } else {
      SelectedItemCollection collection = new SelectedItemCollection((Context)activity);
      collection.onCreate(data.getBundleExtra("extra_result_bundle"));

      return collection.asListOfUri();
    }
  }

  @SneakyThrows
  public static final void matissePreview(@NotNull Activity activity, long id, @NotNull String mimeType, long size, int requestCode) {
    Intent intent = AnkoInternals.createIntent((Context)activity, SelectedPreviewActivity.class, new Pair[0]);
    SelectedItemCollection collection = new SelectedItemCollection((Context)activity);
    // A null bundle starts the collection empty, ready for the single item added below.
    collection.onCreate((Bundle)null);
    // Item 的构造函数不可见，通过反射创建
    Constructor<Item> constructor = Item.class.getDeclaredConstructor(Long.TYPE, String.class, Long.TYPE, Long.TYPE);
    constructor.setAccessible(true);
    collection.add(constructor.newInstance(id, mimeType, size, 0));
    intent.putExtra("extra_default_bundle", collection.getDataWithBundle());
    // getCleanInstance resets the shared spec, so every field below must be set before
    // startActivityForResult. maxSelectable 1 with countable false matches the single previewed
    // item.
    SelectionSpec spec = SelectionSpec.getCleanInstance();
    spec.hasInited = true;
    spec.mimeTypeSet = MimeType.ofImage();
    spec.themeId = R.style.Matisse_Dracula;
    spec.orientation = -1;
    spec.imageEngine = new ImageLoadEngine();
    spec.countable = false;
    spec.maxSelectable = 1;
    activity.startActivityForResult(intent, requestCode);
  }
}
