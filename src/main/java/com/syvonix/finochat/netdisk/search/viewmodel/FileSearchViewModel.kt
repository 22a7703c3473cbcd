/*
 * Backs a file search screen: the query is a list of content items in the UI controller, made of a
 * file-type chip at the head, tag chips, and a trailing free-text input item, along with a map of
 * selected tags. refreshResults picks a search by fileType, requestSearch takes a snapshot of
 * tags, text and type before calling the repository, and showResults applies the response only if
 * that snapshot still matches the current state. Most edits change the LiveData lists in place and
 * then re-post the same instance so observers fire. initFromIntent must succeed before anything
 * else, because session, controller, service and userId are lateinit.
 */
package com.syvonix.finochat.netdisk.search.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.search.model.FileSearchUIController
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter
import com.syvonix.finochat.netdisk.search.model.SearchContentItem
import com.syvonix.finochat.netdisk.search.repository.FileSearchRepository
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.MXSession

class FileSearchViewModel(context: Application) : AndroidViewModel(context) {

    @SuppressLint("StaticFieldLeak")
    private val appContext: Context = context.applicationContext
    private lateinit var session: MXSession
    lateinit var controller: FileSearchUIController
    private lateinit var service: FileSearchRepository
    /**
     * "none" means no type filter; the other values it takes are the literals matched in
     * applyFilter and refreshResults.
     */
    private var fileType: String = "none"
    private var scope: String = "private"
    lateinit var userId: String
    /**
     * Holds the whole text of the input box, including the text of committed chips;
     * getRemainingText strips that committed prefix.
     */
    var inputText: String = ""
    /**
     * Only stored and read back through setEnabled and isEnabled.
     */
    private var enabled = true
    companion object {
    }

    /**
     * Drops stale responses: if the user changed the type or kept typing while a request was in
     * flight, the snapshot differs and nothing is shown, though isLoading is still cleared.
     */
    private fun showResults(expectedType: String, inputText: String?, files: List<SpaceFile>?) {
        controller.isLoading.value = false
        if (expectedType == fileType && inputText == getRemainingText()) {
            if (files.isNullOrEmpty()) {
                if (inputText == null || inputText.isEmpty()) {
                    controller.emptyHint.value = appContext.getString(R.string.search_no_result)
                } else {
                    // For example, "quarterlyreport" (15 chars) becomes "quarterlyr" followed by
                    // the ellipsis string.
                    val inputTextAbbr: String =
                        if (inputText.length > 10) {
                            inputText.substring(0, 10) + appContext.getString(R.string.ellipses)
                        } else {
                            inputText
                        }
                    val emptyHint = appContext.getString(R.string.find_no_relative_results, inputTextAbbr)
                    // The fixed offset 5 and the two extra characters tie the span to the layout
                    // of the find_no_relative_results text; for "abc" the colored range is 5 to
                    // 10.
                    val spanStart = 5
                    val spanEnd = spanStart + inputTextAbbr.length
                    val spannable = SpannableStringBuilder(emptyHint).apply {
                        setSpan(ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.color_4285f4)), spanStart, spanEnd + 2 /*2 符号*/, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    controller.emptyHint.value = spannable
                }
                controller.isEmpty.value = true
            } else {
                // A fresh ArrayList gives observers a new list instance instead of the
                // repository's list.
                controller.spaceFiles.value = ArrayList(files)
                controller.isEmpty.value = false
            }
        }
    }

    /**
     * The type, text and tags are read before the async call so showResults can compare them with
     * the state when the response arrives; types is null only when called from showDefaultList.
     */
    private fun requestSearch(types: List<String>?) {
        val tags: List<String>? = getTags()
        val inputText = getRemainingText()
        val requestType = fileType
        service.searchFiles(userId, scope, types, tags, inputText)
            .subscribe({ searchResults ->
                showResults(requestType, inputText, searchResults)
            }, { throwable ->
                ErrorSink.instance.accept(throwable)
                // On failure the error goes to ErrorSink and the spinner is stopped here.
                controller.isLoading.value = false
            })
    }

    /**
     * Maps a character position in the joined text of all items to the item that covers it; for
     * items "file"(4) and "tag"(3), index 5 gives "tag", and index 7 or more gives null.
     */
    private fun findItemAt(index: Int): SearchContentItem? {
        AppLogger.logError("FileSearchViewModel", "onSetSelection($index)")
        val list = controller.searchContentItems.value
        return when {
            list == null -> null
            list.isEmpty() -> null
            else -> {
                var sumLength = 0
                var itemFound: SearchContentItem? = null

                for (item in list) {
                    sumLength += item.content.length
                    if (sumLength > index) {
                        itemFound = item
                        break
                    }
                }

                itemFound
            }
        }
    }

    /**
     * When tags are duplicated, the last key whose value equals the trimmed name wins; re-posting
     * the same map is what notifies observers.
     */
    private fun removeTag(tagName: String) {
        val tags = controller.selectedTags.value
        if (tags != null) {
            var deleteCheckIndex = -1
            for (i in 0 until tags.size()) {
                val id = tags.keyAt(i)
                val name = tags.valueAt(i)
                if (tagName.trim() == name) {
                    deleteCheckIndex = id
                }
            }
            if (deleteCheckIndex > -1) {
                tags.remove(deleteCheckIndex)
                controller.selectedTags.postValue(controller.selectedTags.value)
            }
        }
    }

    private fun initController() {
        controller = FileSearchUIController()
    }

    private fun initService() {
        service = FileSearchRepository(appContext)
    }

    private fun loadHistory() {
        // Adds nothing while the filters LiveData has no value.
        controller.fileTypeFilters.value?.addAll(service.fileTypeFilters)
    }

    /**
     * With no tags and no text, this clears results and returns to the search home; otherwise it
     * searches with no type restriction.
     */
    private fun showDefaultList() {
        val tags = getTags()
        val inputText = getRemainingText()

        if ((tags.isNullOrEmpty() && inputText.isNullOrEmpty())) {
            controller.spaceFiles.run {
                value?.clear()
                postValue(value)
            }
            controller.isInSearchHome.value = true
            controller.isLoading.value = false
            controller.isEmpty.value = false
        } else {
            requestSearch(null)
        }
    }

    /**
     * Each helper passes a fixed list of type strings to requestSearch.
     */
    private fun searchFiles() = requestSearch(listOf("m.file"))

    private fun searchImagesAndVideos() =
        requestSearch(listOf("m.image", "m.video"))

    private fun searchUrls() = requestSearch(listOf("m.url"))

    private fun searchAudio() = requestSearch(listOf("m.audio"))

    private fun searchText() = requestSearch(listOf("m.text"))

    private fun searchLocations() = requestSearch(listOf("m.location"))

    /**
     * Skips the length of every non-input item: for inputText "fileabc" and a committed "file"
     * chip, the result is "abc". min keeps substring in range when the chips are longer than the
     * text. It returns null when the item list is unset or the remainder is empty.
     */
    private fun getRemainingText(): String? {
        return controller.searchContentItems.value?.let { items ->
            if (items.isEmpty()) {
                inputText
            } else {
                val committedLength = items.filter { !it.isInput() }.sumBy { it.content.length }
                val fixLength = kotlin.math.min(committedLength, inputText.length)
                inputText.substring(fixLength)
            }
        }?.takeIf { it.isNotEmpty() }
    }

    /**
     * Returns null rather than an empty list when no tag is selected, so requestSearch sends null
     * tags.
     */
    private fun getTags(): ArrayList<String>? {
        val tags = controller.selectedTags.value
        var result: ArrayList<String>? = null
        if (tags?.size() ?: 0 > 0) {
            result = ArrayList()
            tags?.run {
                for (i in 0 until size()) {
                    val tag = valueAt(i)
                    val id = keyAt(i)
                    result.add(tag)
                }
            }
        }
        return result
    }


    /**
     * True only when the list is non-empty and its last item is the input item; a null or empty
     * list gives false.
     */
    private fun isLastItemCommitted(): Boolean {
        return controller.searchContentItems.value?.takeIf { it.isNotEmpty() }?.lastOrNull()?.isInput() ?: false
    }

    /**
     * Keeps the trailing input item in step with the remaining text: removes it when the text is
     * empty, updates it, or appends a new TYPE_INPUT item. The list is changed in place without
     * posting, so callers post afterwards.
     */
    fun updateFileTypeInput() {
        val inputText = getRemainingText()
        AppLogger.logInfo("FileSearchViewModel", "setFileType $inputText")

        val list = controller.searchContentItems.value

        if (inputText.isNullOrEmpty()) {
            if (isLastItemCommitted()) {
                list?.lastOrNull()?.let { list.remove(it) }
            }
        } else {
            if (isLastItemCommitted()) {
                list?.lastOrNull()?.setContent(inputText)
            } else {
                list?.add(SearchContentItem("TYPE_INPUT", inputText))
            }
        }
    }

    /**
     * index is a character position, resolved by findItemAt. For a chip, the input item is synced
     * before the removal so that the chip's length is still counted as committed; a tag chip is
     * also dropped from selectedTags.
     */
    fun removeItemAt(index: Int) {
        val items: ArrayList<SearchContentItem>? = controller.searchContentItems.value
        if (items?.isNotEmpty() != true) return
        val item = findItemAt(index)
        if (item != null) {
            if (!item.isInput()) {
                updateFileTypeInput()

                items.remove(item)
                controller.searchContentItems.run {
                    postValue(value)
                }
                if (item.isTag()) {
                    removeTag(item.content)
                }
            } else {
                updateFileTypeInput()
            }
        }
    }

    /**
     * id is the key in selectedTags. Removing a newly built item matches the existing chip only if
     * SearchContentItem equality compares type and content.
     */
    fun toggleTag(id: Int, tag: String) {
        updateFileTypeInput()
        val selectedTags = controller.selectedTags.value
        if (selectedTags?.get(id) != null) {
            selectedTags.remove(id)
            val contentItem = SearchContentItem("TYPE_TAG", tag)
            controller.searchContentItems.value?.remove(contentItem)
        } else {
            selectedTags?.put(id, tag)
            val contentItem = SearchContentItem("TYPE_TAG", tag)
            controller.searchContentItems.value?.run {
                // New tags go before the input item so it stays last, e.g. [file, input] becomes
                // [file, tag, input].
                if (isEmpty() || !last().isInput()) {
                    add(contentItem)
                } else {
                    add(size - 1, contentItem)
                }
            }
        }
        controller.searchContentItems.postValue(controller.searchContentItems.value)
    }

    fun applyFilter(filterType: FileTypeFilter) {
        // fileType changes even for a type that no branch below handles, and then the chips stay
        // as they are.
        fileType = filterType.type
        updateFileTypeInput()

        // Puts the file type item at the head of the search content, replacing a previous one
        fun appendContent(content: String) {
            controller.searchContentItems.run {
                value?.run {
                    if (isNotEmpty() && first().isFile()) {
                        removeAt(0)
                    }
                    add(0, SearchContentItem("TYPE_FILE", content))
                }
                postValue(value)
            }
        }

        when (fileType) {
            "file" -> appendContent(appContext.getString(R.string.file))
            "image_video" -> appendContent(appContext.getString(R.string.fc_image_and_video))
            "location" -> appendContent(appContext.getString(R.string.finosdkcommon_location))
            "text" -> appendContent(appContext.getString(R.string.fc_text))
            "url" -> appendContent(appContext.getString(R.string.message_type_url))
            "audio" -> appendContent(appContext.getString(R.string.message_type_audio))

        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Init view model from intent, including user id
     *
     * @param intent the intent which carries params
     *
     * @return true or false, indicating if initialization succeeded
     */
    fun initFromIntent(intent: Intent?): Boolean {
        // Any early false leaves the lateinit members unset, so every later call that touches them
        // throws.
        val bundle = intent?.extras ?: return false
        userId = bundle.getString("EXTRA_USER_ID") ?: ""

        if (TextUtils.isEmpty(userId)) {
            return false
        }

        val session = ServiceLocator.getInstance().sessionManager.getSession(userId)
            ?: return false

        this.session = session
        // The controller and service must exist before loadHistory reads from both.
        initController()
        initService()
        loadHistory()

        return true
    }

    fun isEnabled() = enabled

    fun refreshResults() {
        // Search home is left and loading is shown before the dispatch; a fileType outside these
        // branches dispatches nothing.
        controller.isInSearchHome.value = false
        controller.isLoading.value = true
        when (fileType) {
            "file" -> searchFiles()
            "image_video" -> searchImagesAndVideos()
            "url" -> searchUrls()
            "audio" -> searchAudio()
            "location" -> searchLocations()
            "text" -> searchText()
            "none" -> showDefaultList()
        }
    }

    fun getRecentSearches() = service.tags

    /**
     * Resets the type and empties both collections, but only selectedTags is re-posted, and
     * inputText is left as it is.
     */
    fun clearSearch() {
        fileType = "none"
        controller.searchContentItems.value?.clear()
        controller.selectedTags.value?.clear()
        controller.selectedTags.postValue(controller.selectedTags.value)
    }

    /**
     * Collects the keys of selectedTags, which toggleTag uses as ids.
     */
    fun getSelectedIds(): Set<Int> {
        val selectedIds = HashSet<Int>()
        val tags = controller.selectedTags.value
        tags?.let {
            for (i in 0 until tags.size()) {
                val id = tags.keyAt(i)
                selectedIds.add(id)
            }
        }
        return selectedIds
    }

    /**
     * A single shared instance serves as the error consumer for search subscriptions.
     */
    private class ErrorSink : Consumer<Throwable> {
        fun consumeError(throwable: Throwable) {
            throwable.localizedMessage
        }

        companion object {
            val instance = ErrorSink()
        }

        /**
         * Errors are read but never shown; requestSearch ends loading itself when a request fails.
         */
        override fun accept(p0: Throwable) {
            consumeError(p0)
        }
    }
}
