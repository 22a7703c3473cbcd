package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 联系人模块
 */
public interface IContactManager extends IProvider {
}
