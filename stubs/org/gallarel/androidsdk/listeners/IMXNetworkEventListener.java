// Stand-in for the Matrix client SDK's IMXNetworkEventListener: only the members this project calls.
package org.gallarel.androidsdk.listeners;

public interface IMXNetworkEventListener {
    void onNetworkConnectionUpdate(boolean isConnected);
}
