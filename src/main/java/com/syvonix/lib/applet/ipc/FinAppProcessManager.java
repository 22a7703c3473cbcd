package com.syvonix.lib.applet.ipc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's record of the applet pages running, one entry per page activity.
 */
public final class FinAppProcessManager {

    public static final FinAppProcessManager INSTANCE = new FinAppProcessManager();

    public static final class Entry {
        public final int pid;
        public final String appId;
        public final String appType;
        public final String activityName;

        Entry(int pid, String appId, String appType, String activityName) {
            this.pid = pid;
            this.appId = appId;
            this.appType = appType;
            this.activityName = activityName;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    private FinAppProcessManager() {
    }

    public synchronized void addProcess(int pid, String appId, String appType, String activityName) {
        entries.put(activityName, new Entry(pid, appId, appType, activityName));
    }

    public synchronized void updateProcess(int pid, String appId, String appType, String activityName) {
        entries.put(activityName, new Entry(pid, appId, appType, activityName));
    }

    public synchronized void removeProcess(String activityName) {
        entries.remove(activityName);
    }

    public synchronized List<Entry> getProcesses() {
        return new ArrayList<>(entries.values());
    }

    public synchronized Entry findByAppId(String appId) {
        for (Entry e : entries.values()) {
            if (e.appId != null && e.appId.equals(appId)) {
                return e;
            }
        }
        return null;
    }
}
