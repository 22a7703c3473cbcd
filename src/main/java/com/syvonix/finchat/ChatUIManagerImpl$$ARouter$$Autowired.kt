/*
 * Fills the three service fields of a ChatUIManagerImpl by looking each one up through ARouter by
 * route path and casting the result to its service interface. ChatUIManagerImpl's constructor
 * calls ARouter.inject(this), which reaches this class. A lookup that yields null leaves the field
 * null, which the nullable casts allow.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finochat.conversation.api.ConversationService
import com.syvonix.finochat.finocontactsapi.SelectorService

class `ChatUIManagerImpl$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject is handed any object other than a
        // ChatUIManagerImpl.
        val substitute = target as ChatUIManagerImpl
        // conversationService
        run {
            substitute.conversationService = ARouter.getInstance().build("/finoconversation/conversationService").navigation() as ConversationService?
        }
        // selectorService
        run {
            substitute.selectorService = ARouter
                    .getInstance().build("/finocontacts/service/selectorService").navigation() as SelectorService?
        }
        // appletService
        run {
            substitute.appletService = ARouter
                .getInstance().build("/finoapplet/appletService").navigation() as AppletService?
        }
    }
}
