/*
 * Shows a 2D map with the device's location layer, one marker for each POI passed in the "list"
 * extra, and a marker with a custom icon at the "lat"/"long" extras. The MapView gets onCreate
 * right after the layout is set and onDestroy before the activity's own teardown.
 */
package com.draretec.voice.mine.view.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.PoiItem
import com.draretec.voice.mine.R

class TestAMapActivity : AppCompatActivity() {

    private lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_activity_test_amap)
        // The map view must receive onCreate with the saved state before its map is read on the
        // next line.
        mapView = findViewById<MapView>(R.id.map).apply { onCreate(savedInstanceState) }
        val aMap = mapView.map
        // Location updates are requested every 2000 ms.
        val locationStyle = MyLocationStyle().interval(2000)
        aMap.setMyLocationStyle(locationStyle)
        aMap.isMyLocationEnabled = true
        LatLng.CREATOR
        // If an extra is missing, it defaults to 0.0, so the marker lands at latitude 0, longitude
        // 0.
        val lagLng = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("long", 0.0))
        val poiList= intent.getParcelableArrayListExtra<PoiItem>("list")
        // Each POI's marker takes its position from latLonPoint, its title from toString and its
        // snippet from the POI.
        poiList.forEach {
            aMap.addMarker(MarkerOptions()
                    .position(LatLng(it.latLonPoint.latitude, it.latLonPoint.longitude))
                    .title(it.toString())
                    .snippet(it.snippet))
        }

        // The own-position marker is added after the POI markers and uses task_icon_sign instead
        // of the default pin.
        aMap.addMarker(MarkerOptions()
                .position(lagLng)
                .title("我在此")
                .snippet("我的地址")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.task_icon_sign)))

    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }

}
