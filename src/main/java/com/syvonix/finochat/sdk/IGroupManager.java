package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 群组 IM 模块
 */
public interface IGroupManager extends IProvider {
}
