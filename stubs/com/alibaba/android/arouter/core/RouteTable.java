// Stand-in for ARouter's route warehouse: instead of generated tables found by scanning dex files,
// it scans the classpath (directories and jars) for classes annotated with @Route under the
// project's packages, once, on first use; it also keeps the single instance of each provider.
package com.alibaba.android.arouter.core;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class RouteTable {
    private static final String TAG = "ARouter::";
    /** Package folders searched for @Route classes. */
    private static final String[] ROOTS = {"com/syvonix/"};
    private static final byte[] MARK =
            "Lcom/alibaba/android/arouter/facade/annotation/Route;".getBytes(StandardCharsets.US_ASCII);

    private static Map<String, Class<?>> routes;
    private static final Map<Class<?>, IProvider> providers = new HashMap<>();

    private RouteTable() {
    }

    /** Path to routed class, sorted by path; built on the first call. */
    public static synchronized Map<String, Class<?>> routes() {
        if (routes == null) {
            routes = scan(RouteTable.class.getClassLoader());
        }
        return routes;
    }

    public static Class<?> find(String path) {
        return routes().get(path);
    }

    /** The routed provider class that implements (or is) the given service type, or null. */
    public static Class<?> findProvider(Class<?> service) {
        Class<?> found = null;
        for (Class<?> cls : routes().values()) {
            if (IProvider.class.isAssignableFrom(cls) && service.isAssignableFrom(cls)) {
                if (found == null) {
                    found = cls;
                } else if (found != cls) {
                    Log.w(TAG, "More than one provider for " + service.getName() + ": " + found.getName()
                            + ", " + cls.getName() + "; using the first.");
                }
            }
        }
        return found;
    }

    /** The single instance of a provider class, created and initialised on first request. */
    public static synchronized IProvider provider(Class<?> cls, Context context) {
        IProvider instance = providers.get(cls);
        if (instance == null) {
            try {
                instance = (IProvider) newInstance(cls);
            } catch (Exception e) {
                throw new RuntimeException("ARouter: cannot create provider " + cls.getName(), e);
            }
            providers.put(cls, instance);
            instance.init(context);
        }
        return instance;
    }

    /** Forgets the provider instances (a new Application was given to ARouter.init). */
    public static synchronized void clearProviders() {
        providers.clear();
    }

    public static Object newInstance(Class<?> cls) throws Exception {
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Map<String, Class<?>> scan(ClassLoader loader) {
        Set<String> classNames = new LinkedHashSet<>();
        Set<String> seenLocations = new LinkedHashSet<>();
        for (String root : ROOTS) {
            try {
                Enumeration<URL> urls = loader.getResources(root);
                while (urls.hasMoreElements()) {
                    scanUrl(urls.nextElement(), root, classNames, seenLocations);
                }
            } catch (IOException e) {
                Log.w(TAG, "Scanning " + root + " failed", e);
            }
            // The class path itself, for loaders that do not list directories as resources.
            String classPath = System.getProperty("java.class.path", "");
            for (String entry : classPath.split(File.pathSeparator)) {
                if (entry.isEmpty()) {
                    continue;
                }
                File file = new File(entry);
                if (file.isDirectory()) {
                    File dir = new File(file, root);
                    if (dir.isDirectory() && seenLocations.add(dir.getAbsolutePath())) {
                        scanDirectory(dir, root, classNames);
                    }
                } else if (file.isFile() && seenLocations.add(file.getAbsolutePath())) {
                    scanJar(file, root, classNames);
                }
            }
        }
        Map<String, Class<?>> table = new TreeMap<>();
        for (String name : classNames) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (Throwable e) {
                Log.w(TAG, "Cannot load routed class " + name + ": " + e);
                continue;
            }
            Route route = cls.getAnnotation(Route.class);
            if (route == null) {
                continue;
            }
            Class<?> old = table.put(route.path(), cls);
            if (old != null && old != cls) {
                Log.w(TAG, "Path " + route.path() + " is taken by " + old.getName() + " and " + cls.getName());
            }
        }
        Log.i(TAG, "Route table built with " + table.size() + " routes.");
        return table;
    }

    private static void scanUrl(URL url, String root, Set<String> out, Set<String> seen) throws IOException {
        if ("file".equals(url.getProtocol())) {
            File dir = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
            if (seen.add(dir.getAbsolutePath())) {
                scanDirectory(dir, root, out);
            }
        } else if ("jar".equals(url.getProtocol())) {
            URLConnection connection = url.openConnection();
            if (connection instanceof JarURLConnection) {
                JarURLConnection jarConnection = (JarURLConnection) connection;
                jarConnection.setUseCaches(false);
                URL jarUrl = jarConnection.getJarFileURL();
                String location = jarUrl.toString();
                if (seen.add(location)) {
                    try (JarFile jar = jarConnection.getJarFile()) {
                        scanJarFile(jar, root, out);
                    }
                }
            }
        }
    }

    private static void scanDirectory(File dir, String prefix, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file, prefix + file.getName() + "/", out);
            } else if (file.getName().endsWith(".class")) {
                try {
                    if (contains(Files.readAllBytes(file.toPath()), MARK)) {
                        out.add(toClassName(prefix + file.getName()));
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Cannot read " + file, e);
                }
            }
        }
    }

    private static void scanJar(File file, String root, Set<String> out) {
        try (JarFile jar = new JarFile(file)) {
            scanJarFile(jar, root, out);
        } catch (IOException e) {
            // not a jar: nothing to scan
        }
    }

    private static void scanJarFile(JarFile jar, String root, Set<String> out) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (!entry.isDirectory() && name.startsWith(root) && name.endsWith(".class")) {
                try (InputStream in = jar.getInputStream(entry)) {
                    if (contains(readAll(in), MARK)) {
                        out.add(toClassName(name));
                    }
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static boolean contains(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static String toClassName(String entry) {
        return entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
    }
}
