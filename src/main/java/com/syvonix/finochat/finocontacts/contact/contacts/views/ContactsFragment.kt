package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.ContactApiProviderKt
import com.syvonix.finochat.finocontacts.contact.contacts.adapter.ContactsAdapter
import com.syvonix.finochat.finocontacts.contact.contacts.group.NewFriendGroup
import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.cache.ContactManager
import com.syvonix.finochat.repository.event.ContactsUpdateEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.utility.views.AnimatedExpandableListView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Contacts tab: the pending invitations (when options.contact.showInvitationInContact moves them
 * here from the chats list), my friends from the friend table, then one group per organization
 * entry of the group table, each filled from fsc/users/{fcid}/contacts/{type}. Rows browse (mode 0).
 * A ContactsUpdateEvent reloads the rows; an enabled one refetches the contacts first, whose save
 * posts the plain event that reloads.
 */
@Route(path = "/finocontacts/contactsFragment")
class ContactsFragment : Fragment() {

    private var adapter: ContactsAdapter? = null
    private var disposable: Disposable? = null
    private var updates: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.finocontacts_fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<AnimatedExpandableListView>(R.id.contact_list)
        val contactsAdapter = ContactsAdapter(activity, 0)
        adapter = contactsAdapter
        listView.setAdapter(contactsAdapter)
        listView.setOnGroupClickListener { _, _, groupPosition, _ ->
            if (listView.isGroupExpanded(groupPosition)) listView.collapseGroupAnimated(groupPosition)
            else listView.expandGroupAnimated(groupPosition)
            true
        }
        updates = RxBus.instance.bus.ofType(ContactsUpdateEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it.enabled) ContactManager.INSTANCE.refreshContact(true) else load() }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        disposable?.dispose()
        val context = activity ?: return
        disposable = Observable.fromCallable { loadGroups(context) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter?.setData(it) }, { it.printStackTrace() })
    }

    private fun loadGroups(context: android.content.Context): List<ContactGroupWrapper> {
        val groups = ArrayList<ContactGroupWrapper>()
        val session = ServiceLocator.getInstance().sessionManager.currentSession
        if (session != null && ServiceLocator.getInstance().options.contact.showInvitationInContact) {
            // Newest first: the group shows the count and the newest invitation.
            val invites = RoomSummaryUtils.getRoomSections(session).inviteSummaries
            if (!invites.isNullOrEmpty()) groups.add(NewFriendGroup(context, invites.size, invites[0]))
        }
        val friends = ContactGroupWrapper()
        friends.groupType = ContactGroupWrapper.GROUP_CONTACT
        friends.contacts = DatabaseHolder.INSTANCE.friends
        groups.add(friends)
        val myId = session?.myUserId ?: return groups
        val api = ContactApiProviderKt.createContactApi()
        for (dynamic in DatabaseHolder.INSTANCE.daoSession.groupDynamicDao.loadAll()) {
            val type = dynamic.type ?: continue
            val group = ContactGroupWrapper()
            group.groupType = ContactGroupWrapper.GROUP_DYNAMIC
            group.groupDynamic = dynamic
            group.items = try {
                api.getFscContactType(myId, type).blockingFirst()
            } catch (e: Exception) {
                e.printStackTrace()
                continue
            }
            groups.add(group)
        }
        return groups
    }

    override fun onDestroyView() {
        disposable?.dispose()
        updates?.dispose()
        super.onDestroyView()
    }
}
