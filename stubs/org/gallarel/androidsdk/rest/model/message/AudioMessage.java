// Stand-in for the Matrix client SDK's AudioMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class AudioMessage extends FileMessage {
    public AudioMessage() {
        msgtype = MSGTYPE_AUDIO;
    }

    @Override
    public AudioMessage deepCopy() {
        AudioMessage copy = new AudioMessage();
        copyInto(copy);
        return copy;
    }
}
