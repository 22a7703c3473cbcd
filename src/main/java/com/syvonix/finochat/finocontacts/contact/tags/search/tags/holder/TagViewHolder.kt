/*
 * Binds one tag row in a tag list. The title shows the tag name and member count, the summary
 * joins the members' remarks, and the checkbox shows whether the tag is in the caller's
 * selectedTags list. The checked state is worked out by SelectedTagFilter on an io thread and
 * applied on the main thread, tied to the activity's lifecycle. Tapping the row edits that same
 * list in place, so the caller's list holds the selection. Tapping the icon opens the tag editor
 * for type 1 tags and a member preview for all other types.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.holder

import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.setVisible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * selectedTags is held by reference, and row clicks add to it or remove from it directly. When it
 * is null, clicks only toggle the checkbox. When it is non-empty, activity must be a BaseActivity,
 * because bind casts it.
 */
class TagViewHolder(
    view: View,
    private val activity: Activity,
    private val sourceType: Int,
    private val selectedTags: ArrayList<TagResult>?
) : RecyclerView.ViewHolder(view) {

    private val checkBox: CheckBox = view.findViewById(R.id.check_box)
    private val nameView: TextView = view.findViewById(R.id.name)
    private val summaryView: TextView = view.findViewById(R.id.summary)
    private val iconView: ImageView = view.findViewById(R.id.icon)

    private val sysTipView: TextView = view.findViewById(R.id.sysTip)


    fun bind(tagResult: TagResult) {
        // Example: tag "Team" with 3 results gives "Team(3)". A null tag with a null result gives
        // "(0)".
        nameView.text = StringBuilder()
            .append(tagResult.tag ?: "")
            .append("(")
            .append(tagResult.result?.size ?: 0)
            .append(")")
            .toString()

        // The system tip is shown only for type 2 tags.
        setVisible(sysTipView, tagResult.type == 2)

        // Cleared first because holders are reused, so an earlier row's summary would otherwise
        // stay when this row has no members.
        summaryView.text = ""
        tagResult.result?.run {
            if (isNotEmpty()) {
                val sb = StringBuilder()
                forEach {
                    sb.append(it.remark).append("，")
                }
                // Drops the trailing comma left by the loop; safe only because the list is
                // non-empty here. With an empty or null list the summary stays blank.
                sb.deleteCharAt(sb.length - 1)
                summaryView.text = sb
            }
        }

        // The membership check runs on Schedulers.io(), and its Boolean is written to the checkbox
        // on the main thread. The subscription is bound to the activity's lifecycle.
        if (selectedTags != null && selectedTags.isNotEmpty()) {
            // Bind the stream to the activity's lifecycle
            Observable.just(selectedTags).bindToLifecycle(activity as BaseActivity)
                .map(SelectedTagFilter(tagResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    checkBox.isChecked = it
                }
        } else {
            checkBox.isChecked = false
        }

        // The listener is replaced on each bind, so it always captures this row's tagResult.
        // remove and add change the shared selectedTags list, and remove matches by equals.
        itemView.setOnClickListener {
            if (checkBox.isChecked) {
                checkBox.isChecked = false
                this.selectedTags?.remove(tagResult)
            } else {
                checkBox.isChecked = true
                this.selectedTags?.add(tagResult)
            }
        }

        // Type 1 opens the editor with the tag name (empty if null), its members and sourceType.
        // Every other type opens the preview instead.
        if (tagResult.type == 1) {
            iconView.setOnClickListener {
                TagManagerActivity.startEdit(activity, tagResult.tag ?: "", tagResult.result, sourceType)
            }
        } else {
            iconView.setOnClickListener {
                // The preview is not opened when the tag has no result list.
                tagResult.result ?: return@setOnClickListener
                TagsUsersPreviewActivity.start(
                    activity,
                    tagResult.result,
                    tagResult.tag
                )
            }
        }
    }

    /**
     * Answers whether the selected list holds this tagResult, using ArrayList.contains and so
     * TagResult.equals.
     */
    private class SelectedTagFilter(private val tagResult: TagResult) :
        Function<ArrayList<TagResult>, Boolean> {
        override fun apply(selected: ArrayList<TagResult>): Boolean {
            return selected.contains(tagResult)
        }
    }

}
