/*
 * Binds a contact search hit into a list row: the title is highlighted by the matched text, the
 * avatar is loaded by user id, and the detail line shows which contact field matched the search.
 * bind drives the flow. It calls the superclass highlightText for the title and bindMatchedField
 * for the detail line, which uses Companion.highlight to build a prefixed, highlighted string. A
 * tap on the row gets IFriendInfoManager from ARouter and passes it the contact's user id and
 * title.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.ContactResult;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.services.IFriendInfoManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class ContactResultViewHolder extends SearchResultViewHolder {
    
    static final /* synthetic */ KProperty[] $$delegatedProperties = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ContactResultViewHolder.class),
                    "loadingDialog", "getLoadingDialog()Lcom/syvonix/utility/views/LoadingDialog;"))
    };
    
    public static final Companion Companion = new Companion();
    
    private final ImageView avatarView;
    
    private final TextView titleView;
    
    private final TextView tagsView;
    
    /**
     * Lazily builds a LoadingDialog on the row's context through LoadingDialogProvider, so the
     * dialog is created at most once, on first access.
     */
    private final Lazy loadingDialog$delegate;
    
    public ContactResultViewHolder(final @NotNull View itemView) {
        super(itemView);
        this.avatarView = itemView.findViewById(R.id.iv_avatar);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.tagsView = itemView.findViewById(R.id.tv_description);
        // LazyThreadSafetyMode.NONE skips locking, so the delegate must only be read from one
        // thread, the one that binds rows.
        this.loadingDialog$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new LoadingDialogProvider(itemView));
    }
    
    @SuppressWarnings("ConstantConditions")
    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // The adapter must route only ContactResult items here; any other SearchItem fails this
        // cast with ClassCastException.
        final ContactResult contact = (ContactResult) searchResult;
        final String username = contact.getTitle();
        final String keyword = contact.getMatchedStr();
        highlightText(username, keyword, titleView);
        
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), contact.getUserId(), avatarView);
        // The same matched string that highlights the title also picks which detail field is shown
        // and highlighted.
        bindMatchedField(contact, contact.getMatchedStr());

        // The listener is replaced on every bind, so a recycled row always opens the contact it
        // currently shows.
        itemView.setOnClickListener(it -> {
            ((IFriendInfoManager) ARouter.getInstance().navigation(IFriendInfoManager.class))
                    .toActivity(itemView.getContext(), contact.getUserId(), contact.getTitle());
        });
    }
    
    /**
     * Fields are tried in a fixed order: phone, practice number, hotline, then email, each matched
     * case-insensitively. The first field that contains the keyword is shown with its label prefix
     * and highlight, and later fields are not checked.
     */
    private final void bindMatchedField(ContactResult contact, String keyword) {
        CharSequence text = "";
        if (StringsKt.contains(contact.getPhone(), keyword, true)) {
            text = Companion.highlight(contact.getPhone(), keyword, getHighlightSpan(), "手机号:");
        } else if (StringsKt.contains(contact.getPracticeNum(), keyword, true)) {
            text = Companion.highlight(contact.getPracticeNum(), keyword, getHighlightSpan(), "工号:");
        } else if (StringsKt.contains(contact.getHotline(), keyword, true)) {
            text = Companion.highlight(contact.getHotline(), keyword, getHighlightSpan(), "座机:");
        } else if (StringsKt.contains(contact.getEmail(), keyword, true)) {
            text = Companion.highlight(contact.getEmail(), keyword, getHighlightSpan(), "邮箱:");
        } else if (contact.getTags() != null && !contact.getTags().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String it : contact.getTags()) {
                builder.append(it);
                builder.append("、");
            }
            // The separator is a single char, so removing the last char removes exactly the final
            // "、".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            text = builder.toString();
        }
        
        TextView tagsText = tagsView;
        // When nothing matched and there are no tags, text stays empty, which clears any text left
        // from the row's previous binding.
        tagsText.setText(text);
    }
    
    public static final class Companion {
        
        /**
         * Returns prefix plus str with every case-insensitive occurrence of keyText styled by a
         * copy of span. Example: prefix "邮箱:" (3 chars), str "abab" and keyText "ab" give target
         * "邮箱:abab". Matches at 3 and 5 become spans [3,5) and [5,7), and the search from 6 finds
         * nothing, which ends the loop.
         */
        @NotNull
        public final CharSequence highlight(@NotNull String str, @NotNull String keyText,
                @NotNull ForegroundColorSpan span, @NotNull String prefix) {
            // Without a match the plain string is returned, without the prefix.
            CharSequence result = str;
            CharSequence target = prefix + str;
            // The search starts at prefix.length() - 1, the index of the prefix's last char, so
            // matches are sought in str plus that one final prefix char.
            int keyIndex = StringsKt.indexOf(target, keyText, prefix.length() - 1, true);
            if (keyIndex > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(target);
                result = builder;
                
                int keyTextLength = keyText.length();
                while (keyIndex > -1) {
                    // Android keeps one range per span instance, so each match gets its own wrapper
                    // of the span.
                    builder.setSpan(
                            CharacterStyle.wrap(span), keyIndex, keyIndex + keyTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Advancing by one rather than by keyTextLength also highlights overlapping
                    // matches: "aaa" with keyText "aa" after a 3-char prefix gets spans starting
                    // at 3 and 4.
                    keyIndex = StringsKt.indexOf(target, keyText, keyIndex + 1, true);
                }
            }
            return result;
        }
        
        private Companion() {
        }
    }
    
}
