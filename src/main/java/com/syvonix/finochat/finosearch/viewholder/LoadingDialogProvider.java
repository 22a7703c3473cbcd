/*
 * Supplies a LoadingDialog to a Kotlin Lazy. invoke, the Function0 entry point, builds a new
 * dialog on the context of the stored item view, labelled 加载中.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.content.Context;
import android.view.View;

import com.syvonix.utility.views.LoadingDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class LoadingDialogProvider extends Lambda implements Function0 {
	final View itemView;

	LoadingDialogProvider(View itemView) {
		super(0);
		this.itemView = itemView;
	}

	@NotNull
	public final LoadingDialog createLoadingDialog() {
		Context context = this.itemView.getContext();
		// Each call creates a fresh dialog, so one shared instance depends on the caller, such as
		// a Lazy, invoking this only once.
		return new LoadingDialog(context, "加载中");
	}

	@Override
	public Object invoke() {
		return this.createLoadingDialog();
	}
}
