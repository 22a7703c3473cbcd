// Stand-in for the Matrix client SDK's MXStoreListener: only the members this project calls.
package org.gallarel.androidsdk.data.store;

/** Told when a store has opened, or failed to. */
public class MXStoreListener {
    public void postProcess(String accountId) {
    }

    public void onStoreReady(String accountId) {
    }

    public void onStoreCorrupted(String accountId, String description) {
    }

    public void onStoreOOM(String accountId, String description) {
    }
}
