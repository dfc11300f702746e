/*
 * Follows the default network and reports its Wi-Fi signal to one listener as a level from 0 to 4,
 * or -1 when no capabilities are found. A single process-wide callback, registered from Nougat on,
 * records the network when it is Wi-Fi and recomputes the level on each change. start replaces any
 * earlier context and listener, since all state lives in this singleton.
 */
package device.info

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build

object NetworkSignalMonitor {
    /**
     * One instance, so stop unregisters the same callback that start registered.
     */
    private val networkCallback: SignalNetworkCallback = SignalNetworkCallback()

    private class SignalNetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // A default network without Wi-Fi is ignored here, so the previously recorded network
            // stays in place.
            if (isWifiNetwork(network)) {
                NetworkSignalMonitor.network = network
                updateSignalLevel()
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            if (network == NetworkSignalMonitor.network) {
                updateSignalLevel()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (network == NetworkSignalMonitor.network) {
                NetworkSignalMonitor.network = null
                updateSignalLevel()
            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            updateSignalLevel()
        }
    }

    interface SignalListener {
        fun onSignalLevelChanged(level: Int)
    }

    private var appContext: Context? = null
    private var network: Network? = null
    private var listener: SignalListener? = null


    fun start(context: Context, listener: SignalListener) {
        appContext = context
        this.listener = listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = getConnectivityManager()
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        }
    }

    fun stop() {
        // Unregisters before appContext is cleared, because getConnectivityManager needs the
        // context to reach the system service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager =
                getConnectivityManager()
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        }
        listener = null
        appContext = null
    }

    fun updateSignalLevel() {
        // NetworkCapabilities.signalStrength exists only from Android 10, so earlier versions
        // never report a level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        val capabilities: NetworkCapabilities? = getCurrentCapabilities()
        // Missing capabilities are reported as -1, the same value DeviceInfoManager starts
        // wifiStep with.
        if (capabilities == null) {
            listener?.onSignalLevelChanged(-1)
        } else {
            // Maps the RSSI in signalStrength onto five buckets, 0 to 4.
            val level: Int =
                WifiManager.calculateSignalLevel(capabilities.signalStrength, 5)
            listener?.onSignalLevelChanged(level)
        }
    }

    fun getConnectivityManager(): ConnectivityManager? {
        return appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    fun getCurrentCapabilities(): NetworkCapabilities? {
        return getConnectivityManager()?.getNetworkCapabilities(network)
    }

    /**
     * False when no context is set or the network's capabilities can't be read.
     */
    fun isWifiNetwork(network: Network): Boolean {
        val manager = getConnectivityManager()
        val capabilities = manager?.getNetworkCapabilities(network)
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }
}
