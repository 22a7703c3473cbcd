/*
 * Call model in jitsi mode that wraps a widget, which may be null. startCallActivity hands the
 * widget to CallManager, and info joins the mode with the widget id. isValid checks the widget
 * against the jitsi widget WidgetManager finds in the current session's room.
 */
package com.syvonix.finovideochat.model;

import android.text.TextUtils;

import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.repository.widgets.WidgetManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.widget.manager.CallManager;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

public final class JitsiCall extends FinCall {
    private final Widget widget;

    @Override
    public void startCallActivity() {
        CallManager.INSTANCE.startJitsiCallActivity(this.widget, true);
    }

    @Nullable
    public String info() {
        StringBuilder builder = new StringBuilder();
        String mode = this.getMode$finovideochat_release();
        // This yields "jitsi & " followed by the widget id, or the text null when no widget is
        // held, because StringBuilder appends null as the word null.
        return builder.append(mode).append(" & ").append(this.widget != null?this.widget.getWidgetId():null).toString();
    }

    public boolean isValid() {
        if(this.widget == null) {
            return false;
        } else if(!this.widget.isActive()) {
            return false;
        } else {
            // The call is valid only when the held widget is the one WidgetManager currently finds
            // as the jitsi widget of its room in the current session. A missing session, data
            // handler or room gives false.
            ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
            MXSession session = sessionManager.getCurrentSession();
            if(session != null) {
                MXDataHandler dataHandler = session.getDataHandler();
                if(dataHandler != null) {
                    Room room = dataHandler.getRoom(this.widget.getRoomId());
                    if(room != null) {
                        Widget widget = WidgetManager.getInstance().findJitsiWidget(ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room);
                        String activeWidgetId = widget != null?widget.getWidgetId():null;
                        Widget callWidget = this.widget;
                        // If WidgetManager finds no widget, activeWidgetId is null. The check then
                        // passes only if the held widget's id is also null, because
                        // TextUtils.equals treats two nulls as equal.
                        if(TextUtils.equals(activeWidgetId, callWidget.getWidgetId())) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }

    public JitsiCall(@Nullable Widget widget) {
        super("jitsi");
        this.widget = widget;
    }
}
