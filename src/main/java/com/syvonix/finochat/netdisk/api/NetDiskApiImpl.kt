package com.syvonix.finochat.netdisk.api

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory
import io.reactivex.Single

/**
 * The net disk for other parts: load() gives the current user's private files, as the change
 * events of the private space leave them (the last event of each file, deleted ones left out).
 */
@Route(path = "/finonetdisk/netDiskApi")
class NetDiskApiImpl : NetDiskApi {

    override fun init(context: Context?) {
    }

    override fun load(): Single<List<SpaceFile>> =
        NetDiskServiceFactory.create4().getEvents(null, null).map { events ->
            val latest = LinkedHashMap<String, SpaceFile>()
            for (event in events) {
                latest.remove(event.netdiskID)
                latest[event.netdiskID] = event
            }
            latest.values.filter { it.event != SpaceFile.EVENT_DELETE }.reversed()
        }
}
