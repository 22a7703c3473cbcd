package com.syvonix.finochat.netdisk.securityWall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import com.syvonix.finochat.model.space.SecurityWall
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.netdisk.R

/**
 * The security-wall settings of a file being forwarded or shared: the wall itself (forwarding and
 * favoriting allowed, a password) and operation monitoring. A wall turns monitoring on.
 */
class SecurityWallFragment : DisposableFragment() {

    private var wallOn = false
    private var traceable = false
    private var traceableToggleable = false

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
        showState()
    }

    private fun showState() {
        val root = view ?: return
        root.findViewById<View>(R.id.container).visibility = if (wallOn) View.VISIBLE else View.GONE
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
        return SecurityWall(forwardable, false, favoriteable, password, 0L, null)
    }
}
