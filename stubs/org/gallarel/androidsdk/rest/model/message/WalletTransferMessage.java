// Stand-in for the Matrix client SDK's WalletTransferMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonObject;

public class WalletTransferMessage extends Message {
    public JsonObject info;
}
