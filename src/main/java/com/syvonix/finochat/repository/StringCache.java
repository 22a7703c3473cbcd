/*
 * Process-wide, thread-safe string-to-string map reached through the static accessor. A put with a
 * null key or null value is ignored rather than stored, since ConcurrentHashMap rejects nulls. get
 * therefore returns null both for a missing key and for a null one. getCache returns the live map
 * itself, so changes made through it bypass those null checks.
 */
package com.syvonix.finochat.repository;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public final class StringCache {
    private static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    public static final Companion accessor = new Companion();


    public static final class Companion {

        private Companion() {
        }

        public final ConcurrentHashMap<String, String> getCache() {
            return StringCache.cache;
        }

        @Nullable
        public final String get(@Nullable String key) {
            if (key != null) {
                return (String) StringCache.cache.get(key);
            }
            return null;
        }

        public final void clear() {
            StringCache.cache.clear();
        }

        public final void put(@Nullable String key, @Nullable String value) {
            if (!(key == null || value == null)) {
                StringCache.cache.put(key, value);
            }
        }
    }
}
