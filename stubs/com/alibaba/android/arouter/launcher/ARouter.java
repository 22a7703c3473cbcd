// Stand-in for ARouter's launcher: only the members this project calls. Routes come from the
// @Route classes found on the classpath (core.RouteTable); providers are single instances,
// Fragments are created anew, Activities are started with the postcard's extras and flags.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.core.RouteTable;
import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ARouter {
    private static final String TAG = "ARouter::";
    private static final ARouter INSTANCE = new ARouter();
    private static volatile Application application;
    private static volatile boolean logEnabled;
    private static volatile boolean debuggable;

    private ARouter() {
    }

    public static synchronized void init(Application app) {
        if (application != app) {
            // A different Application (e.g. the next test) gets fresh provider instances.
            RouteTable.clearProviders();
            application = app;
        }
    }

    public static ARouter getInstance() {
        if (application == null) {
            throw new InitException("ARouter::Init::Invoke init(context) first!");
        }
        return INSTANCE;
    }

    public static synchronized void openLog() {
        logEnabled = true;
    }

    public static synchronized void openDebug() {
        debuggable = true;
    }

    public Postcard build(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new HandlerException(TAG + "Parameter is invalid!");
        }
        return new Postcard(path, null, null);
    }

    /** The uri's path is the route; its query parameters become String extras. */
    public Postcard build(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            throw new HandlerException(TAG + "Parameter invalid!");
        }
        Postcard postcard = new Postcard(uri.getPath(), uri, null);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                postcard.withString(name, uri.getQueryParameter(name));
            }
        }
        return postcard;
    }

    /** The provider routed for this service type, or null when none is registered. */
    public <T> T navigation(Class<? extends T> service) {
        Class<?> cls = RouteTable.findProvider(service);
        if (cls == null) {
            log("No provider for " + service.getName());
            return null;
        }
        @SuppressWarnings("unchecked")
        T provider = (T) RouteTable.provider(cls, application);
        return provider;
    }

    /** Resolves a postcard; requestCode < 0 starts an Activity without waiting for a result. */
    public Object navigation(Context context, Postcard postcard, int requestCode) {
        Class<?> target = RouteTable.find(postcard.getPath());
        if (target == null) {
            Log.w(TAG, "There is no route matched the path [" + postcard.getPath() + "]");
            if (debuggable && context != null) {
                Toast.makeText(context, "There's no route matched!\n Path = [" + postcard.getPath() + "]",
                        Toast.LENGTH_LONG).show();
            }
            return null;
        }
        final Context currentContext = context == null ? application : context;
        if (Activity.class.isAssignableFrom(target)) {
            final Intent intent = new Intent(currentContext, target);
            intent.putExtras(postcard.getExtras());
            if (postcard.getFlags() != -1) {
                intent.setFlags(postcard.getFlags());
            }
            if (!(currentContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Runnable start = () -> {
                if (requestCode >= 0 && currentContext instanceof Activity) {
                    ((Activity) currentContext).startActivityForResult(intent, requestCode);
                } else {
                    currentContext.startActivity(intent);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                start.run();
            } else {
                new Handler(Looper.getMainLooper()).post(start);
            }
            return null;
        }
        if (IProvider.class.isAssignableFrom(target)) {
            return RouteTable.provider(target, application);
        }
        try {
            Object instance = RouteTable.newInstance(target);
            Method setArguments = findMethod(target, "setArguments", Bundle.class);
            if (setArguments != null) {
                setArguments.invoke(instance, postcard.getExtras());
            }
            return instance;
        } catch (Exception e) {
            Log.e(TAG, "Fetch fragment instance error for " + target.getName(), e);
            return null;
        }
    }

    /**
     * Runs the generated `<Class>$$ARouter$$Autowired` injector when there is one; otherwise fills
     * the @Autowired fields itself: providers by path or type, other fields from the Activity's
     * intent extras or the Fragment's arguments.
     */
    public void inject(Object thiz) {
        Class<?> cls = thiz.getClass();
        try {
            Class<?> syringe = Class.forName(cls.getName() + "$$ARouter$$Autowired", true, cls.getClassLoader());
            ((ISyringe) RouteTable.newInstance(syringe)).inject(thiz);
            return;
        } catch (ClassNotFoundException e) {
            // no generated injector: fall through to reflection
        } catch (Exception e) {
            throw new RuntimeException("ARouter: injector of " + cls.getName() + " failed", e);
        }
        Bundle extras = extrasOf(thiz);
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Autowired autowired = field.getAnnotation(Autowired.class);
                if (autowired == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value;
                if (IProvider.class.isAssignableFrom(field.getType())) {
                    value = autowired.name().isEmpty()
                            ? navigation(field.getType())
                            : build(autowired.name()).navigation();
                } else {
                    String key = autowired.name().isEmpty() ? field.getName() : autowired.name();
                    if (extras == null || !extras.containsKey(key)) {
                        if (autowired.required()) {
                            Log.e(TAG, "The field '" + field.getName() + "' is null, in class '" + cls.getName() + "!");
                        }
                        continue;
                    }
                    value = convert(extras.get(key), field.getType());
                }
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(thiz, value);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot set " + cls.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static Bundle extrasOf(Object thiz) {
        if (thiz instanceof Activity) {
            Intent intent = ((Activity) thiz).getIntent();
            return intent == null ? null : intent.getExtras();
        }
        Method getArguments = findMethod(thiz.getClass(), "getArguments");
        if (getArguments != null) {
            try {
                return (Bundle) getArguments.invoke(thiz);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** Strings from a uri's query are turned into the field's number or boolean type. */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof String) || type == String.class || type == CharSequence.class) {
            return value;
        }
        String s = (String) value;
        try {
            if (type == int.class || type == Integer.class) return Integer.valueOf(s);
            if (type == long.class || type == Long.class) return Long.valueOf(s);
            if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(s);
            if (type == double.class || type == Double.class) return Double.valueOf(s);
            if (type == float.class || type == Float.class) return Float.valueOf(s);
            if (type == short.class || type == Short.class) return Short.valueOf(s);
            if (type == byte.class || type == Byte.class) return Byte.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
        return value;
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return null;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
