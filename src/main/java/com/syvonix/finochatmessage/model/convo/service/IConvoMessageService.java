/*
 * Contract that turns a JSON content element into a layout object.
 */
package com.syvonix.finochatmessage.model.convo.service;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.google.gson.JsonElement;

public interface IConvoMessageService {
    ConvoLayout parse(JsonElement content);
}
