// Stand-in for the Matrix client SDK's ProductMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class ProductMessage extends Message {
    public ProductInfo info;

    public ProductMessage() {
        msgtype = "m.product";
    }
}
