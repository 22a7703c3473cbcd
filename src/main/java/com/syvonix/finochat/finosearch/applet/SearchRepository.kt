/*
 * Runs the app's global search and turns the hits into one flat list of SearchItem rows for
 * display. Most public search methods read room ids from the session manager, pass them to a
 * server search, switch to the io scheduler, and hand the reply to a private map function. Chats
 * come from the local room store instead, and private files come from the local database. Every
 * map function follows the same steps: convert, sometimes sort, cap with FilterRules, then put a
 * CatalogResult header first and, when capped, a MoreResult last. Every public chain except
 * searchChats ends in onErrorResumeNext, so a failure becomes an empty list.
 */
package com.syvonix.finochat.finosearch.applet

import android.content.Context
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.rest.entity.AppletInfo2
import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.rest.entity.KnowledgeInfo
import com.syvonix.finochat.finosearch.rest.entity.MessageInfo
import com.syvonix.finochat.finosearch.rest.entity.RoomInfo2
import com.syvonix.finochat.finosearch.model.CatalogResult
import com.syvonix.finochat.finosearch.model.ChannelResult
import com.syvonix.finochat.finosearch.model.ChatResult
import com.syvonix.finochat.finosearch.model.MessageResult
import com.syvonix.finochat.finosearch.model.MoreResult
import com.syvonix.finochat.finosearch.model.SearchFilter
import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.matchedSubstring
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class SearchRepository(private val context: Context) {

    /**
     * Resolved once, when the object is built; the !! operators throw if there is no current
     * session or store, so the repository must be created while a session exists.
     */
    private val store = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler?.store!!
    /**
     * Section titles are read once from resources and reused as CatalogResult headers and
     * SearchFilter labels.
     */
    private val chatStr = context.getString(R.string.chat)
    private val messageStr = context.getString(R.string.message)
    private val contactStr = context.getString(R.string.contact)
    private val tagStr = context.getString(R.string.tag)
    private val knowledgeBaseStr = context.getString(R.string.knowledge_base)
    private val appletStr = context.getString(R.string.search_applet)
    private val channelStr = context.getString(R.string.channel)
    private val netdiskStr = context.getString(R.string.files_space)

    /**
     * Combined search. Sections appear in this order: chats, contacts, channels, messages,
     * applets, knowledge base, tags, netdisk. A section with no hits adds nothing, not even its
     * header. The type is passed to every mapper, so with "none" each section is capped at three
     * rows.
     */
    fun searchAll(type: String, filter: String?): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            // orEmpty turns a null id list into an empty one, so the server search still runs.
            ServiceLocator.getInstance().sessionManager.fetchRoomIdsForSearch().orEmpty()
        }.flatMap { roomIds ->

            //webservice网络层搜索回来的顺序
            roomIds.searchRest(filter)
        }.subscribeOn(Schedulers.io()).map { searchData ->

            //回来后再根据app设定优先搜索的顺序和数据拼接
            val retList = arrayListOf<SearchItem>()

            //对话控制，只搜索/显示有搜索结果的对话
            retList.addAll(buildChats(type, filter))

            //联系人
            searchData.data?.contacts?.let {
                retList.addAll(mapContacts(it, type, filter))
            }

            //频道
            searchData.data?.channels?.let {
                retList.addAll(mapChannels(it, type, filter))
            }

            //对话记录
            searchData.data?.messages?.let {
                retList.addAll(mapMessages(it, type, filter))
            }

            //第三方应用
            searchData.data?.applets?.let {
                retList.addAll(mapApplets(it, type, filter))
            }

            //知识库
            searchData.data?.knowledge?.let {
                retList.addAll(mapKnowledgeBases(it, type, filter))
            }

            //标签
            searchData.data?.tags?.let {
                retList.addAll(mapTags(it, type, filter))
            }

            // Netdisk rows come from the local database query here, not from the server reply, so
            // they are added after all server sections.
            retList.addAll(
                mapNetdiskFiles(
                    queryNetdiskFiles(filter),
                    type
                )
            )

            return@map retList

        }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }

    }

    /**
     * Uses fetchRoomIdsForSearch like searchAll, while the other single-section searches take ids
     * from getRooms. A reply without messages maps to an empty list without a header.
     */
    fun searchMessages(
        searchType: String,
        filter: String?
    ): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            ServiceLocator.getInstance().sessionManager.fetchRoomIdsForSearch().orEmpty()
        }.flatMap { roomIds ->

            //webservice网络层搜索回来的顺序
            roomIds.searchMessages(filter)
        }.subscribeOn(Schedulers.io())
            .flatMap { searchData ->
                Observable.just(searchData.data?.messages ?: arrayListOf())

            }.map { messages ->

                //回来后再根据app设定优先搜索的顺序和数据拼接
                mapMessages(messages, searchType, filter)

            }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }
    }

    /**
     * A reply without applets gives an empty list, so mapApplets returns no rows.
     */
    fun searchApplets(
        searchType: String,
        filter: String?
    ): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            ServiceLocator.getInstance().sessionManager.getRooms().orEmpty()
                .map { it.roomId }
        }.flatMap { roomIds ->
            //webservice网络层搜索回来的顺序
            roomIds.searchRestOnlyApplets(filter)
        }.subscribeOn(Schedulers.io())
            .flatMap { data ->
                Observable.just(data.data?.applets ?: arrayListOf())

            }.map { applets ->

                //回来后再根据app设定优先搜索的顺序和数据拼接
                mapApplets(applets, searchType, filter)

            }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }
    }

    fun searchContacts(
        type: String,
        filter: String?
    ): Observable<ArrayList<SearchItem>> {

        return Observable.fromCallable {
            ServiceLocator.getInstance().sessionManager.getRooms().orEmpty()
                    .map { it.roomId }
        }.flatMap { roomIds ->

            //webservice网络层搜索回来的顺序
            roomIds.searchRestOnlyContacts(filter)
        }.subscribeOn(Schedulers.io())
                .flatMap { searchData ->
                    Observable.just(searchData.data?.contacts ?: arrayListOf())

                }.map { contacts ->

                    //回来后再根据app设定优先搜索的顺序和数据拼接
                    mapContacts(contacts, type, filter)

                }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }

    }

    /**
     * Makes no server call; only the local file query runs, on the io scheduler.
     */
    fun searchNetdisk(type: String, filter: String?): Observable<ArrayList<SearchItem>> {

        return Observable.fromCallable {
            queryNetdiskFiles(filter)
        }
            .subscribeOn(Schedulers.io())
            .map { files ->
                //回来后再根据app设定优先搜索的顺序和数据拼接
                mapNetdiskFiles(files, type)
            }
            .onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }
    }

    fun searchTags(
        type: String,
        filter: String?
    ): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            ServiceLocator.getInstance().sessionManager.getRooms().orEmpty()
                    .map { it.roomId }
        }.flatMap { roomIds ->

            //webservice网络层搜索回来的顺序
            roomIds.searchRestOnlyTags(filter)
        }.subscribeOn(Schedulers.io())
                .flatMap { searchData ->
                    Observable.just(searchData.data?.tags ?: arrayListOf())

                }.map { tags ->

                    //回来后再根据app设定优先搜索的顺序和数据拼接
                    mapTags(tags, type, filter)
                }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }

    }

    fun searchKnowledgeBases(
        type: String,
        filter: String?
    ): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            ServiceLocator.getInstance().sessionManager.getRooms().orEmpty()
                    .map { it.roomId }
        }.flatMap { roomIds ->

            //webservice网络层搜索回来的顺序
            roomIds.searchRestOnlyKnowledgeBase(filter)
        }.subscribeOn(Schedulers.io())
                .flatMap { searchData ->
                    Observable.just(searchData.data?.knowledge ?: arrayListOf())

                }.map { knowledge ->

                    //回来后再根据app设定优先搜索的顺序和数据拼接
                    mapKnowledgeBases(knowledge, type, filter)

                }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }
    }

    fun searchChannels(
        type: String,
        filter: String?
    ): Observable<ArrayList<SearchItem>> {

        return Observable.fromCallable {
            ServiceLocator.getInstance().sessionManager.getRooms().orEmpty()
                    .map { it.roomId }
        }.flatMap { roomIds ->

            //webservice网络层搜索回来的顺序
            roomIds.searchResOnlyChannels(filter)
        }.subscribeOn(Schedulers.io())
                .flatMap { searchData ->
                    Observable.just(searchData.data?.channels ?: arrayListOf())

                }.map { channels ->

                    //回来后再根据app设定优先搜索的顺序和数据拼接
                    mapChannels(channels, type, filter)

                }.onErrorResumeNext { _: Throwable -> Observable.just(arrayListOf<SearchItem>()) }
    }

    /**
     * Observable.just takes a value that is already computed, so buildChats runs at once on the
     * calling thread when searchChats is called. There is no scheduler or error fallback here, so
     * an exception from buildChats reaches the caller directly.
     */
    fun searchChats(searchType: String, filter: String?): Observable<ArrayList<SearchItem>> {

        //对话控制，只搜索/显示有搜索结果的对话
        return Observable.just(buildChats(searchType, filter))
    }

    private fun buildChats(
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {

        // A summary passes only when its room is in the store and state.is_direct is false. A
        // missing room, a missing state or a null flag all fall back to true, and the summary is
        // dropped.
        val chatSearchResults = arrayListOf<SearchItem>()
        //只保留群聊，本地存储中找不到的房间按单聊处理
        val groupSummaries = RoomSummaryUtils.getRoomSections(ServiceLocator.getInstance().sessionManager.currentSession!!)
            .allSummaries
            .filter { summary ->
                !(store.getRoom(summary.roomId)?.state?.is_direct ?: true)
            }
        // With no group rooms the result is empty, with no header.
        if (groupSummaries.isEmpty()) {
            return chatSearchResults
        }
        //是否达到最大显示数
        var isMaxChatSize = false
        // The cap keeps the first rooms in RoomSummaryRecencyComparator order.
        for (summary in groupSummaries.sortedWith(RoomSummaryRecencyComparator)) {

            //未指定搜索内容即时搜索
            if (filter.isNullOrEmpty()) {
                // The cap is checked before adding. With "none", three rooms are added, and the
                // flag is set only when a fourth room exists; exactly three rooms give no More
                // row.
                if (FilterRules.isLimitReached(searchType, chatSearchResults.size)) {
                    isMaxChatSize = true
                    break
                }
                // With no filter there is nothing to highlight, so the matched text is empty.
                chatSearchResults.add(ChatResult("", summary))

            } else {
                val room = store.getRoom(summary.roomId) ?: continue
                // The matched part of the display name is stored as the highlight text of the
                // result.
                val roomDisplayName = RoomHelper.getRoomDisplayName(
                    context,
                    ServiceLocator.getInstance().sessionManager.currentSession!!,
                    room
                ).matchedSubstring(filter)

                // A null or empty match means the name does not contain the filter, so the room is
                // skipped.
                if (roomDisplayName.isNullOrEmpty()) {
                    continue
                }
                // The cap is checked only after a match is found, so More appears only when a
                // fourth matching room exists.
                if (FilterRules.isLimitReached(searchType, chatSearchResults.size)) {
                    isMaxChatSize = true
                    break
                }

                chatSearchResults.add(
                    ChatResult(
                        roomDisplayName,
                        summary
                    )
                )
            }

        }

        // The header is inserted at index 0 after the loop, and More is appended at the end.
        if (chatSearchResults.isNotEmpty()) {
            //添加目录
            chatSearchResults.add(0, CatalogResult(chatStr))

            //更多
            if (isMaxChatSize) {
                chatSearchResults.add(MoreResult("chat"))
            }
        }
        return chatSearchResults
    }

    /**
     * Each server hit becomes a MessageResult. distinct() runs before the cap, so the cap counts
     * the rows left after it.
     */
    private fun mapMessages(
        messages: java.util.ArrayList<MessageInfo>,
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {
        val searchResults = arrayListOf<SearchItem>()
        if (messages.isNotEmpty()) {
            var isOverLimited = false

            // Each message has its room looked up again in the current session's store. A missing
            // room gives an empty roomId.
            messages.map { msg ->
                val room = ServiceLocator.getInstance().sessionManager
                    .currentSession!!
                    .dataHandler
                    .store
                    .getRoom(msg.roomId)

                // The type is always "message". The shown text depends on count: a count of 4
                // becomes "4条相关聊天记录", and a count of 1 or less shows msg.message itself.
                MessageResult(
                    "message",
                    filter ?: "",
                    msg.highlights ?: arrayListOf(),
                    RoomHelper.getRoomDisplayName(context, ServiceLocator.getInstance().sessionManager.currentSession, room) ?: "",
                    room?.roomId ?: "",
                    msg.eventId,
                    if (msg.count > 1) {
                        "${msg.count}条相关聊天记录"
                    } else {
                        msg.message
                    },
                    msg.count
                )
            }.distinct().forEach { hit ->

                if (FilterRules.isLimitReached(searchType, searchResults.size)) {
                    // return@forEach skips only the current element. The loop still runs through
                    // the remaining hits but adds none, and the flag stays true.
                    isOverLimited = true
                    return@forEach
                }

                searchResults.add(hit)

            }

            // More is appended before the header is inserted at 0, so the header ends up first and
            // More last.
            if (searchResults.isNotEmpty()) {
                // The overload that takes a Boolean is true only in the "none" view, and only when
                // a hit was dropped.
                if (FilterRules.isLimitReached(searchType, isOverLimited)) {
                    searchResults.add(MoreResult("message"))
                }
                //添加目录
                searchResults.add(0, CatalogResult("聊天记录"))
            }
        }
        return searchResults
    }

    /**
     * searchType decides the cap, while the derived type goes to the converter and becomes the
     * More key.
     */
    private fun mapApplets(
        applets: ArrayList<AppletInfo2>,
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {

        val appletSearchResult = arrayListOf<SearchItem>()
        var isOverAppletSize = false

        // The combined view uses "applet"; every other search type uses "applet_all".
        val type = if (searchType == "none") {
            "applet"
        } else {
            "applet_all"
        }

        // A new SearchResultConverter is built for each applet and then invoked on it.
        applets.asSequence().map { applet ->
            SearchResultConverter(type, filter)(applet)
        }.filter {
            !isOverAppletSize
        }.toList().forEach { applet ->
            if (FilterRules.isLimitReached(searchType, appletSearchResult.size)) {
                isOverAppletSize = true
                return@forEach
            }
            appletSearchResult.add(applet)

        }


        if (appletSearchResult.isNotEmpty()) {

            // Sorting happens after the cap. In the "none" view, the three rows kept are the first
            // three in server order, reordered among themselves by AppletNameComparator. The
            // header is inserted after sorting so it stays first.
            appletSearchResult.sortWith(AppletNameComparator)
            //添加目录
            appletSearchResult.add(0, CatalogResult(appletStr))
        } else {
            // With no applets the method returns early, with neither a header nor More.
            return appletSearchResult
        }

        if (FilterRules.isLimitReached(searchType, isOverAppletSize)) {
            appletSearchResult.add(MoreResult(type))
        }
        return appletSearchResult

    }

    /**
     * Receives no filter, so these rows get no highlight text.
     */
    private fun mapNetdiskFiles(
        files: List<SpaceFile>,
        searchType: String
    ): ArrayList<SearchItem> {

        val netdiskResult = arrayListOf<SearchItem>()
        var isOverLimitedSize = false

        files.asSequence().map { file ->
            SpaceFileResultMapper.toSpaceFileResult(file)
        }.filter {
            // The sequence is lazy, so this check runs for each element as forEach pulls it. Once
            // the flag is set, the remaining files are still mapped but dropped here.
            !isOverLimitedSize
        }.forEach { file ->
            if (FilterRules.isLimitReached(searchType, netdiskResult.size)) {
                isOverLimitedSize = true
                return@forEach
            }
            netdiskResult.add(file)
        }

        if (netdiskResult.isNotEmpty()) {
            if (FilterRules.isLimitReached(searchType, isOverLimitedSize)) {
                netdiskResult.add(MoreResult("netdisk"))
            }
            netdiskResult.add(0, CatalogResult(netdiskStr))
        }

        return netdiskResult

    }

    /**
     * The where calls are combined with AND, and whereOr ORs its three LIKE tests. Files must
     * belong to the current user, have space type "private", and contain the filter in the title,
     * pinyin or initials. For example, the filter "ab" becomes "%ab%". An empty filter gives "%%",
     * which matches every non-null value. Results come newest first by timestamp.
     */
    private fun queryNetdiskFiles(filter: String?): List<SpaceFile> {
        return DatabaseHolder.INSTANCE.daoSession.spaceFileDao.queryBuilder()
            .where(
                com.syvonix.finochat.model.db.SpaceFileDao.Properties.UserId.eq(
                    ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
                )
            )
            .where(
                com.syvonix.finochat.model.db.SpaceFileDao.Properties.SpaceType.eq(
                    "private"
                )
            )
            .whereOr(
                com.syvonix.finochat.model.db.SpaceFileDao.Properties.Title.like("%$filter%"),
                com.syvonix.finochat.model.db.SpaceFileDao.Properties.Pinyin.like("%$filter%"),
                com.syvonix.finochat.model.db.SpaceFileDao.Properties.Initials.like("%$filter%")
            )
            .orderDesc(com.syvonix.finochat.model.db.SpaceFileDao.Properties.Timestamp)
            .list()
            .map {
                // Each database entity is converted to the model SpaceFile that the mapper
                // expects.
                toSpaceFile(it)
            }
    }

    /**
     * Copies the database entity fields into the model type. resourceID becomes netdiskID, and
     * tags becomes tag.
     */
    private fun toSpaceFile(file: com.syvonix.finochat.model.db.SpaceFile) = SpaceFile(
        file.index,
        "",
        netdiskID = file.resourceID,
        operator = file.operator,
        type = file.type,
        content = file.content,
        owner = file.owner,
        from = file.from,
        public = file.isPublic,
        traceable = file.traceable,
        timestamp = file.timestamp,
        tag = file.tags,
        securityWall = file.securityWall
    )

    /**
     * Contacts are sorted with FriendRecencyComparator before the cap, so the "none" view keeps
     * the three that sort first.
     */
    private fun mapContacts(
        contacts: java.util.ArrayList<ContactInfo>,
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {

        val searchContactResults = arrayListOf<SearchItem>()
        var isOverContactSize = false
        // sortedWith on a sequence reads all the mapped contacts before yielding any. The
        // following filter is lazy, so once the flag is set the remaining sorted contacts are
        // dropped.
        contacts.asSequence().map { contact ->
            contact.toSearchHitMapper(filter)
        }.sortedWith(FriendRecencyComparator)
                .filter {
                    !isOverContactSize
                }.forEach { contact ->
                    if (FilterRules.isLimitReached(searchType, searchContactResults.size)) {
                        isOverContactSize = true
                        return@forEach
                    }
                    searchContactResults.add(contact)

                }

        if (searchContactResults.isNotEmpty()) {
            if (FilterRules.isLimitReached(searchType, isOverContactSize)) {
                // The More key for this section is "contact".
                searchContactResults.add(MoreResult("contact"))
            }
            searchContactResults.add(0, CatalogResult(contactStr))
        }
        return searchContactResults
    }

    /**
     * Tags arrive as ContactInfo and are sorted with RecentFriendComparator before the cap, so the
     * cap keeps the first three in that order.
     */
    private fun mapTags(
        tags: java.util.ArrayList<ContactInfo>,
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {

        val tagResult = arrayListOf<SearchItem>()

        var isOverTagSize = false

        tags.asSequence().map { tag ->
            tag.searchResultMapper(filter)
        }.sortedWith(RecentFriendComparator)
                .filter {
                    !isOverTagSize
                }.forEach { tag ->
                    if (FilterRules.isLimitReached(searchType, tagResult.size)) {
                        isOverTagSize = true
                        return@forEach
                    }
                    tagResult.add(tag)

                }

        if (tagResult.isNotEmpty()) {
            if (FilterRules.isLimitReached(searchType, isOverTagSize)) {
                // The More key for this section is "tags".
                tagResult.add(MoreResult("tags"))
            }
            tagResult.add(0, CatalogResult(tagStr))

        }
        return tagResult
    }

    /**
     * Knowledge bases are not sorted, so the cap keeps the first three in server order.
     */
    private fun mapKnowledgeBases(
        kbs: java.util.ArrayList<KnowledgeInfo>,
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {
        val kbResults = arrayListOf<SearchItem>()
        var isOverKbSize = false

        kbs.asSequence().map { kb ->
            kb.toSearchHitMapper(filter)
        }.filter {
            !isOverKbSize
        }.forEach { kb ->
            if (FilterRules.isLimitReached(searchType, kbResults.size)) {
                isOverKbSize = true
                return@forEach
            }
            kbResults.add(kb)
        }

        if (kbResults.isNotEmpty()) {
            if (FilterRules.isLimitReached(searchType, isOverKbSize)) {
                // The More key for this section is "knowledge_base".
                kbResults.add(MoreResult("knowledge_base"))
            }
            //添加目录
            kbResults.add(0, CatalogResult(knowledgeBaseStr))
        }
        return kbResults
    }

    /**
     * Channels are sorted with RoomRecencyComparator before the cap. More uses the key "channel".
     */
    private fun mapChannels(
        channels: ArrayList<RoomInfo2>,
        searchType: String,
        filter: String?
    ): ArrayList<SearchItem> {
        val channelResults = arrayListOf<SearchItem>()

        //是否超过最大显示数
        var isOverChannelSize = false
        channels.asSequence().map { channel ->
            val isJoin = store.getRoom(channel.roomId) != null
            ChannelResult(
                channel.roomName,
                channel.roomId,
                channel.topic,
                channel.avatarUrl,
                null,
                channel.aliases,
                isJoin,
                filter ?: ""
            )
        }.filter {
            !isOverChannelSize
        }.toList()
                .sortedWith(RoomRecencyComparator).forEach { channel ->
                    if (FilterRules.isLimitReached(searchType, channelResults.size)) {
                        isOverChannelSize = true
                        return@forEach
                    }

                    channelResults.add(channel)
                }

        if (channelResults.isNotEmpty()) {
            if (FilterRules.isLimitReached(searchType, isOverChannelSize)) {
                channelResults.add(MoreResult("channel"))
            }
            //添加目录
            channelResults.add(0, CatalogResult(channelStr))
        }

        return channelResults
    }

    /**
     * Builds the filter tabs in a fixed order: contact, channel, message, applet, knowledge base,
     * each gated by an option or license feature. Netdisk is always added last. There is no chat
     * or tag entry.
     */
    fun getSearchFilters(): java.util.ArrayList<SearchFilter> {
        val filters = ArrayList<SearchFilter>(7)
        if (ServiceLocator.getInstance().options.globalSearch.globalSearchContact) {
            filters.add(SearchFilter("contact", contactStr))
        }

        // The channel tab depends on the home menu option, not on the global search options.
        if (ServiceLocator.getInstance().options.homeMoreMenu.isChannel) {
            filters.add(SearchFilter("channel", channelStr))
        }
        if (ServiceLocator.getInstance().options.globalSearch.globalSearchMessage) {
            filters.add(SearchFilter("message", messageStr))
        }

        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isApplet) {
            filters.add(SearchFilter("applet", appletStr))
        }

        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isKnowledgeBase) {
            filters.add(SearchFilter("knowledge_base", knowledgeBaseStr))
        }

        filters.add(SearchFilter("netdisk", netdiskStr))

        return filters
    }

    /**
     * Holds the cap rules. Only the "none" type is ever limited; any other type shows every row
     * and never gets More.
     */
    companion object FilterRules {
        /**
         * Callers check before adding, so sizes 0, 1 and 2 pass and size 3 returns true. The
         * result is a cap of three rows.
         */
        fun isLimitReached(filterType: String, size: Int): Boolean {
            //指定显示数量3个
            return filterType == "none" && size > 2
        }

        /**
         * Decides whether to append More: true only when the type is "none" and the flag passed in
         * is set.
         */
        fun isLimitReached(filterType: String, size: Boolean): Boolean {
            return filterType == "none" && size
        }
    }
}
