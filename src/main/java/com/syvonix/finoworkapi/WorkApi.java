package com.syvonix.finoworkapi;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The work module's provider, looked up by type; start is called once a session has been loaded.
 */
public interface WorkApi extends IProvider {

    void start();
}
