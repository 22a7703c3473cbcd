/*
 * Binds one tag row: the label with its member count, a summary of member remarks, a system hint,
 * and a checkbox showing whether the host's selected set contains the tag. Tapping toggles
 * selection through TagSelectionHost. Before adding, it counts distinct member fcids on an io
 * thread and rejects with a toast above TagsTypesActivity.limit. Each accepted change posts
 * TagType(fragmentType) on RxBus. The host must be a BaseActivity, because the Rx chains bind to
 * its lifecycle.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.b

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.util.setVisible
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.toast

class TagGroupViewHolder(view: View,
                         private val activity: Activity,
                         private val callback: TagSelectionHost?,
                         private val fragmentType: String) : RecyclerView.ViewHolder(view) {

    private val checkBox: CheckBox = itemView.findViewById(R.id.check_box)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val summaryView: TextView = itemView.findViewById(R.id.summary)
    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val sysTipView: TextView = itemView.findViewById(R.id.sysTip)

    fun bind(tagResult: TagResult) {
        // Example: tag "Work" with three users shows "Work(3)"; a null tag with a null result
        // shows "(0)".
        nameView.text = "${tagResult.tag ?: ""}(${tagResult.result?.size ?: 0})"
        sysTipView.setVisible(tagResult.type == 2)
        // Cleared first because holders are recycled; otherwise an empty tag would keep the
        // previous row's summary.
        summaryView.text = ""
        tagResult.result?.takeIf { it.isNotEmpty() }?.let {
            summaryView.text = it.joinToString("，") { tagUser -> tagUser.remark.orEmpty() }
        }

        // A host is required here; with a null callback the !! throws.
        val tagResultList = callback?.getSelectedTags()!!
        if (tagResultList.isEmpty()) {
            checkBox.isChecked = false
        } else {
            // Membership relies on TagResult equality through TagResultPredicate; the checkbox is
            // set on the main thread once the io check returns.
            Observable.just(tagResultList).bindToLifecycle(callback as BaseActivity)
                .map(TagResultPredicate(tagResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { checkBox.isChecked = it }
        }
        // Re-set on every bind so the listener captures the current tagResult.
        itemView.setOnClickListener {
            if (checkBox.isChecked) {
                checkBox.isChecked = false
                // Deselecting skips the member limit check.
                callback!!.removeTag(tagResult)
                RxBus.instance.post(TagType(fragmentType))
            } else {
                // Works on a copy so the trial add used for counting leaves the host's selection
                // unchanged; addTag runs only if the count passes.
                val clone = callback!!.getSelectedTags().clone() as HashSet<TagResult>
                Observable.just(clone).bindToLifecycle(callback as BaseActivity)
                        .map { tagResults ->
                            tagResults.add(tagResult)
                            // Example: a selected tag with users a, b plus this tag with b, c
                            // gives 3; null or blank fcids are not counted.
                            collectFcids(tagResults).size
                        }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { integer ->
                            if (integer > TagsTypesActivity.limit) {
                                itemView.context.toast("人数超过限制")
                            } else {
                                checkBox.isChecked = true
                                callback!!.addTag(tagResult)
                                RxBus.instance.post(TagType(fragmentType))
                            }
                        }

            }
        }
        // Any other fragmentType sets no icon listener in this method.
        when (fragmentType) {
            "TYPE_CUST" -> iconView.setOnClickListener {
                TagManagerActivity.startEdit(activity, tagResult.tag ?: "", tagResult.result, 512)
            }
            "TYPE_SYSTEM" -> iconView.setOnClickListener {
                // The preview opens only when the tag has a member list.
                tagResult.result?.let {
                    TagsUsersPreviewActivity.start(activity, tagResult.result, tagResult.tag)
                }
            }
            "TYPE_ALL" -> if (tagResult.type == 1) iconView.setOnClickListener {
                TagManagerActivity.startEdit(activity, tagResult.tag ?: "", tagResult.result, 512)
            } else iconView.setOnClickListener {
                tagResult.result?.let {
                    TagsUsersPreviewActivity.start(activity, tagResult.result!!, tagResult.tag)
                }
            }
        }
    }

    // Distinct, non-blank fcids of all users in the given tags
    private fun collectFcids(clone: HashSet<TagResult>): Set<String> {
        val fcids = hashSetOf<String>()
        clone.map { it.result }
            .filterNotNull()
            .forEach {
                fcids.addAll(
                    it.map { tagUser -> tagUser.toFcid }
                        .filterNotNull()
                        .filter { fcid -> fcid.isNotBlank() })
            }
        return fcids
    }


    /**
     * Wraps the membership test as an Rx Function so the chain above can map the selected set to a
     * Boolean.
     */
    private class TagResultPredicate(private val tagResult: TagResult) :
        Function<HashSet<TagResult>, Boolean> {

        override fun apply(tagResultList: HashSet<TagResult>): Boolean {
            return tagResultList.contains(tagResult)
        }
    }

}
