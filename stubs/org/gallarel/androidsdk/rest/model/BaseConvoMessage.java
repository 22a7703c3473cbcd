// Stand-in for the Matrix client SDK's BaseConvoMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import org.gallarel.androidsdk.rest.model.message.Message;

import java.util.List;

/** A conversation (convo) message: a versioned message with an id, optional reply and receivers. */
public class BaseConvoMessage extends Message {
    public String msgid;
    public String version;
    public Boolean hide;
    public ConvoReplyMessage reply;
    public List<String> receivers;
}
