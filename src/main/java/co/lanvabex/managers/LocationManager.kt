/*
 * Keeps one shared location tracker. Once it has a context, it connects to Google Play services,
 * reads the last known location and then asks the fused provider for a short burst of updates,
 * publishing each fix to observable LiveData. Reverse geocoding turns a location into street, city
 * and country text and caches the latest result. initialize must run before any other method
 * because the clients and request are lateinit. startLocationUpdates only connects, and the actual
 * location requests happen in the onConnected callback.
 */
package co.lanvabex.managers

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import java.io.IOException
import java.util.Locale

class LocationManager {
    private lateinit var context: Context
    private lateinit var googleApiClient: GoogleApiClient
    private lateinit var locationClient: FusedLocationProviderClient
    private lateinit var geoCoder: Geocoder
    private lateinit var locationRequest: LocationRequest
    /**
     * Cache pair: the address held here belongs to this location, and both are set together only
     * after a successful lookup.
     */
    private var lastGeoReversedLocation: Location? = null
    private var lastGeoReversedAddress: GeoCodedAddress? = null
    /**
     * postValue can be called from any thread, but observers may see only the newest value when
     * several fixes arrive quickly.
     */
    val lastUserLocation = MutableLiveData<Location>()

    companion object {
        // The lazy delegate builds the single instance on first access and synchronizes that first
        // creation by default.
        val instance: LocationManager by lazy { LocationManager() }
    }

    data class GeoCodedAddress(val streetName: String, val cityName: String, val countryName: String) {

        /**
         * Built once per instance, for example cityName "Lyon" and countryName "France" give
         * "Lyon, France".
         */
        val cityCountryValue: String by lazy {
            "$cityName, $countryName"
        }

    }

    private fun buildGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(bundle: Bundle?) {
                        if (googleApiClient.isConnected) {
                            //Location Permission already granted
                            if (PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION)) {
                                try {
                                    // The cached last location can be null when the device has no
                                    // recent fix, and only non-null values are posted.
                                    locationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
                                        override fun onSuccess(location: Location?) {
                                            if (location != null) {
                                                String.format("Location updated XX %f, %f",
                                                        location.latitude,
                                                        location.longitude)

                                                lastUserLocation.postValue(location)
                                            }
                                        }
                                    })
                                    // Each successful connection registers a fresh request using
                                    // the settings from createLocationRequest.
                                    locationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
                                        override fun onLocationResult(locResult: LocationResult?) {
                                            // A null result is ignored, so lastUserLocation keeps
                                            // its previous value.
                                            locResult ?: return
                                            for (location in locResult.locations) {
                                                String.format("Location updated %f, %f",
                                                        location.latitude,
                                                        location.longitude)
                                                lastUserLocation.postValue(location)
                                            }
                                        }
                                    }, null)
                                } catch (e: SecurityException) {
                                    // Catches the case where permission is withdrawn between the
                                    // check above and the request.
                                    e.printStackTrace()
                                }
                            } else {
                                stopLocationUpdates()
                            }
                        }
                    }

                    override fun onConnectionSuspended(cause: Int) {}
                })
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(connectionResult: ConnectionResult) {
                        connectionResult.errorMessage
                    }
                })
                .addApi(LocationServices.API)
                .build()

        // Assigned after the client is built, which is in time because onConnected can only fire
        // after startLocationUpdates calls connect.
        locationClient = LocationServices.getFusedLocationProviderClient(this.context)
    }

    private fun createLocationRequest() {
        locationRequest = LocationRequest.create();
        // With a 1000 ms interval and numUpdates of 3, the request ends after three fixes, roughly
        // three seconds after the first one.
        locationRequest.interval = 1000
        locationRequest.numUpdates = 3
        locationRequest.fastestInterval = 1000

        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    }

    fun addressFromCurrentLocation() {
        addressFromLocation(lastUserLocation.value)
    }

    fun addressFromLocation(location: Location?): GeoCodedAddress? {
        if (location != null) {
            // Returns the cached address without calling the geocoder when the same location (by
            // equals) is passed again.
            if ((location == lastGeoReversedLocation) && (lastGeoReversedAddress != null)) {
                return lastGeoReversedAddress
            }
        }
        if (location != null) {
            try {
                // Asks for at most one address. The call can throw IOException when the geocoding
                // service is unreachable.
                val addresses = geoCoder.getFromLocation(location.latitude, location.longitude, 1)

                // maxAddressLineIndex is -1 when the address has no lines, so such results are
                // treated as empty.
                if (!addresses.isEmpty() && addresses[0].maxAddressLineIndex > -1) {
                    val streetName = addresses[0].thoroughfare ?: ""
                    val subStreetName = addresses[0].subThoroughfare ?: ""
                    val cityName = addresses[0].locality ?: ""
                    val countryName = addresses[0].countryName ?: ""

                    lastGeoReversedLocation = location
                    // A house number is appended after the street, for example "Main St" and "12"
                    // give "Main St 12".
                    if (subStreetName.isNotEmpty()) {
                        lastGeoReversedAddress = GeoCodedAddress("$streetName $subStreetName", cityName, countryName)

                    } else {
                        lastGeoReversedAddress = GeoCodedAddress(streetName, cityName, countryName)
                    }
                    return lastGeoReversedAddress
                } else
                    addresses.toString()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Reached for a null location, an empty or lineless result, or an IOException.
        return null
    }

    fun initialize(context: Context) {
        this.context = context
        // The locale is fixed when initialize runs and does not follow later locale changes.
        geoCoder = Geocoder(context, Locale.getDefault())
        buildGoogleApiClient()
        createLocationRequest()
    }

    fun startLocationUpdates() {
        if (!googleApiClient.isConnected) {
            // Connecting is asynchronous, and results arrive later through the callbacks
            // registered in buildGoogleApiClient.
            googleApiClient.connect()
        }
    }

    fun stopLocationUpdates() {
        if (googleApiClient.isConnected) {
            googleApiClient.disconnect()
        }
    }
}
