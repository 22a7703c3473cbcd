/*
 * Message subtype "m.image_text" that carries an ImageTextInfo payload.
 */
package org.gallarel.androidsdk.rest.model.message;

public class ImageTextMessage extends Message {

    public ImageTextInfo info;

    public ImageTextMessage() {
        msgtype = "m.image_text";
    }
}
