/*
 * Shows an organization's branches followed by its users in one RecyclerView, reading an
 * interaction mode and the list of checked ids from the host activity when that activity
 * implements the group ContactsCallback. setData sorts the branches off the main thread and
 * replaces the list. It then sorts the users either by rank or by pinyin and publishes them. Next
 * it queries the friend table for each user on the computation scheduler, and each hit goes into
 * selectedIds. A final refresh follows, and on the pinyin path the index letters go to the
 * callback. Rows are bound by position: branches first, then users. In mode 2, check-box clicks
 * and selectAll report the selection through the host's setTitles and setTitle calls.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.group.BranchViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseProfileActivity
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.db.Organization
import com.syvonix.finochat.model.db.OrganizationUser
import com.syvonix.finochat.model.db.OrganizationUserWrapper
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.setVisible
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.toast

@SuppressLint("CheckResult")
class ContactsAdapter2(
    private val activity: Activity,
    private val callback: ContactsCallback?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Sorted by rank, highest first. These rows occupy adapter positions 0 to size-1.
     */
    private val branches = ArrayList<Organization>()
    /**
     * Replaced as a whole by setData. A user's adapter position is its index here plus
     * branches.size.
     */
    private var userWrappers = listOf<OrganizationUserWrapper>()
    /**
     * Assigned only when a contacts pipeline completes, so rows bound before that still see the
     * previous key.
     */
    private var sortKey: String? = null
    /**
     * Fcids of users that have a friend record. setData adds to this list and nothing in this
     * class removes entries, so ids from earlier setData calls stay.
     */
    private val selectedIds = ArrayList<String>()
    /**
     * Index letters built while the pinyin path runs. On that path the list is handed to
     * callback.setUsers on completion.
     */
    private val sectionLetters = ArrayList<String>()
    /**
     * When true, every untagged user is checkable in mode 2. When false, only users in selectedIds
     * are checkable.
     */
    private var restricted = true
    /**
     * When false, the current session's user is disabled in mode 2 and skipped by selectAll.
     */
    private var includeSelf = true
    private val inflater = LayoutInflater.from(activity)
    /**
     * String.matches needs the whole string to match, so only a single uppercase letter passes. A
     * lowercase or non-Latin first character falls under "#".
     */
    private val letterPattern = "[A-Z]".toRegex()
    /**
     * Only disableItem reads this, during binding on the main thread, so no synchronization is
     * used.
     */
    private val uncheckableDrawable by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(activity, R.drawable.ic_checkbox_uncheckable)
    }
    private val enabledTextColor = Color.parseColor("#3c3c3c")
    private val disabledTextColor = Color.parseColor("#c3c5c4")
    /**
     * Stays null unless the activity implements the interface. Mode 2 code dereferences it with
     * !!.
     */
    private var host: com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback? = null
    /**
     * Read once in init and stays 0 when there is no host, which makes every user row open a
     * profile.
     */
    private var mode: Int = 0
    /**
     * A snapshot taken at construction. bindCheckableUser dereferences it with !!, so mode 2 needs
     * a host that returned a non-null list.
     */
    private var checkedIds: List<String>? = null

    private var branchesDisposable: Disposable? = null

    private var contactsDisposable: Disposable? = null

    /**
     * The host is queried only here, so a later change to its count does not switch the adapter's
     * mode.
     */
    init {
        if (activity is com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback) {
            host = activity
            mode = activity.getCount()
            checkedIds = activity.getNames()
        }
    }

    override fun getItemCount(): Int {
        return branches.size + userWrappers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val kind = getItemKind(position)
        if (kind == 0) {
            bindBranch(holder, position)
        } else {
            bindContact(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemKind(position)
    }

    /**
     * The check box is shown only in mode 2. Branch rows and contact rows use separate view types,
     * so a recycled contact holder keeps this visibility.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = inflater.inflate(R.layout.finocontacts_item_branch, parent, false)
            return BranchViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.finocontacts_item_contacts, parent, false)
            val viewHolder = ContactViewHolder(view)
            if (mode == 2) {
                viewHolder.checkBox.visibility = View.VISIBLE
            }
            return viewHolder
        }
    }

    // Branches come first, followed by the users
    private fun getItemKind(position: Int): Int {
        // Example: with 3 branches, positions 0 to 2 are kind 0 and position 3 is userWrappers[0].
        return if (position <= branches.size - 1) {
            0
        } else {
            1
        }
    }

    /**
     * Finds the first unpinned user (topTime 0) whose pinyin starts with the letter. Because
     * addSectionLetter clears the pinyin of later users with the same letter, this lands on the
     * row that shows the header. Example: with 2 branches and a match at index 4, it returns 6. It
     * returns -1 when there is no match.
     */
    fun getPositionForLetter(letter: Char): Int {
        if (userWrappers.isEmpty()) {
            return -1
        }
        var i = 0
        for (wrapper in userWrappers) {
            val firstLetter = wrapper.pinyin?.get(0)

            if (wrapper.user.topTime == 0L && firstLetter != null && firstLetter == letter) {
                return i + branches.size
            }
            i++
        }
        return -1
    }

    fun setData(branches: List<Organization>, users: List<OrganizationUser>?, sortKey: String?) {
        // Cancelling both earlier pipelines stops a slower, older setData call from overwriting
        // the lists or adding stale ids.
        branchesDisposable?.dispose()
        contactsDisposable?.dispose()
        branchesDisposable = Observable.fromIterable(branches)
            .observeOn(Schedulers.io())
            .toSortedList { lhs, rhs ->
                when {
                    // Returning 1 when lhs ranks lower puts higher ranks first. Ranks 1, 5, 3
                    // become 5, 3, 1.
                    lhs.rank < rhs.rank -> 1
                    lhs.rank > rhs.rank -> -1
                    else -> 0
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The new branches replace the old list, so calling setData again shows them once.
                this.branches.clear()
                this.branches.addAll(it)
                notifyDataSetChanged()

                // Rebuilt on each call. "·" comes first only when there are both branches and
                // users.
                sectionLetters.clear()
                if (this.branches.isNotEmpty() && (users != null) && users.isNotEmpty()) {
                    this.sectionLetters.add("·")
                }
                // Only "rank" takes the rank path. Every other key, "topTime" included, takes the
                // pinyin path.
                when (sortKey) {
                    "rank" -> {
                        val userObservable = Observable.fromIterable(users ?: emptyList())
                            .observeOn(Schedulers.io())
                            .map { OrganizationUserWrapper(it, true) }
                            .toSortedList(RankComparator())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMapObservable {
                                // Assigned and announced on the main thread before the per-user
                                // friend lookups start, so the rows are drawn even if a lookup fails.
                                userWrappers = it
                                notifyDataSetChanged()
                                Observable.fromIterable(it)
                            }
                            .observeOn(Schedulers.computation())
                            .map {
                                // Users without a friend record map to "" and are dropped by the
                                // filter below, so only friends reach selectedIds.
                                val friend =
                                    DatabaseHolder.INSTANCE.daoSession.friendDao.queryBuilder()
                                        .where(FriendDao.Properties.ToFcid.eq(it.user.fcid))
                                        .unique()
                                friend?.toFcid ?: ""
                            }
                            .filter { it.isNotEmpty() }
                            .observeOn(AndroidSchedulers.mainThread())
                        // The refresh on completion redraws the rows with the friend lookups'
                        // results; an error in a lookup skips it.
                        contactsDisposable = userObservable
                            .subscribe(
                                { id -> selectedIds.add(id) },
                                { e ->
                                    AppLogger.logger.logVerbose(
                                        "OrganizationAdapter",
                                        e.localizedMessage
                                    )
                                },
                                { this.sortKey = sortKey; notifyDataSetChanged() }
                            )
                    }
                    else -> {
                        // On this path the wrappers are built with the single-argument constructor
                        // and sorted with TopPinyinComparator.
                        val userObservable = Observable.fromIterable(users ?: emptyList())
                            .observeOn(Schedulers.io())
                            .map { OrganizationUserWrapper(it) }
                            .toSortedList(TopPinyinComparator())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMapObservable {
                                userWrappers = it
                                notifyDataSetChanged()
                                Observable.fromIterable(it)
                            }
                            .map {
                                // Runs on the main thread in sorted order, before the hop to
                                // computation. Section letters therefore follow the list order,
                                // and the first user of each letter keeps its header before any
                                // row is redrawn.
                                addSectionLetter(it)
                                it.user.fcid
                            }
                            .observeOn(Schedulers.computation())
                            .map {
                                val friend =
                                    DatabaseHolder.INSTANCE.daoSession.friendDao.queryBuilder()
                                        .where(FriendDao.Properties.ToFcid.eq(it))
                                        .unique()
                                friend?.toFcid ?: ""
                            }
                            .filter { it.isNotEmpty() }
                            .observeOn(AndroidSchedulers.mainThread())
                        contactsDisposable = userObservable
                            .subscribe(
                                { id ->
                                    selectedIds.add(id)
                                },
                                { e -> AppLogger.logger.logVerbose("OrganizationAdapter", e.localizedMessage) },
                                {
                                    // On completion the key is stored, rows are redrawn against
                                    // the final selectedIds, and the collected letters are passed
                                    // to the callback. The rank path does not call setUsers.
                                    this.sortKey = sortKey
                                    notifyDataSetChanged()
                                    callback?.setUsers(sectionLetters)
                                }
                            )
                    }
                }
            }, { e ->
                AppLogger.logger.logErrorWithThrowable("OrganizationAdapter", "Branches", e)
            })
    }

    /**
     * Does not refresh the list. Rows bound earlier keep their state until the next notify.
     */
    fun setRestricted(restricted: Boolean) {
        this.restricted = restricted
    }

    fun isRestricted(): Boolean = restricted

    /**
     * The position indexes branches directly because branches come first. The click builds the
     * fragment with the restricted and includeSelf values current at click time.
     */
    private fun bindBranch(holder: RecyclerView.ViewHolder, position: Int) {
        val item = branches[position]
        holder as BranchViewHolder
        holder.branchName.text = item.name
        holder.itemView.setOnClickListener {
            val fragment =
                OrganizationFragment.newInstanceWithId(item.id, item.type, item.name, restricted, includeSelf)
            host?.setFragmentManager(fragment)
        }
    }

    private fun bindContact(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ContactViewHolder
        // Subtracting branches.size maps the adapter position into userWrappers. Example: 2
        // branches, position 5 gives userWrappers[3].
        with(userWrappers[position - branches.size]) {
            val contact = this.user
            // Other sort keys leave the view's activated state unchanged.
            if (sortKey == "topTime") {
                holder.itemView.isActivated = contact.topTime > 0
            }
            bindSectionLetter(this, holder)
            bindUser(contact, holder)
            // 0: open the profile, 1: pick a single user, 2: multi-select with check boxes
            when (mode) {
                0 -> {
                    holder.itemView.setOnClickListener { showProfile(contact) }
                }
                1 -> {
                    holder.itemView.setOnClickListener {
                        host?.setTitles(contact.fcid, contact.name)
                    }
                }
                2 -> {
                    // Checks run in this order: a tagged user is disabled first. Then restricted
                    // mode or a friend id makes the row checkable, except for the current user
                    // when includeSelf is false. Anything else is disabled. Example: restricted
                    // false and fcid not in selectedIds gives a disabled row.
                    if (host!!.getTags()!!.contains(contact.fcid)) {
                        disableItem(holder)
                    } else if (restricted || selectedIds.contains(contact.fcid)) {
                        if (!includeSelf) {
                            val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()
                            if (session!!.myUserId == contact.fcid) {
                                disableItem(holder)
                            }else{
                                bindCheckableUser(contact, holder)
                            }
                        }else {
                            bindCheckableUser(contact, holder)
                        }

                    } else {
                        disableItem(holder)
                    }
                }
            }
        }
    }

    /**
     * Unchecks the box, shows the uncheckable drawable, disables the row and removes its click
     * listener.
     */
    private fun disableItem(holder: ContactViewHolder) {
        with(holder.checkBox) {
            isChecked = false
            background = uncheckableDrawable
            holder.itemView.isEnabled = false
            holder.itemView.setOnClickListener(null)
        }
    }

    private fun showProfile(contact: OrganizationUser) {
        // A state of -10000 is treated as unavailable: it shows a toast instead of launching the
        // profile.
        if (contact.state == -10000L) {
            activity.toast(R.string.fc_user_not_available)
        } else {
            BaseProfileActivity.ProfileViewLauncher.launch(
                activity,
                contact.fcid,
                contact.name,
                contact.state,
                true,
                botAppId = contact.appId
            )
        }
    }

    /**
     * The external marker is hidden for the current user, and names with state -10000 use the grey
     * text color.
     */
    private fun bindUser(user: OrganizationUser, holder: ContactViewHolder) {
        with(holder) {
            nameView.text = user.name
            externalView?.let {
                val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()
                val isSelf = ChatHelper.isSameUserId(session!!.myUserId, user.fcid)
                setVisible(it, !isSelf)
            }
            nameView.setTextColor(
                if (user.state == -10000L) {
                    disabledTextColor
                } else {
                    enabledTextColor
                }
            )
            holder.setBotVisible(user.fcid)
            ImageLoaders.userAvatarLoader().loadDefault(activity, user.fcid, avatarView)
        }
    }

    // Pinned users share the "·" section, names not starting with A-Z go under "#";
    // only the first user of each letter keeps its pinyin so that it shows the header
    private fun addSectionLetter(wrapper: OrganizationUserWrapper) {
        // Example: unpinned wrappers with pinyin starting B, B and 1 add "B" and "#". The second B
        // wrapper's pinyin is set to null, so only the first shows a header. A pinned user adds
        // "·" once and keeps its pinyin.
        val firstLetter = wrapper.pinyin.firstOrNull()?.toString()
        if (firstLetter != null && firstLetter.matches(letterPattern)) {
            if (wrapper.user.topTime == 0L) {
                if (!sectionLetters.contains(firstLetter)) {
                    sectionLetters.add(firstLetter)
                } else {
                    wrapper.pinyin = null
                }
            } else {
                if (!sectionLetters.contains("·")) {
                    sectionLetters.add("·")
                }
            }
        } else {
            if (!sectionLetters.contains("#")) {
                sectionLetters.add("#")
            }
        }
    }

    /**
     * The header shows the first character of the pinyin and is hidden when the pinyin is null or
     * blank. Wrappers on the rank path never pass through addSectionLetter, so each one with a
     * non-blank pinyin shows a header.
     */
    private fun bindSectionLetter(wrapper: OrganizationUserWrapper, holder: ContactViewHolder) {
        if (holder.headerCapitalView != null) {
            val wrapperPinyin = wrapper.pinyin
            if (wrapperPinyin.isNullOrBlank()) {
                setVisible(holder.headerCapitalView, false)
            } else {
                setVisible(holder.headerCapitalView, true)
                holder.headerCapitalView!!.text = wrapperPinyin.substring(0, 1)
            }
        }
    }

    private fun bindCheckableUser(user: OrganizationUser, holder: ContactViewHolder) {
        with(holder.checkBox) {
            // The box is reset from checkedIds on every bind. A toggled state survives a rebind
            // only if checkedIds reflects the host's change.
            user.checked = checkedIds!!.contains(user.fcid)
            isChecked = user.checked
            background = null
            holder.itemView.isEnabled = true
            holder.itemView.setOnClickListener {
                // Unchecking reports the fcid through setTitle. Checking reports it through
                // setTitles, except for state -10000 users, which get a toast and stay unchecked.
                if (this.isChecked) {
                    user.checked = false
                    this.isChecked = false
                    host?.setTitle(user.fcid)
                    callback?.notifyChanged()
                } else {
                    if (user.state != -10000L) {
                        user.checked = true
                        this.isChecked = true
                        host?.setTitles(user.fcid, user.name)
                        callback?.clearUsers()
                    } else {
                        activity.toast("用户尚未激活")
                    }
                }
            }
        }
    }


    /**
     * Like setRestricted, this does not refresh the list.
     */
    fun setIncludeSelf(includeSelf: Boolean) {
        this.includeSelf = includeSelf
    }

    fun isIncludeSelf(): Boolean = includeSelf

    /**
     * Does nothing unless users are loaded and the mode is 2. It then applies the same eligibility
     * rules as binding. toAdd true adds the eligible active users and false removes every eligible
     * user. The final refresh rebinds the boxes from checkedIds.
     */
    fun selectAll(toAdd: Boolean) {
        if (userWrappers.isEmpty() || mode != 2) {
            return
        }

        userWrappers.forEach {
            val contact = it.user
            // Uses the same eligibility rules as bindContact in mode 2, and like a single click in
            // bindCheckableUser it does not add an inactive (-10000) user. The !! throws if host
            // is null.
            if (host?.getTags()?.contains(contact.fcid)!! || (!restricted && !selectedIds.contains(contact.fcid))) {
                return@forEach
            }
            if (!includeSelf) {
                val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()
                if (session!!.myUserId == contact.fcid) {
                    return@forEach
                }
            }
            if (toAdd) {
                if (contact.state != -10000L) host?.setTitles(contact.fcid, contact.name)
            } else {
                host?.setTitle(contact.fcid)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Cancels pending sorting and friend lookups. A later setData call starts new ones, so the
     * adapter stays usable.
     */
    fun clearDisposables() {
        branchesDisposable?.dispose()
        contactsDisposable?.dispose()
    }

    companion object
}
