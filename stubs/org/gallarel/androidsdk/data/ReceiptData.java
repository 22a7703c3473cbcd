// Stand-in for the Matrix client SDK's ReceiptData: only the members this project calls.
package org.gallarel.androidsdk.data;

/** A read receipt: who read up to which event, and when. */
public class ReceiptData implements java.io.Serializable {
    public String userId;
    public String eventId;
    public long originServerTs;

    public ReceiptData(String userId, String eventId, long originServerTs) {
        this.userId = userId;
        this.eventId = eventId;
        this.originServerTs = originServerTs;
    }
}
