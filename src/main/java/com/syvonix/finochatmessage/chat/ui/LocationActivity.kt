package com.syvonix.finochatmessage.chat.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.bumptech.glide.Glide
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.StaticMapUrls
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip

/**
 * Shows a location sent in a chat: its name, address and a map of the point; "open" hands the
 * point to a map app (geo: link). Extras are built by [buildExtras]. Started without a point, it
 * shows the device's position and "send" returns it (name, address, latitude, longitude).
 */
@Route(path = "/finoroom/locationActivity")
class LocationActivity : BaseActivity() {

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_ADDRESS = "address"
        const val EXTRA_LATITUDE = "latitude"
        const val EXTRA_LONGITUDE = "longitude"
        const val EXTRA_EVENT_ID = "eventId"
        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_MSG_TYPE = "msgtype"
        const val EXTRA_MESSAGE = "message"

        @JvmStatic
        fun buildExtras(name: String?, address: String?, latitude: Double, longitude: Double, eventId: String?,
                        roomId: String?, msgtype: String?, json: String?): Array<Pair<String, Any?>> =
                arrayOf(EXTRA_NAME to name, EXTRA_ADDRESS to address, EXTRA_LATITUDE to latitude,
                        EXTRA_LONGITUDE to longitude, EXTRA_EVENT_ID to eventId, EXTRA_ROOM_ID to roomId,
                        EXTRA_MSG_TYPE to msgtype, EXTRA_MESSAGE to json)
    }

    /** Set while picking the device's position; [picked] is the result "send" returns. */
    private var locationClient: AMapLocationClient? = null
    private var picked: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_location_chat)
        val name = intent.getStringExtra(EXTRA_NAME)
        val address = intent.getStringExtra(EXTRA_ADDRESS)
        val latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0)
        val longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), name)
        if (!intent.hasExtra(EXTRA_LATITUDE)) {
            locationClient = AMapLocationClient(this).apply {
                setLocationListener {
                    if (it.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        showPoint(getString(R.string.fc_room_my_location_attach), addressOf(it), it.latitude, it.longitude)
                    }
                }
            }
            // Assigned before starting: a last known fix is reported at once.
            locationClient?.startLocation()
            return
        }
        showPoint(name, address, latitude, longitude)
    }

    private fun showPoint(name: String?, address: String?, latitude: Double, longitude: Double) {
        findViewById<TextView>(R.id.name).text = name
        findViewById<TextView>(R.id.address).text = address
        // The point reaches the map through its marker (mask 64 builds the default marker).
        val url = StaticMapUrls.buildUrl(latitude, longitude, 0, dip(360), dip(240), 0, null, 4 or 32 or 64, null)
        Glide.with(this).load(url).into(findViewById<ImageView>(R.id.map))
        findViewById<ImageView>(R.id.map).setOnClickListener {
            val label = Uri.encode(name ?: address ?: "")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude($label)"))
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
        if (locationClient != null) {
            picked = Intent().putExtra(EXTRA_NAME, name).putExtra(EXTRA_ADDRESS, address)
                    .putExtra(EXTRA_LATITUDE, latitude).putExtra(EXTRA_LONGITUDE, longitude)
            invalidateOptionsMenu()
        }
    }

    /** The first address line the geocoder gives for the fix, else its coordinates. */
    private fun addressOf(fix: Location): String = try {
        Geocoder(this).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()?.getAddressLine(0)
    } catch (e: java.io.IOException) {
        null
    } ?: "${fix.latitude}, ${fix.longitude}"

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (locationClient != null) {
            menu.add(0, R.id.send, 0, R.string.send_chat).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menu.findItem(R.id.send).isEnabled = picked != null
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.send && picked != null) {
            setResult(RESULT_OK, picked)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        locationClient?.stopLocation()
        super.onDestroy()
    }
}
