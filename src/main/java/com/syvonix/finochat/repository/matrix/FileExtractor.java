/*
 * Unwraps the File from a download ProgressResult. downloadMedia applies it after SuccessFilter,
 * so only results that report data get here.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.repository.common.ProgressResult;

import java.io.File;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class FileExtractor implements Function {
   public static final FileExtractor INSTANCE = new FileExtractor();

   @NotNull
   public final File extractFile(@NotNull ProgressResult<? extends File> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      Object data = it.getData();
      // A result without data throws a NullPointerException instead of passing a null File
      // downstream. This mapper must therefore stay behind the filter.
      if (data == null) {
         Intrinsics.throwNpe();
      }

      return (File)data;
   }

   @Override
   public Object apply(Object o) {
      return extractFile((ProgressResult)o);
   }
}
