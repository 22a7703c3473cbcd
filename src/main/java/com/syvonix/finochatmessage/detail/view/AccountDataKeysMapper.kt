/*
 * Maps room account data to its key set, substituting a new empty HashSet when keys is null.
 */
package com.syvonix.finochatmessage.detail.view

import io.reactivex.functions.Function
import org.gallarel.androidsdk.data.RoomAccountData

internal object AccountDataKeysMapper : Function<RoomAccountData, Set<String>> {

    override fun apply(it: RoomAccountData): Set<String> {
        return it.keys ?: HashSet()
    }
}
