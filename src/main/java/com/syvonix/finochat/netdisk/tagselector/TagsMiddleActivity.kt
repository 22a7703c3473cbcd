/*
 * Groups the user's friends by the keys in each friend's room account data, shows those tag groups
 * in a TagAdapter, and records which user ids were chosen per tag. A result for request 256 stores
 * the ids for one tag and updates that tag's count. Back press returns the whole map as a
 * TagUserMap when any selection exists. A room tag event reloads the groups, and loading reads the
 * database on the io scheduler before handing a copy of the groups to the adapter on the main
 * thread.
 */
package com.syvonix.finochat.netdisk.tagselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.tagselector.adapter.TagAdapter
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.services.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fc_activity_tags_middle_page.toolbar
import org.gallarel.androidsdk.listeners.MXEventListener
import java.util.concurrent.Callable

class TagsMiddleActivity : BaseActivity() {
    companion object {

    }


    private val dataHandler = ServiceLocator.getInstance().sessionManager.currentSession.dataHandler
    private lateinit var mAdapter: TagAdapter

    /**
     * Maps tag name to the chosen user ids. onCreate may replace it from the cache before the
     * adapter is built, so the adapter gets this same map.
     */
    private var selectedTags = HashMap<String, ArrayList<String>>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                256 -> {
                    val tagName = data.getStringExtra("EXTRA_TAG_NAME")
                    val userIds = data.getStringArrayListExtra("EXTRA_RESULT_LIST")
                    mAdapter.updateTagCount(tagName, userIds.size)
                    // A later result for the same tag overwrites the earlier id list.
                    selectedTags[tagName] = userIds
                }
            }
        }
    }

    override fun onBackPressed() {
        // With no selections, the activity closes normally and sets no result.
        if(selectedTags.size == 0) {
            super.onBackPressed()
        } else {
            val data = Intent()
            val map = TagUserMap(selectedTags)
            data.putExtra("EXTRA_RESULT_LIST_MODEL", map)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_tags_middle_page)
        initToolBar(toolbar)

        val extraTagCache = intent.getParcelableExtra<TagUserMap>("EXTRA_TAG_CACHE")
        if(extraTagCache !=null) {
            // A cache whose map is null falls back to an empty map, so earlier selections are kept
            // only when one was passed in.
            selectedTags = extraTagCache.map ?: HashMap()
        }

        mAdapter = TagAdapter(this, selectedTags)
        val rvTags = findViewById(R.id.rvTags) as RecyclerView
        rvTags.layoutManager = LinearLayoutManager(this)
        rvTags.adapter = mAdapter
        loadTagGroups()

        // The listener is registered after mAdapter is initialised, because its event handler
        // reloads into the adapter.
        dataHandler.addListener(eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        dataHandler.removeListener(eventListener)
    }

    fun loadTagGroups() {
        // A fresh map on each call keeps a reload from adding friends twice.
        val tagGroups = HashMap<String, MutableList<Friend>>()

        Observable.fromCallable(FriendsLoader)
                .compose(bindToLifecycle<List<Friend>>())
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    //group tags
                    for(friend in it) {
                        // getRoom can give null, which skips that friend. A friend whose room has
                        // keys "work" and "family" joins both groups. This step runs on the io
                        // thread.
                        val tags = dataHandler.getRoom(friend.roomId, false)?.accountData?.keys
                        tags?.forEach {
                            val friends = tagGroups[it]
                            if(friends != null) {
                                friends.add(friend)
                            } else {
                                tagGroups[it] = mutableListOf(friend)
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FriendListConsumer, ErrorConsumer, Action {
                    //displayFormattedGroups
                    mAdapter.loadTags(HashMap<String, List<Friend>>(tagGroups), selectedTags)
                })

    }

    private val eventListener = object : MXEventListener() {
        override fun onRoomTagEvent(roomId: String?) {
            loadTagGroups()
        }
    }

    private object FriendsLoader : Callable<List<Friend>> {
        /**
         * The database read happens when the callable runs, which is on the io scheduler.
         */
        override fun call(): List<Friend> = DatabaseHolder.INSTANCE.friends
    }

    private object FriendListConsumer : Consumer<List<Friend>> {
        override fun accept(t: List<Friend>?) {

        }
    }

    private object ErrorConsumer : Consumer<Throwable> {
        /**
         * Errors are only printed, and the adapter keeps whatever it last showed.
         */
        override fun accept(t: Throwable?) {
            t?.printStackTrace()
        }

    }
}
