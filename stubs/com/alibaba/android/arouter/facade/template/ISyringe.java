// Stand-in for ARouter's ISyringe: the `<Class>$$ARouter$$Autowired` injectors that ARouter.inject runs.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
