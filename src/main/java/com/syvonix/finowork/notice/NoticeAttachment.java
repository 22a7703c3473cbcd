/*
 * Fills a FrameLayout with the view for a notice's attached file, or hides it when there is none.
 * A file with a non-empty id is wrapped in a MediaViewerData. An "m.image" file shows a thumbnail
 * that opens an image viewer, and the file row is hidden. Any other type hides the thumbnail and
 * shows a file row with an icon, name and size, which opens a viewer route when clicked. The
 * method's last statement hides whichever view the variable view holds by then.
 */
package com.syvonix.finowork.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.FileIconMapper;
import com.syvonix.finochat.util.FileSizeFormatter;
import com.syvonix.finochat.util.TextUtilsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finowork.R;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.widget.FileItemView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class NoticeAttachment {

    /**
     * file may be null; null or an empty id hides the whole attachment container.
     */
    public static final void bindAttachment(@NotNull final Activity activity, @NotNull FrameLayout attachment, @Nullable final NoticeFile file) {

        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(attachment, "attachment");

        View view;
        if (file != null && ((CharSequence)file.getId()).length() > 0) {
            view = (View)attachment;
            ViewExtensionsKt.setVisible(view, true);
            // Mask 7920 marks every null argument as defaulted in the MediaViewerData constructor.
            // The message JSON, type, id, mime type and name are the only values set.
            final MediaViewerData mediaData = new MediaViewerData(ChatHelper.toJson(file.toMessage()), file.getMsgtype(), file.getId(), file.getMimetype(), null, null, null, null, file.getName(), null, null, null, null, 7920, null);
            if (Intrinsics.areEqual(file.getMsgtype(), "m.image")) {
                final ImageView imageView = (ImageView)view.findViewById(R.id.image);
                ViewExtensionsKt.setVisible((View)imageView, true);
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
                ISessionManager sessionManager = serviceFactory.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                MXSession session = sessionManager.getCurrentSession();
                // Image attachments need a current session. With none, an NPE is thrown here
                // before any loading happens.
                if (session == null) {
                    Intrinsics.throwNpe();
                }

                String downloadableUrl = session.getContentManager().getDownloadableUrl(file.getId(), false);
                // A null URL becomes "" so the substring step below gets a non-null string.
                if (downloadableUrl == null) {
                    downloadableUrl = "";
                }

                // Drops everything from "?jwt" onwards; if "?jwt" is absent the whole URL is kept.
                // For example, "a/b?jwt=t" becomes "a/b".
                String imageUrl = StringsKt.substringBefore(downloadableUrl, "?jwt", downloadableUrl);
                Glide.with((View)imageView).load(imageUrl).apply(GlideOptions.circleOptions).into(imageView);
                imageView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The viewer gets a one-item list that starts at index 0, with the
                        // thumbnail view passed along as well.
                        IRoomManager.RoomManagerDefaults.startImageViewer(ARouter.getInstance().navigation(IRoomManager.class), activity,
                                new ArrayList<>((Collection)CollectionsKt.listOf(mediaData)), 0, (View)imageView, null, false, 48, null);
                    }
                }));
                FileItemView fileItem = (FileItemView)view.findViewById(R.id.file_item);
                Intrinsics.checkExpressionValueIsNotNull(fileItem, "attachment.file_item");
                // view now points at the file row, so the final setVisible(false) hides the file
                // row instead of the container in the image case.
                view = (View)fileItem;
            } else {
                // The thumbnail is hidden explicitly because the layout may still show it from an
                // earlier binding.
                ImageView imageView = (ImageView)view.findViewById(R.id.image);
                Intrinsics.checkExpressionValueIsNotNull(imageView, "attachment.image");
                ViewExtensionsKt.setVisible((View)imageView, false);
                FileItemView fileItem = (FileItemView)view.findViewById(R.id.file_item);
                ViewExtensionsKt.setVisible((View)fileItem, true);
                ImageView fileIcon = (ImageView)fileItem.findCachedViewById(R.id.file_icon);
                FileIconMapper iconMapper = FileIconMapper.INSTANCE;
                // A name with no extension maps to "", and FileIconMapper picks the icon for that.
                String extension = TextUtilsKt.getFileExtension(file.getName());
                if (extension == null) {
                    extension = "";
                }

                fileIcon.setImageResource(iconMapper.getIconResource(extension));
                TextView fileName = (TextView)fileItem.findCachedViewById(R.id.file_name);
                Intrinsics.checkExpressionValueIsNotNull(fileName, "file_name");
                fileName.setText((CharSequence)file.getName());
                TextView fileSize = (TextView)fileItem.findCachedViewById(R.id.file_size);
                Intrinsics.checkExpressionValueIsNotNull(fileSize, "file_size");
                fileSize.setText((CharSequence)FileSizeFormatter.formatSize(file.getSize()));
                fileItem.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Opens the security viewer route with the same MediaViewerData under the
                        // "extra" key.
                        ARouter.getInstance().build("/finoroom/securityViewerActivity").withParcelable("extra", (Parcelable)mediaData).navigation((Context)activity);
                    }
                }));
                // Returns early so the shared hide step below does not hide the file row that was
                // just shown.
                return;
            }
        } else {
            // No usable file: the container itself is hidden.
            final View container = (View)attachment;
            view = (View)container;
        }

        ViewExtensionsKt.setVisible(view, false);
    }
}
