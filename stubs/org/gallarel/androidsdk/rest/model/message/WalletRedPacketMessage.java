// Stand-in for the Matrix client SDK's WalletRedPacketMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class WalletRedPacketMessage extends Message {
    public Info info;

    /** The wallet part of the content: what was sent and the note written with it. */
    public static class Info {
        public String id;
        public String amount;
        public String symbol;
        public String description;
    }
}
