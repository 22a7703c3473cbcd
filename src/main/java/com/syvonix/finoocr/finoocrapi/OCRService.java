/*
 * ARouter IProvider contract: start takes a Context and OCRParams, and newIntent builds an Intent
 * from a Context.
 */
package com.syvonix.finoocr.finoocrapi;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface OCRService extends IProvider {
    void start(Context context, OCRParams ocrParams);
    Intent newIntent(Context context);
}
