/*
 * Routed service contract that adds nothing to IProvider.
 */
package com.syvonix.finochat.services;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IThirdPartyPusher extends IProvider {

}
