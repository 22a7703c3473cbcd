package com.syvonix.finochat.netdisk

import android.os.Bundle
import android.support.v4.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.modules.common.FragmentContainerActivity

/**
 * The net-disk home: the user's own file space with its private and public tabs.
 */
@Route(path = "/finonetdisk/space")
class NetDiskActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.fc_netdisk)
    }

    override fun createFragment(savedInstanceState: Bundle?, args: Bundle?): Fragment = TabFileSpaceFragment()
}
