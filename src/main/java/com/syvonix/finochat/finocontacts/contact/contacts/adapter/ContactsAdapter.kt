/*
 * Renders contact groups as expandable headers with their members as child rows. The constructor's
 * mode picks the row behaviour: 0 opens profiles or pages on tap, 1 reports a single pick to the
 * host, and 2 shows checkboxes for multi-selection. setData replaces the whole group list.
 * getGroupView and getRealChildView then branch on each wrapper's groupType string to bind a
 * header or a row. Dynamic groups list branches first and users after them, so a child index is
 * split at the branch count. When the Activity implements ContactsCallback, the selection rules
 * are read from it once at construction, and every pick or unpick is written back through it.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.group.NewFriendGroup as ContactsNewFriendWrapper
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactViewHolder as ContactsViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.group.InvitationViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseProfileActivity
import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.AnimatedExpandableListView
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

/**
 * mode 0 navigates on tap, mode 1 sends one pick through callback.setTitles, and mode 2 binds
 * checkboxes through bindContactItem; organisation branches treat every non-zero mode as a
 * selecting mode.
 */
class ContactsAdapter(private val activity: Activity, private val mode: Int) :
    AnimatedExpandableListView.AnimatedExpandableListAdapter() {
    /**
     * Start inset in pixels for the header line view, used only by GroupFix and
     * GROUP_NEW_FRIEND_DEF headers; every other header resets it to 0, because header views are
     * recycled.
     */
    private val marginStart = activity.dip(10)
    private val inflater = activity.layoutInflater
    /**
     * Assigned only in init when the activity implements ContactsCallback; that is a precondition
     * for modes 1 and 2, and for organisation clicks outside mode 0, since all of them call it.
     */
    private lateinit var callback: ContactsCallback
    private val groups = mutableListOf<ContactGroupWrapper>()
    /**
     * IDs already picked, as returned by callback.getNames() at construction; bindContactItem
     * ticks an enabled row whose id is in this list, and a null list leaves every such row
     * unticked.
     */
    private var checkedFcids: List<String>? = null

    private val normalColor = activity.attrColor(R.attr.TP_color_normal)
    private val normalColorStateList = ColorStateList.valueOf(normalColor)
    private var uncheckableIcon: Drawable? = null
    // 是否全选
    private var selectAll = true
    // 是否可选自己
    private var selfSelectable = true
    /**
     * Distinct friend IDs from the local database, filled only when selectAll is false;
     * bindContactItem then allows a row only if its id is here. The list is read once, so friends
     * added later are not seen by this adapter instance.
     */
    private val friendFcids = mutableListOf<String>()

    /**
     * The order matters: callback must be assigned before its getters are read, and selectAll must
     * be known before deciding whether to load the friend list.
     */
    init {
        if (activity is ContactsCallback) {
            callback = activity
            uncheckableIcon = ContextCompat.getDrawable(activity, R.drawable.ic_checkbox_uncheckable)
            checkedFcids = callback.getNames()
            selectAll = callback.isExpanded()
            selfSelectable = callback.isEnabled()
            if (!selectAll) {
                friendFcids.addAll(DatabaseHolder.INSTANCE.friends.map { it.toFcid }.distinct())
            }
        }
    }

    private val availableColor by lazy {
        ContextCompat.getColor(activity, R.color.color_3c3c3c)
    }

    /**
     * Name colour for organisation users whose state is -10000L, the same state that turns their
     * tap into a toast.
     */
    private val unavailableColor by lazy { ContextCompat.getColor(activity, R.color.color_c3c5c4) }

    override fun getGroup(groupPosition: Int): Any = groups[groupPosition]

    /**
     * Matches the two header layouts inflated in getGroupView: the new-friend header and the
     * ordinary contacts header.
     */
    override fun getGroupTypeCount(): Int {
        return 2
    }

    /**
     * IDs are plain positions and hasStableIds is false, so an id names whatever group currently
     * sits at that index after setData.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val group = groups[groupPosition]
        // This branch inflates a fresh view on every call and never reuses convertView; the cast
        // to NewFriendGroup holds only while the wrapper's class matches this groupType.
        if (group.groupType == "GROUP_NEW_FRIEND_TRUE") {
            val view = inflater.inflate(R.layout.finocontacts_item_contacts_new_friend_header, parent, false)
            val invitationViewHolder = InvitationViewHolder(view)
            val newFriend = group as ContactsNewFriendWrapper
            invitationViewHolder.bind(newFriend.summary, newFriend.unreadCount)
            return view
        }
        val holder: ContactsViewHolder
        val view: View
        // A recycled view is reused only if its tag is a ContactsViewHolder; any other view, such
        // as a new-friend header, fails the check and a new header is inflated.
        if (convertView != null && convertView.tag is ContactsViewHolder) {
            holder = convertView.tag as ContactsViewHolder
            view = convertView
        } else {
            view = inflater.inflate(R.layout.finocontacts_item_contacts_header, parent, false)
            holder = ContactsViewHolder(view)
        }

        bindGroupHeader(holder, groupPosition, isExpanded)
        return view
    }

    override fun getGroupCount(): Int = groups.size

    /**
     * The returned object mirrors what getRealChildView binds. GroupCreateByTags returns the group
     * itself, and unknown types return the Int 0 rather than a model object.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val group = groups[groupPosition]
        return when (group.groupType) {
            "GroupContact" -> {
                group.contacts[childPosition]
            }
            "GroupDynamic" -> {
                val wrapper = groups[groupPosition]
                val branches = wrapper.items
                // Branches come first. For example, with 3 branches and 2 users, childPosition 2
                // is the last branch and childPosition 4 maps to users[1].
                if (childPosition <= branches.branches.size - 1) {
                    branches.branches[childPosition]
                } else {
                    val userPos = childPosition - branches.branches.size
                    branches.users[userPos]
                }
            }
            "GroupFix" -> {
                (group.`object` as List<*>)[childPosition] as ContactGroupWrapper
            }
            "GroupCreateByTags" -> {

                group
            }
            else -> 0
        }
    }

    /**
     * Child ids are positions within their own group, so children of different groups share ids.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getRealChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {

        // Unlike getGroupView, a non-null convertView is cast straight to ContactsViewHolder,
        // which requires that child views come only from the child layout.
        val holder: ContactsViewHolder
        val view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.finocontacts_item_contacts, parent, false)
            holder = ContactsViewHolder(view)
        } else {
            holder = convertView.tag as ContactsViewHolder
            view = convertView
        }

        // group.items is read for every type but used only by the GroupDynamic branch.
        val group = this.groups[groupPosition]
        val branches = group.items

        // 线控制
        holder.lineView.setVisible(!isLastChild)
        // 字母头控制
        holder.headerCapitalView?.setVisible(false)

        // 机构标识控制
        holder.externalView?.setVisible(false)

        when (group.groupType) {
            "GroupContact" -> {
                val friend = group.contacts[childPosition]
                ImageLoaders.userAvatarLoader().loadDefault(activity, friend.toFcid, holder.avatarView)
                holder.nameView.setTextColor(availableColor)
                holder.nameView.text = friend.remark
                holder.setBotVisible(friend.toFcid)
                holder.setExternalVisible(friend.toFcid)

                // The capital letter header appears only when the layout has that view and
                // friend.chara is non-blank; the hide just above covers every other row.
                if (holder.headerCapitalView != null && !friend.chara.isNullOrBlank()) {
                    holder.headerCapitalView!!.setVisible(true)
                    holder.headerCapitalView!!.text = friend.chara
                }

                // Mode 2 leaves the checkbox's enabled and checked state to bindContactItem; modes
                // 0 and 1 hide the checkbox and act on tap.
                when (mode) {
                    0 -> {
                        holder.checkBox.visibility = View.GONE
                        holder.itemView.setOnClickListener {
                            BaseProfileActivity.launch(
                                activity,
                                friend.toFcid,
                                friend.getRemark()
                            )
                        }
                    }
                    1 -> {
                        holder.checkBox.visibility = View.GONE
                        holder.itemView.setOnClickListener {
                            callback.setTitles(friend.toFcid, friend.remark)
                        }
                    }
                    2 -> {
                        bindContactItem(view, holder, friend.toFcid, friend.remark)
                    }
                }
            }
            "GroupDynamic" -> {

                // Uses the same split as getChild, so rows and getChild agree on which index is a
                // branch and which is a user.
                when {
                    childPosition <= branches.branches.size - 1 -> bindOrganizationBranch(
                        branches,
                        holder,
                        view,
                        childPosition
                    )
                    else -> bindOrganizationUser(branches, holder, view, childPosition)
                }
            }
            "GroupFix" -> {
                // Children of a fixed group are nested ContactGroupWrapper entries, kept as a raw
                // list in group.object.
                val wrapper = group.`object` as List<*>
                val child = wrapper[childPosition] as ContactGroupWrapper
                holder.nameView.setTextColor(availableColor)
                holder.nameView.text = child.groupDynamic.name
                holder.checkBox.visibility = View.GONE
                // A "mybots" entry opens OrganizationActivity with id "-1" and a remote icon.
                // Every other fixed entry shows its local resId and uses the wrapper's own
                // listener.
                if (child.groupDynamic.type == "mybots") {
                    holder.itemView.setOnClickListener {
                        val type = child.groupDynamic.type
                        val dynamicName = child.groupDynamic.name

                        OrganizationActivity.start(activity, "-1", type, dynamicName)
                    }
                    ImageViewCompat.setImageTintList(holder.avatarView, null)
                    loadIcon(activity, child.groupDynamic.icon, holder.avatarView)
                } else {
                    ImageViewCompat.setImageTintList(holder.avatarView, null)
                    loadIcon(holder.avatarView.context, child.resId, holder.avatarView)
                    holder.itemView.setOnClickListener(child.listener)
                }

            }
        }
        return view
    }

    /**
     * The counts must agree with getChild: for GroupDynamic, items.count is indexed as branches
     * followed by users. GroupExtContact, GroupCreateByTags and GroupInject are header-only and
     * report no children.
     */
    override fun getRealChildrenCount(groupPosition: Int): Int {
        val group = groups[groupPosition]
        return when (group.groupType) {
            "GroupContact" -> {
                group.contacts?.size ?: 0
            }
            "GroupDynamic" -> {
                groups[groupPosition].items?.count ?: 0
            }
            "GroupFix" -> {
                group.`object`?.let {
                    (it as List<*>).size
                } ?: 0
            }
            "GroupExtContact", "GroupCreateByTags", "GroupInject" -> 0
            else -> 0
        }
    }

    /**
     * A null argument keeps the current groups and skips the refresh, while an empty collection
     * clears them. Any non-null input replaces the list wholesale before notifying.
     */
    fun setData(data: Collection<ContactGroupWrapper>?) {
        if (data == null) {
            return
        }
        groups.clear()
        groups.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The row action depends on branch.onclick. "href" opens the URL only in mode 0; in other
     * modes a toast says selection is unsupported. "window" and "fold" open OrganizationActivity
     * in mode 0; otherwise they pass the host a new OrganizationFragment.
     */
    private fun bindOrganizationBranch(
        branches: BranchesList,
        holder: ContactsViewHolder,
        view: View,
        position: Int
    ) {

        val branch = branches.branches[position]
        holder.nameView.setTextColor(availableColor)
        holder.nameView.text = branch.name

        holder.checkBox.visibility = View.GONE

        loadIcon(activity, branch.icon, holder.avatarView)

        // Re-enables the row, because a recycled view may have been disabled by bindContactItem.
        holder.itemView.isEnabled = true

        when (branch.onclick) {
            "href" -> {
                if (mode == 0) {
                    holder.itemView.setOnClickListener {
                        WebViewActivity.start(activity, branch.url)
                    }
                } else {
                    holder.itemView.setOnClickListener {
                        activity.toast("不支持选择操作")
                    }
                }
            }
            "window", "fold" -> {
                val id = branch.id
                val type = branch.type
                val branchName = branch.name
                when (mode) {
                    0 -> {
                        holder.itemView.setOnClickListener {
                            OrganizationActivity.start(
                                activity,
                                id,
                                type,
                                branchName
                            )
                        }
                    }
                    else -> {
                        holder.itemView.setOnClickListener {
                            // The fragment gets selectAll and selfSelectable, so picking inside a
                            // sub-branch follows the same rules as this list.
                            val fragment = OrganizationFragment.newInstanceWithId(
                                id, type, branchName,
                                selectAll, selfSelectable
                            )
                            callback.setFragmentManager(fragment)
                        }
                    }
                }
            }
        }
    }

    private fun bindOrganizationUser(
        branches: BranchesList,
        holder: ContactsViewHolder,
        view: View,
        position: Int
    ) {
        // Converts the adapter position into a users index. For example, with 3 branches, position
        // 5 gives users[2].
        val userPos = position - branches.branches.size
        val user = branches.users[userPos]
        val textColor =
            if (user.state == -10000L) unavailableColor else availableColor

        // If getDisplayName returns the fcid unchanged, the row shows user.name; any other result,
        // such as a remark, is shown in its place.
        val name = RemarkManager.instance.getDisplayName(user.fcid)
        if (name == user.fcid) {
            holder.nameView.text = user.name
        } else {
            holder.nameView.text = name
        }
        holder.nameView.setTextColor(textColor)

        ImageLoaders.userAvatarLoader().loadDefault(activity, user.fcid, holder.avatarView)

        when (mode) {
            0 -> {
                holder.checkBox.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    // Users in state -10000L get a toast instead of a profile; all others open
                    // BaseProfileActivity with their state and roomId.
                    if (user.state == -10000L) {
                        activity.toast("用户尚未激活")
                    } else {
                        BaseProfileActivity.launch(
                            activity,
                            user.fcid,
                            user.name,
                            user.state,
                            roomId = user.roomId
                        )

                    }
                }
            }
            1 -> {
                holder.checkBox.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    if (user.state == -10000L) {
                        activity.toast("用户尚未激活")
                    } else if (!TextUtils.isEmpty(user.fcid)) {
                        callback.setTitles(user.fcid, user.name)

                    }
                }
            }
            2 -> {
                // In mode 2 such users show a visible, unticked checkbox and only a toast on tap;
                // they never reach bindContactItem.
                if (user.state == -10000L) {
                    holder.itemView.setOnClickListener {
                        activity.toast("用户尚未激活")
                    }
                    with(holder.checkBox) {
                        visibility = View.VISIBLE
                        isChecked = false
                    }
                } else {
                    bindContactItem(view, holder, user.fcid, user.name)

                }

            }
        }


    }

    /**
     * A row is selectable only if its fcid is non-empty and either selectAll is on or the fcid is
     * a friend. For example, with selectAll false and friends [a, b], fcid c is disabled with no
     * listener. Inside that gate, the current user is blocked when selfSelectable is false. IDs in
     * callback.getTags() are disabled but still get a click listener. All other rows are enabled
     * and ticked from checkedFcids.
     */
    private fun bindContactItem(view: View, holder: ContactsViewHolder, fcid: String, name: String) {
        holder.checkBox.visibility = View.VISIBLE
        if (fcid.isNotEmpty() && (selectAll || friendFcids.contains(fcid))) {
            // Requires a current session, because getCurrentSession() is force-unwrapped.
            if (!selfSelectable && fcid == ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.getMyUserId()) {
                view.isEnabled = false
                view.setOnClickListener(null)
                holder.checkBox.isEnabled = false
            } else if (callback.getTags()!!.contains(fcid)) {
                view.isEnabled = false
                bindFriendClick(holder, fcid, name)
                holder.checkBox.isEnabled = false
            } else {
                view.isEnabled = true
                bindFriendClick(holder, fcid, name)
                holder.checkBox.isEnabled = true
                holder.checkBox.isChecked = checkedFcids?.contains(fcid) ?: false
            }
        } else {
            view.isEnabled = false
            view.setOnClickListener(null)
            holder.checkBox.isEnabled = false
        }
    }

    /**
     * Flips the checkbox locally and reports the change: unticking calls setTitle(fcid) and
     * ticking calls setTitles(fcid, name). The new state is not written into checkedFcids.
     */
    private fun bindFriendClick(holder: ContactsViewHolder, fcid: String, name: String) {
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (holder.checkBox.isChecked) {
                    holder.checkBox.isChecked = false
                    callback.setTitle(fcid)
                } else {
                    holder.checkBox.isChecked = true
                    callback.setTitles(fcid, name)
                }
            }
        })
    }

    /**
     * Submenu, checkbox, external badge and line margin are reset on every bind, because a
     * recycled header may carry another group's state.
     */
    private fun bindGroupHeader(holder: ContactsViewHolder, groupPosition: Int, isExpanded: Boolean) {

        val wrapper = groups[groupPosition]
        val type = wrapper.groupType
        holder.submenuView.visibility = View.GONE
        holder.checkBox.visibility = View.GONE
        holder.externalView?.setVisible(false)

        val isMyFriends = type == "GroupFix"
        val isDisplayInvitation: Boolean = ServiceLocator.getInstance().options.contact.showInvitationInContact

        // The divider is hidden only for a GroupFix header while invitations are shown in
        // contacts. GroupFix with invitations off, or any other type, keeps it visible.
        holder.dividerLine.setVisible(!isMyFriends || !isDisplayInvitation)
        val marginParams = holder.lineView.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.marginStart = 0

        when (type) {

            "GroupDynamic" -> {

                val size = wrapper.items?.count ?: 0
                // The line under the header appears only when the group is expanded and has at
                // least one child, so a collapsed or empty group shows none.
                val show1 = isExpanded && size != 0
                holder.lineView.setVisible(show1)

                holder.nameView.text = wrapper.groupDynamic.name
                val submenu = wrapper.groupDynamic.submenu

                // The submenu link appears only in mode 0, and only when both its name and url are
                // non-blank; in any other case it stays hidden.
                if (mode == 0 && submenu != null && !submenu.name.isNullOrBlank() && !submenu.url.isNullOrBlank()) {
                    with(holder.submenuView) {
                        visibility = View.VISIBLE
                        text = submenu.name
                        setOnClickListener {
                            WebViewActivity.start(
                                activity, submenu.url
                            )
                        }
                    }
                } else {
                    holder.submenuView.visibility = View.GONE
                }

                ImageViewCompat.setImageTintList(holder.avatarView, null)
                loadIcon(activity, wrapper.groupDynamic.icon, holder.avatarView)
            }
            "GroupInject" -> {
                holder.lineView.visibility = View.GONE
                holder.nameView.text = wrapper.groupDynamic.name
                val iconUrl = wrapper.groupDynamic.icon
                ImageViewCompat.setImageTintList(holder.avatarView, null)

                // Falls back to the wrapper's local resId when the remote icon URL is null or
                // blank.
                if (iconUrl.isNullOrBlank()) {
                    loadIcon(activity, wrapper.resId, holder.avatarView)
                } else {
                    loadIcon(activity, iconUrl, holder.avatarView)
                }


            }

            "GroupContact" -> {
                val show = isExpanded && (wrapper.contacts?.size ?: 0) != 0
                holder.lineView.setVisible(show)

                holder.nameView.text = "我的好友"
                // Only "my friends" tints its icon with the theme's normal colour; every other
                // header clears the tint, so a reused view does not keep it.
                ImageViewCompat.setImageTintList(holder.avatarView, normalColorStateList)
                loadIcon(activity, R.drawable.sdk_contacts_ic_myfriend, holder.avatarView)
            }
            "GroupExtContact" -> {
                holder.nameView.text = "外部联系人"
                ImageViewCompat.setImageTintList(holder.avatarView, null)
                loadIcon(activity, R.drawable.sdk_contacts_other, holder.avatarView)
            }
            "GroupFix" -> {
                marginParams.marginStart = marginStart
                // The line shows when items is null or has zero entries, and is hidden once the
                // wrapper holds items.
                holder.lineView.setVisible((wrapper.items?.count ?: 0) == 0)
                holder.nameView.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatarView, null)
                loadIcon(activity, wrapper.resId, holder.avatarView)
            }
            "GroupCreateByTags" -> {
                holder.lineView.visibility = View.GONE
                holder.nameView.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatarView, null)
                loadIcon(activity, wrapper.resId, holder.avatarView)
            }
            // 新好友
            "GROUP_NEW_FRIEND_DEF" -> {
                marginParams.marginStart = marginStart
                holder.lineView.visibility = View.VISIBLE
                holder.nameView.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatarView, null)
                loadIcon(activity, wrapper.resId, holder.avatarView)

            }
        }
    }

    /**
     * Every child reports as selectable; taps are handled by the listeners set on itemView during
     * binding.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun hasStableIds(): Boolean = false

    /**
     * Loads a remote icon from a URL string; the overload below takes a resource id. Both apply
     * the same group avatar options.
     */
    private fun loadIcon(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).apply(GlideOptions.groupAvatarOptions).into(imageView)
    }

    private fun loadIcon(context: Context, resId: Int?, imageView: ImageView) {
        Glide.with(context).asDrawable().load(resId).apply(GlideOptions.groupAvatarOptions).into(imageView)
    }

    companion object
}
