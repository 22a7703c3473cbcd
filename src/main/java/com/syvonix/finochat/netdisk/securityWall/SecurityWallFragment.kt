package com.syvonix.finochat.netdisk.securityWall

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.syvonix.finochat.model.space.ReadRangeSync
import com.syvonix.finochat.model.space.SecurityWall
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.ReadRangeActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The security-wall settings of a file being forwarded or shared: the wall itself (forwarding and
 * favoriting allowed, a password) and operation monitoring. A wall turns monitoring on.
 */
class SecurityWallFragment : DisposableFragment() {

    private var wallOn = false
    private var traceable = false
    private var traceableToggleable = false
    /** The readers picked on the readable-range screen, which posts its result on EventBus. */
    private var readRange: ReadRangeSync? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onReadRangeSync(sync: ReadRangeSync) {
        readRange = sync
        showState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fc_fragment_security_wall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnSecureWall = view.findViewById<CompoundButton>(R.id.btnSecureWall)
        val btnTraceable = view.findViewById<CompoundButton>(R.id.btnTraceable)
        btnSecureWall.isChecked = wallOn
        btnTraceable.isChecked = traceable || wallOn
        btnSecureWall.setOnCheckedChangeListener { _, checked -> updateSecureWall(checked) }
        btnTraceable.setOnCheckedChangeListener { _, checked -> traceable = checked }
        view.findViewById<View>(R.id.readRange).setOnClickListener {
            startActivity(Intent(requireContext(), ReadRangeActivity::class.java).putExtra(ReadRangeActivity.ARG_SYNC, readRange))
        }
        showState()
    }

    private fun showState() {
        val root = view ?: return
        root.findViewById<View>(R.id.container).visibility = if (wallOn) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.readRangeText).setText(
            if (readRange?.userList.isNullOrEmpty()) R.string.fc_read_range_no_limit else R.string.fc_read_range_limited)
        root.findViewById<CompoundButton>(R.id.btnTraceable).apply {
            if (wallOn) isChecked = true
            isEnabled = traceableToggleable && !wallOn
        }
    }

    /** Turns the wall on or off; monitoring follows an enabled wall. */
    fun updateSecureWall(enabled: Boolean) {
        wallOn = enabled
        if (enabled) traceable = true
        view?.findViewById<CompoundButton>(R.id.btnSecureWall)?.let { if (it.isChecked != enabled) it.isChecked = enabled }
        showState()
    }

    fun setTraceableToggleable(toggleable: Boolean) {
        traceableToggleable = toggleable
        showState()
    }

    fun isTraceable(): Boolean = wallOn || traceable

    /** The wall as set, or null when no wall is set. */
    fun buildSecurityWall(): SecurityWall? {
        if (!wallOn) return null
        val root = view
        val forwardable = root?.findViewById<CompoundButton>(R.id.btnForward)?.isChecked ?: false
        val favoriteable = root?.findViewById<CompoundButton>(R.id.btnFavorite)?.isChecked ?: false
        val password = root?.findViewById<EditText>(R.id.etPassword)?.text?.toString()?.takeIf { it.isNotEmpty() }
        return SecurityWall(forwardable, false, favoriteable, password, 0L, readRange)
    }
}
