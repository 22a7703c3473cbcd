/*
 * Loads the current user's tags and shows one category of them in a TagFlowLayout through
 * AdvancedTagsAdapter, using the "TYPE" argument to choose the category. onViewCreated creates the
 * adapter first and then starts fetchTags. The fetch runs off the main thread, and applyTags hands
 * the matching subset to the adapter. A TagConstants event on RxBus, or the fragment becoming
 * visible while the registry count is not 0, calls adapter.refresh. The list then leaves out the
 * tags the host activity has taken.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.createContactApi
import com.syvonix.finochat.finocontacts.contact.tags.advanced.adapter.AdvancedTagsAdapter
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagViewRegistry
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagIndex
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagConstants
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AdvancedTagsFragment : DisposableFragment() {
    /**
     * If the key is missing, the value is "TYPE_SYSTEM"; with no arguments at all it is null, and
     * applyTags then matches no branch.
     */
    private val type: String? by lazy { arguments?.getString("TYPE", "TYPE_SYSTEM") }
    private val isStrangerSelectable: Boolean by lazy {
        arguments?.getBoolean("EXTRA_STRANGLE_SELECTABLE", true) ?: true
    }

    private var adapter: AdvancedTagsAdapter? = null

    private fun applyTags(allTags: AllTags?) {
        if (allTags == null) return
        // "TYPE_ALL" puts cust tags first, then sys tags if isStrangerSelectable. It also posts
        // the number of distinct users across them.
        when (type) {
            "TYPE_ALL" -> {
                val tags = ArrayList<TagResult>()
                allTags.cust?.let { tags.addAll(it) }
                if (isStrangerSelectable) {
                    allTags.sys?.let { tags.addAll(it) }
                }
                adapter?.setTags(tags)
                // Users are counted by TagUser equality: a cust tag with users A and B plus a sys
                // tag with B and C gives {A, B, C} and TagIndex(3).
                val tagUsers = HashSet<TagUser>()
                // map is used only for its side effect; its result is discarded.
                tags.map {
                    it.result?.let { tagUsers.addAll(it) }
                }
                RxBus.instance.post(TagIndex(tagUsers.size))
            }
            "TYPE_SYSTEM" -> allTags.sys?.let { adapter!!.setTags(it) }
            "TYPE_CUST" -> allTags.cust?.let { adapter!!.setTags(it) }
        }
    }

    private fun fetchTags() {
        // The !! throws if no session is active.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        // The request is tied to the fragment's lifecycle and runs on the io scheduler. The result
        // arrives on the main thread because applyTags updates views. On an error the message is
        // only logged and the list stays as it was.
        createContactApi().getAllTags(session.myUserId)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { applyTags(it) }, Consumer<Throwable> {
                    AppLogger.logError("TagsTypesFragment", it.localizedMessage)
                })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.finocontacts_fragment_adv_filter,
                container,
                false
                )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created before fetchTags starts, so the fetched result has somewhere to
        // go.
        this.adapter = AdvancedTagsAdapter(activity!!, type)
        val flowAll = view.findViewById<TagFlowLayout>(R.id.flowLayoutAll)
        flowAll.adapter = adapter

        fetchTags()
        // Every TagConstants event triggers a refresh. Disposing at DESTROY_VIEW stops events from
        // reaching the adapter of a view that is gone.
        RxBus.instance.bus
                .filter { it is TagConstants }
                .cast(TagConstants::class.java)
                .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { adapter?.refresh() }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            // This cast assumes the host activity implements TagViewRegistry and throws
            // otherwise.
            val count = (activity as TagViewRegistry).count
            // A count of 0 means preview mode, where nothing is ever removed, so no refresh is
            // needed. Before onViewCreated runs, adapter is null and the call does nothing.
            if (count != 0) {
                adapter?.refresh()
            }
        }
    }

    companion object {
        /**
         * This returns only the argument Bundle, with keys that match the lazy reads above; the
         * caller creates the fragment and sets the Bundle as its arguments.
         */
        fun newInstance(tagType: String, isStrangerSelectable: Boolean): Bundle {
            val b = Bundle()
            b.putString("TYPE", tagType)
            b.putBoolean("EXTRA_STRANGLE_SELECTABLE", isStrangerSelectable)
            return b
        }
    }
}
