/*
 * Gets one device location for the weather module by trying sources in order, each returned as a
 * Pair of a source tag and a Location. First it tries a fix saved in private preferences ("sp"),
 * then the fused provider's last known location ("last"), then live updates ("gps") with a 10
 * second timeout. Stored and last-known fixes are accepted only if they are under eight hours old.
 * Missing permission, location turned off, Play Services unavailable or no fused client are
 * reported as failures instead. GpsManager keeps at most one RequestLocationTask and resets the
 * previous one first, and every task ends by calling reset, which clears its state and stops
 * updates.
 */
package com.briledor.android.modules.weather.managers

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.util.CoroutinesUtils
import app.util.PermissionUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.Timer
import java.util.TimerTask

class GpsManager {

    class NoLocationPermissionsException: Exception("No Location permissions")
    class NoLocationException: Exception("No Location")
    class PlayServicesNotFoundException: Exception("No Play Services found")

    class RequestLocationTask {

        private var fusedClient: FusedLocationProviderClient? = null

        private var context: Context? = null
        private var listener: ((result: Result<Pair<String, Location>>) -> Unit)? = null
        /**
         * True from the start of requestLocation until reset; the update callback and the timeout
         * report only while it is true.
         */
        var requesting = false
            private set

        /**
         * Counts location as on if either the GPS or the network provider is enabled; if there is
         * no context or no location service, it returns false.
         */
        private fun isLocationEnabled(): Boolean {
            val locationManager =
                context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            return locationManager?.let {
                it.isProviderEnabled(
                    LocationManager.GPS_PROVIDER,
                ) || it.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER,
                )
            } ?: false
        }

        /**
         * Each step still works when the fields are already null, so calling it again is harmless.
         * Once it has run, a late update or timeout finds requesting false and no listener, and
         * reports nothing.
         */
        fun reset() {
            requesting = false
            fusedClient?.removeLocationUpdates(locationCallback)
            fusedClient = null
            listener = null
            context = null
        }

        /**
         * The body runs through CoroutinesUtils.launchIo, and results reach the caller only
         * through listener, never through the return value.
         */
        fun requestLocation(
            context: Context,
            priority: Int,
            listener: (result: Result<Pair<String, Location>>) -> Unit,
        ) = CoroutinesUtils.launchIo {
            requesting = true

            this@RequestLocationTask.context = context
            this@RequestLocationTask.listener = listener

            if (!hasLocationPermission(context)) {
                this@RequestLocationTask.listener?.invoke(
                    Result.failure(
                        NoLocationPermissionsException(),
                    ),
                )
                reset()
            } else {
                // 8 * 60 * 60 * 1000 is 28,800,000 ms. A fix saved three hours ago has an age of
                // 10,800,000, so it is returned as "sp". A fix saved nine hours ago falls through
                // to the live sources.
                val lastLocation = readLastLocation(context = context)
                if (lastLocation != null) {
                    val lastLocationAge = System.currentTimeMillis() - lastLocation.time
                    if (lastLocationAge < 8 * 60 * 60 * 1000) {
                        this@RequestLocationTask.listener?.invoke(
                            Result.success(
                                Pair(
                                    "sp",
                                    lastLocation,
                                ),
                            ),
                        )
                        reset()
                        return@launchIo
                    }
                }

                // This is checked only after the saved fix, so a fresh stored location is still
                // returned while location services are off.
                if (!isLocationEnabled()) {
                    this@RequestLocationTask.listener?.invoke(
                        Result.failure(
                            NoLocationException(),
                        ),
                    )
                    reset()
                    return@launchIo
                }
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val code = googleApiAvailability.isGooglePlayServicesAvailable(context)
                // Any code other than SUCCESS is treated as unavailable, including codes that only
                // ask for a Play Services update.
                if (code != ConnectionResult.SUCCESS) {
                    // Google Play Services is unavailable
                    this@RequestLocationTask.listener?.invoke(
                        Result.failure(
                            PlayServicesNotFoundException(),
                        ),
                    )
                    reset()
                } else {
                    fusedClient = CoroutinesUtils.runOrNull { LocationServices.getFusedLocationProviderClient(context) }
                    if (fusedClient == null) {
                        this@RequestLocationTask.listener?.invoke(
                            Result.failure(
                                NoLocationException(),
                            ),
                        )
                        reset()
                        return@launchIo
                    }

                    // This listener runs later, after launchIo's body has returned, so every field
                    // it reads may already have been cleared by reset or cancelRequest.
                    fusedClient?.lastLocation?.addOnCompleteListener {
                        val lastLocation = it?.result
                        if (lastLocation != null) {
                            val lastLocationAge = System.currentTimeMillis() - lastLocation.time
                            if (lastLocationAge < 8 * 60 * 60 * 1000) {
                                this@RequestLocationTask.context?.let {
                                    // Saving a fresh last-known fix lets the next request answer
                                    // from preferences without asking the fused client.
                                    saveLastLocation(it, lastLocation)
                                }
                                this@RequestLocationTask.listener?.invoke(
                                    Result.success(
                                        Pair(
                                            "last",
                                            lastLocation,
                                        ),
                                    ),
                                )
                                reset()
                                return@addOnCompleteListener
                            }
                        }

                        // fusedClient is read again here because a reset while lastLocation was
                        // pending sets it to null.
                        if (fusedClient != null) {
                            fusedClient?.requestLocationUpdates(
                                LocationRequest().apply {
                                    setPriority(priority)
                                    setInterval(2000)
                                    setFastestInterval(1000)
                                },
                                locationCallback,
                                Looper.myLooper(),
                            )
                            scheduleTimeout()
                        } else {
                            this@RequestLocationTask.listener?.invoke(
                                Result.failure(
                                    NoLocationException(),
                                ),
                            )
                        }
                    }
                }
            }
        }

        private val locationCallback: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                super.onLocationResult(result)

                val location = result?.locations?.let {
                    // Only the first location in a delivered batch is used.
                    it[0]
                }

                // A delivered fix is saved while the context is still set, before checking whether
                // the request is still open.
                context?.let {
                    if (location != null) saveLastLocation(it, location)
                }
                if (requesting && location != null) {
                    listener?.invoke(Result.success(Pair("gps", location)))
                    reset()
                }
            }
        }

        private fun scheduleTimeout() {
            // Each call makes its own Timer with a non-daemon thread. After 10,000 ms it reports
            // NoLocationException only if nothing has answered yet, and it calls reset either way.
            val timer = Timer("RequestLocationTimeoutTimer", false)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (requesting) {
                        listener?.invoke(Result.failure(NoLocationException()))
                    }
                    reset()
                }
            }, 10000)
        }
    }

    companion object {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )

        /**
         * Preferences file named after the class's canonical name; it holds only the last saved
         * fix.
         */
        private val preferencesName = GpsManager::class.java.canonicalName + ".preferences.xml"

        fun hasLocationPermission(context: Context) =
            PermissionUtils.hasPermissions(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )

        /**
         * Coordinates are stored as strings and the time as a long. Any missing value, or a time
         * of 0 or less, means there is no saved location.
         */
        private fun readLastLocation(context: Context): Location? {
            val sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            val lng = sp.getString("lastLocationLongitude", null)?.toDouble()
            val lat = sp.getString("lastLocationLatitude", null)?.toDouble()
            val provider = sp.getString("lastLocationProvider", null)
            val time = sp.getLong("lastLocationTime", 0)
            if (null == lng || null == lat || null == provider || time <= 0) return null
            val location = Location(provider)
            location.longitude = lng
            location.latitude = lat
            location.time = time
            return location
        }

        private fun saveLastLocation(context: Context, location: Location) {
            val editor = context.getSharedPreferences(
                preferencesName,
                Context.MODE_PRIVATE,
            ).edit()
            editor.putString("lastLocationLongitude", location.longitude.toString())
            editor.putString("lastLocationLatitude", location.latitude.toString())
            editor.putString("lastLocationProvider", location.provider)
            editor.putLong("lastLocationTime", location.time)
            editor.commit()
            editor.apply()
        }
    }

    /**
     * Holds the single active task; starting a new request or cancelling replaces or clears it.
     */
    private var requestTask: RequestLocationTask? = null

    fun requestLocation(
        context: Context,
        priority: Int,
        listener: (result: Result<Pair<String, Location>>) -> Unit,
    ): RequestLocationTask? {
        // Checking here reports the permission failure at once, without creating a task, and the
        // method returns null.
        if (!hasLocationPermission(context)) {
            listener(
                Result.failure(
                    NoLocationPermissionsException(),
                ),
            )
            return null
        } else {
            // Resetting the old task first clears its listener, so an earlier caller gets no late
            // result.
            requestTask?.reset()
            requestTask = RequestLocationTask()
            requestTask?.requestLocation(context, priority, listener)
        }
        return requestTask
    }

    /**
     * After this call the pending listener receives nothing, because reset clears it and stops the
     * update callback.
     */
    fun cancelRequest() {
        requestTask?.reset()
        requestTask = null
    }
}
