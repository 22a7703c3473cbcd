// Stand-in for ARouter's IProvider: a service looked up with ARouter.navigation(Class) or by path;
// init runs once, when the single instance is created.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
