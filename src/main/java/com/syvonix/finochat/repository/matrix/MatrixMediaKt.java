/*
 * Wraps media upload and download in RxJava streams that start their work on subscription.
 * uploadFileWithProgress drives a FileUploader and relays its callbacks as (file, progress,
 * message) triples. uploadMediaMessage narrows that stream to the first triple that carries a
 * message. downloadMediaWithProgress serves a cached file at once or starts a media-cache download
 * and relays its progress. downloadMedia narrows that to the first result holding a file. Both
 * streams read the app context from ServiceLocator at subscribe time, and a fresh download also
 * needs a current session.
 */
package com.syvonix.finochat.repository.matrix;

import android.content.Context;

import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.common.ProgressResult;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;

public final class MatrixMediaKt {
   @NotNull
   public static final Single<MediaMessage> uploadMediaMessage(@NotNull UploadItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // Progress and status triples have a null third element and are filtered out. firstOrError
      // then yields the message from MessageEmitter's triple, or fails if the stream errors or
      // completes before one arrives.
      Single result = uploadFileWithProgress(item).filter((Predicate)MessagePresentFilter.INSTANCE).map((Function)MessageExtractor.INSTANCE).firstOrError();
      Intrinsics.checkExpressionValueIsNotNull(result, "uploadFileWithProgress(i\u2026.third!! }.firstOrError()");
      return result;
   }

   @NotNull
   public static final Observable<Triple<UploadFile, Integer, MediaMessage>> uploadFileWithProgress(@NotNull final UploadItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // Each subscription builds its own FileUploader, so subscribing twice sends the item twice.
      Observable observable = Observable.create((ObservableOnSubscribe)(new ObservableOnSubscribe() {
         public final void subscribe(@NotNull ObservableEmitter emitter) {
            Intrinsics.checkParameterIsNotNull(emitter, "emitter");
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = serviceLocator.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            Context ctx = sessionManager.getAppContext();
            Intrinsics.checkExpressionValueIsNotNull(ctx, "ServiceFactory.getInstan\u2026anager.applicationContext");
            FileUploader uploader = new FileUploader(ctx, null);
            // Progress and status callbacks become triples without a message, and a status of 4
            // ends the stream with an error.
            uploader.setUploadListener((UploadListener)(new UploadStatusListener(uploader, emitter)));
            // Emits the final triple with the message and then completes the stream.
            uploader.setMediaMessageCallback((Function1)(new MessageEmitter(emitter)));
            // Both listeners are attached before the upload starts, so its callbacks reach this
            // emitter.
            uploader.sendMediaItems(CollectionsKt.arrayListOf(new UploadItem[]{item}));
         }
      }));
      Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.create { emit\u2026(arrayListOf(item))\n    }");
      return observable;
   }

   @NotNull
   public static final Single<File> downloadMedia(@NotNull MXMediasCache mediasCache, @NotNull String mediaUrl, @NotNull String mimeType, @Nullable EncryptedFileInfo encryptedFileInfo) {
      Intrinsics.checkParameterIsNotNull(mediasCache, "$this$downloadMedia");
      Intrinsics.checkParameterIsNotNull(mediaUrl, "mediaUrl");
      Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
      // The password is passed as null. SuccessFilter skips progress-only results and
      // FileExtractor unwraps the file. firstOrError returns the first complete file, which for a
      // cache hit is the single immediate result.
      Single result = downloadMediaWithProgress(mediasCache, mediaUrl, mimeType, (String)null, encryptedFileInfo).filter((Predicate)SuccessFilter.INSTANCE).map((Function)FileExtractor.INSTANCE).firstOrError();
      Intrinsics.checkExpressionValueIsNotNull(result, "downloadMediaWithProgres\u2026          .firstOrError()");
      return result;
   }

   // Fills in the default encryption info when its bit is set in mask.
   public static Single downloadMedia$default(MXMediasCache cache, String mediaUrl, String mimeType, EncryptedFileInfo encryptedFileInfo, int mask, Object marker) {
      // For example, mask 4 discards whatever encryptedFileInfo was passed and uses null, while
      // mask 0 keeps it.
      return downloadMedia(cache, mediaUrl, mimeType, (mask & 4) != 0 ? (EncryptedFileInfo)null : encryptedFileInfo);
   }

   /**
    * Emits ProgressResult values: progress updates with no file while downloading, then 100 with
    * the cache file once the download completes.
    */
   @NotNull
   public static final Observable<ProgressResult<File>> downloadMediaWithProgress(@NotNull final MXMediasCache mediasCache, @NotNull final String mediaUrl, @Nullable final String mimeType, @Nullable final String password, @Nullable final EncryptedFileInfo encryptedFileInfo) {
      File cached;
      String checkMessage;
      Observable observable;
      // The labelled block lets the cache-hit branch and the download branch each set the
      // observable and its check message, then meet at the shared null check.
      lookup: {
         Intrinsics.checkParameterIsNotNull(mediasCache, "$this$downloadMediaWithProgress");
         Intrinsics.checkParameterIsNotNull(mediaUrl, "mediaUrl");
         cached = null;
         Boolean isImage;
         // Only image types try the "origin" cache variant first. For example, "image/png" checks
         // it, while "video/mp4" or a null type makes isImage false or null and goes straight to
         // the plain cache file.
         if (mimeType != null) {
            isImage = StringsKt.startsWith(mimeType, "image/", false);
         } else {
            isImage = null;
         }

         if (Intrinsics.areEqual(isImage, true)) {
            cached = mediasCache.mediaCacheFileByCompressionType(mediaUrl, "origin", mimeType);
         }

         // Falls back to the plain cache entry when the image variant is missing or the type is
         // not an image.
         if (cached == null) {
            cached = mediasCache.mediaCacheFile(mediaUrl, mimeType);
         }

         if (cached != null) {
            // A cache hit emits one result at 100 and never reads the session or starts a
            // download.
            observable = Observable.just((new ProgressResult(100, cached)));
            checkMessage = "Observable.just(ProgressResult(100, file))";
            break lookup;
         }

         // Nothing in here runs until subscription, and each subscriber triggers its own
         // downloadMedia call on the cache.
         observable = Observable.create((ObservableOnSubscribe)(new ObservableOnSubscribe() {
            public final void subscribe(@NotNull final ObservableEmitter emitter) {
               Intrinsics.checkParameterIsNotNull(emitter, "e");
               // The password goes in as an extra parameter only when given; otherwise the map
               // stays empty.
               Map params = (Map)(new LinkedHashMap());
               if (password != null) {
                  params.put("password", password);
               }

               MXMediasCache cache = mediasCache;
               ServiceLocator serviceLocator = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceLocator.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               Context context = sessionManager.getAppContext();
               Intrinsics.checkExpressionValueIsNotNull(context, "ServiceFactory.getInstan\u2026anager.applicationContext");
               serviceLocator = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
               ISessionManager currentSessionManager = serviceLocator.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(currentSessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = currentSessionManager.getCurrentSession();
               // Subscribing with no current session throws a NullPointerException inside
               // subscribe, which Observable.create delivers to the subscriber as an error.
               if (session == null) {
                  Intrinsics.throwNpe();
               }

               // A non-null token keys the listener registration below. A null token means the
               // cache started no download.
               String downloadToken = cache.downloadMedia(context, session.getHomeServerConfig(), mediaUrl, params, mimeType, encryptedFileInfo, null);
               if (downloadToken != null) {
                  mediasCache.addDownloadListener(downloadToken, (IMXMediaDownloadListener)(new MXMediaDownloadListener() {
                     public void onDownloadError(@Nullable String downloadId, @Nullable JsonElement jsonElement) {
                        // A JSON error body is kept inside JsonElementException for the
                        // subscriber. tryOnError drops the error silently if the subscriber has
                        // already gone.
                        if (jsonElement != null) {
                           ObservableEmitter errorEmitter = emitter;
                           Exception error = (Exception)(new JsonElementException(jsonElement, "download error"));
                           errorEmitter.tryOnError((Throwable)error);
                        } else {
                           emitter.tryOnError((Throwable)(new Exception("download error")));
                        }

                     }

                     public void onDownloadProgress(@Nullable String downloadId, @NotNull IMXMediaDownloadListener.DownloadStats stats) {
                        Intrinsics.checkParameterIsNotNull(stats, "stats");
                        // Progress results carry no file, so SuccessFilter in downloadMedia skips
                        // them.
                        emitter.onNext((new ProgressResult(stats.mProgress, (Object)null)));
                     }

                     public void onDownloadComplete(@Nullable String downloadId) {
                        // Re-reads the cache for the finished file and emits it at 100. In
                        // downloadMedia, firstOrError takes this result and ends the subscription.
                        emitter.onNext((new ProgressResult(100, mediasCache.mediaCacheFile(mediaUrl, mimeType))));
                     }
                  }));
               } else {
                  // Without a token no listener is registered and no callback will fire, so the
                  // error is raised at once.
                  ObservableEmitter errorEmitter = emitter;
                  Exception error = (Exception)(new Exception("can't download"));
                  errorEmitter.tryOnError((Throwable)error);
               }

            }
         }));
         checkMessage = "Observable.create { e ->\u2026wnload\"))\n        }\n    }";
      }

      Intrinsics.checkExpressionValueIsNotNull(observable, checkMessage);
      return observable;
   }

   // Fills in the default password and encryption info when their bits are set in mask.
   public static Observable downloadMediaWithProgress$default(MXMediasCache cache, String mediaUrl, String mimeType, String password, EncryptedFileInfo encryptedFileInfo, int mask, Object marker) {
      // For example, mask 12 (4 | 8) replaces both the password and encryptedFileInfo with null,
      // while mask 4 replaces only the password.
      return downloadMediaWithProgress(cache, mediaUrl, mimeType, (mask & 4) != 0 ? (String)null : password, (mask & 8) != 0 ? (EncryptedFileInfo)null : encryptedFileInfo);
   }
}
