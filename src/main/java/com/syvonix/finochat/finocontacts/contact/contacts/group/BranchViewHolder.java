/*
 * RecyclerView row holder that finds the branch name TextView once at construction, so an adapter
 * can set its text through the getter on each bind.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;

import org.jetbrains.annotations.NotNull;

public final class BranchViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private final TextView branchName;

    public BranchViewHolder(@NotNull View itemView) {
        super(itemView);
        // The cast requires the inflated layout to hold a TextView under this id; any other view
        // type fails here with ClassCastException.
        View branchName = itemView.findViewById(R.id.branch_name);
        this.branchName = (TextView) branchName;
    }

    @NotNull
    public final TextView getBranchName() {
        return branchName;
    }
}
