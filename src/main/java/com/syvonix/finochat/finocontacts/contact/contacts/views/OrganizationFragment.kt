package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.ContactApiProviderKt
import com.syvonix.finochat.finocontacts.contact.contacts.adapter.ContactsAdapter2
import com.syvonix.finochat.finocontacts.contact.contacts.adapter.ContactsCallback
import com.syvonix.finochat.services.ServiceLocator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One level of the organization tree (GET fsc/users/{fcid}/contacts/{type}/{id}; id "-1" loads
 * the type's top level), shown through ContactsAdapter2.
 */
class OrganizationFragment : Fragment(), ContactsCallback {

    private var adapter: ContactsAdapter2? = null
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.finocontacts_fragment_organization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(activity)
        val organizationAdapter = ContactsAdapter2(activity, this)
        organizationAdapter.setRestricted(args.getBoolean(EXTRA_SELECT_ALL, true))
        organizationAdapter.setIncludeSelf(args.getBoolean(EXTRA_SELF_SELECTABLE, true))
        adapter = organizationAdapter
        list.adapter = organizationAdapter
        val id = args.getString(EXTRA_ID) ?: "-1"
        val type = args.getString(EXTRA_TYPE) ?: ""
        val myId = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
        val api = ContactApiProviderKt.createContactApi()
        val request = if (id == "-1") api.getFscContactType(myId, type) else api.getFscContactsDetail(myId, type, id)
        disposable = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                organizationAdapter.setData(it.branches ?: emptyList(), it.users, if (type == "mybots") "rank" else null)
            }, { it.printStackTrace() })
    }

    override fun notifyChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun setUsers(userId: ArrayList<String>) {
    }

    override fun clearUsers() {
    }

    fun selectAll(toAdd: Boolean) {
        adapter?.selectAll(toAdd)
    }

    override fun onDestroyView() {
        disposable?.dispose()
        adapter?.clearDisposables()
        super.onDestroyView()
    }

    companion object {
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_NAME = "EXTRA_NAME"
        const val EXTRA_SELECT_ALL = "EXTRA_SELECT_ALL"
        const val EXTRA_SELF_SELECTABLE = "EXTRA_SELF_SELECTABLE"

        @JvmStatic
        fun newInstanceWithId(id: String?, type: String?, name: String?, selectAll: Boolean, selfSelectable: Boolean): OrganizationFragment {
            val fragment = OrganizationFragment()
            val args = Bundle()
            args.putString(EXTRA_ID, id)
            args.putString(EXTRA_TYPE, type)
            args.putString(EXTRA_NAME, name)
            args.putBoolean(EXTRA_SELECT_ALL, selectAll)
            args.putBoolean(EXTRA_SELF_SELECTABLE, selfSelectable)
            fragment.arguments = args
            return fragment
        }
    }
}
