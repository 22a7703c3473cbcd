/*
 * Keeps only download progress results that report data in downloadMedia. Progress-only updates
 * are skipped, and the first result holding a File goes on to FileExtractor.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.repository.common.ProgressResult;

import java.io.File;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class SuccessFilter implements Predicate {
   public static final SuccessFilter INSTANCE = new SuccessFilter();

   public final boolean isReady(@NotNull ProgressResult<? extends File> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.hasData();
   }

   @Override
   public boolean test(Object o) {
      return isReady((ProgressResult)o);
   }
}
