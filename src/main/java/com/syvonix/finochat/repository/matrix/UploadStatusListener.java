/*
 * Bridges FileUploader callbacks into the upload Observable. Progress and status changes become
 * triples with no message, and a status of 4 ends the stream with an error. The uploader is held
 * so that a disposed subscription can cancel the upload and status events can look up the file
 * being sent.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.util.AppLogger;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

public final class UploadStatusListener implements UploadListener {
   final FileUploader fileUploader;
   final ObservableEmitter emitter;

   @Override
   public void onProgressChanged2(@NotNull String fileId, int progress) {
      Intrinsics.checkParameterIsNotNull(fileId, "fileId");
      ObservableEmitter currentEmitter = this.emitter;
      Intrinsics.checkExpressionValueIsNotNull(currentEmitter, "emitter");
      // Once the subscriber has gone, the upload for this file id is cancelled. The onNext below
      // is then ignored by the disposed emitter.
      if (currentEmitter.isDisposed()) {
         this.fileUploader.cancelUpload(fileId);
      }

      this.emitter.onNext(new Triple((Object)null, progress, (Object)null));
   }

   @Override
   public void onStatusChanged2(@NotNull String fileId, int status) {
      Intrinsics.checkParameterIsNotNull(fileId, "fileId");
      AppLogger.logInfo("uploadFile", "upload status:" + status);
      UploadFile uploadFile = (UploadFile)this.fileUploader.getUploadFiles().get(fileId);
      ObservableEmitter currentEmitter = this.emitter;
      // Takes the file's progress from the uploader's map. An id missing from the map gives a null
      // file and progress 0.
      Triple progressTriple = new Triple((Object)uploadFile, uploadFile != null ? uploadFile.getProgress() : 0, (Object)null);
      currentEmitter.onNext(progressTriple);
      // The error message is the file's response code, or "null" when the file id is not in the
      // map.
      if (status == 4) {
         this.emitter.onError((Throwable)(new Exception(String.valueOf(uploadFile != null ? uploadFile.getRspCode() : null))));
      }

   }

   @Override
   public void onEventAvailable2(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      Intrinsics.checkParameterIsNotNull(roomIds, "roomIds");
   }

   UploadStatusListener(FileUploader fileUploader, ObservableEmitter emitter) {
      this.fileUploader = fileUploader;
      this.emitter = emitter;
   }
}
