// Stand-in for the Matrix client SDK's WalletRedPacketMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonObject;

public class WalletRedPacketMessage extends Message {
    public JsonObject info;
}
