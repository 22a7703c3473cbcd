/*
 * Message subtype tagged "fc.applet" that carries an AppletInfo payload.
 */
package org.gallarel.androidsdk.rest.model.message;

public class AppletMessage extends Message {

    public AppletInfo info;

    public AppletMessage() {
        msgtype = "fc.applet";
    }

}
