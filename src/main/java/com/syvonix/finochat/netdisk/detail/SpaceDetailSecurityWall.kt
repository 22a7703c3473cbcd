package com.syvonix.finochat.netdisk.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.syvonix.finochat.model.space.SecurityWallBody
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.securityWall.BaseSpaceForwardActivity
import com.syvonix.finochat.repository.event.NetDiskWallEvent
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.completableIoMain
import org.jetbrains.anko.toast

/**
 * The security-wall settings of a file already in the space: the owner changes them and saves.
 */
class SpaceDetailSecurityWall : BaseSpaceForwardActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, file: SpaceFile, isGroup: Boolean) {
            context.startActivity(Intent(context, SpaceDetailSecurityWall::class.java)
                    .putExtra("file", file)
                    .putExtra("isGroup", isGroup))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_detail_security_wall)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        file = intent.getParcelableExtra("file")!!
        initSecurityWallFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        val wall = mFragment?.buildSecurityWall()
        val password = wall?.password
        if (password != null && password.length != 6) {
            toast(R.string.fino_net_disk_security_wall_6_password)
            return
        }
        NetDiskServiceFactory.create4().updateSecurityWall(file.netdiskID, SecurityWallBody(wall, file.owner))
                .completableIoMain()
                .subscribe({
                    file.securityWall = wall
                    NetDiskWallEvent(file.netdiskID, wall).publish()
                    toast(R.string.fc_set_succeed)
                    finish()
                }, {
                    AppLogger.logger.logErrorWithThrowable("SpaceDetailSecurityWall", "save", it)
                    toast(R.string.fc_set_failed)
                })
    }
}
