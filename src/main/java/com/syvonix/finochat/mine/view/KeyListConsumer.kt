/*
 * Hands each emitted list of SpaceFile entries to the adapter, which replaces its shown items with
 * that list.
 */
package com.syvonix.finochat.mine.view

import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import io.reactivex.functions.Consumer

class KeyListConsumer(private val adapter: MultiTypeAdapter2<SpaceFile>): Consumer<List<SpaceFile>> {
    override fun accept(list: List<SpaceFile>) {
        adapter.submitList(list);
    }
}
