/*
 * Keeps the device's connection state in a StateFlow. Readers poll it through connectionInfo or
 * wait on it through awaitConnection. Construction queries the active network once and registers a
 * default-network callback. Capability changes re-query and store the result, and losing the
 * network clears the value to null. Each query maps the legacy network type, and for mobile its
 * subtype, onto a ConnectionType.
 */
package core.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal class ConnectionStatusServiceImpl(context: Context) : ConnectionStatusService {
    private val connectivityManager = context.getSystemService(
        Context.CONNECTIVITY_SERVICE,
    ) as ConnectivityManager

    /**
     * Holds null while no connected network is known, such as after onLost. A query that throws
     * stores a non-null, disconnected Unknown value instead.
     */
    private val statusFlow = MutableStateFlow<ConnectionInfo?>(null)
    private val registered = AtomicBoolean(false)
    private var networkCallback = NetworkChangeCallback()

    init {
        registerNetworkCallback()
    }

    /**
     * Returns null when there is no active network or it is not connected, so a non-null result
     * here always has connected set to true.
     */
    private fun queryConnectionInfo(): ConnectionInfo? {
        @Suppress("DEPRECATION")
        val info = connectivityManager.activeNetworkInfo ?: return null

        @Suppress("DEPRECATION")
        if (!info.isConnected) {
            return null
        }

        @Suppress("DEPRECATION")
        val connected = info.isConnected

        @Suppress("DEPRECATION")
        val kind = when (info.type) {
            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            // Mobile networks are refined by subtype; for example, TYPE_MOBILE with
            // NETWORK_TYPE_LTE becomes Mobile4g.
            ConnectivityManager.TYPE_MOBILE -> fromNetworkSubtype(info.subtype)
            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
            else -> ConnectionType.Unknown
        }

        return ConnectionInfo(connected, kind)
    }

    /**
     * Turns any failure of the query into a non-null disconnected Unknown result, so a throwing
     * query still ends an awaitConnection wait.
     */
    private fun fetchConnectionInfo() = try {
        queryConnectionInfo()
    } catch (_: Throwable) {
        ConnectionInfo(false, ConnectionType.Unknown)
    }

    private fun updateStatus() {
        val info = fetchConnectionInfo()
        statusFlow.value = info
    }

    private fun resetStatus() {
        statusFlow.value = null
    }

    private fun registerNetworkCallback() {
        if (registered.get()) {
            return
        }
        registered.set(true)
        // Stores a first value before registering, so connectionInfo has data at once if a network
        // is up. A failed registration is swallowed, and values then change only through
        // awaitConnection.
        updateStatus()
        runCatching { connectivityManager.registerDefaultNetworkCallback(networkCallback) }
    }

    override val connectionInfo: ConnectionInfo?
        get() = statusFlow.value

    /**
     * Refreshes the status, then suspends until the flow holds a non-null value. With no network
     * up, it waits for the callback to report changed capabilities.
     */
    override suspend fun awaitConnection(): ConnectionInfo {
        updateStatus()

        // flow is guaranteed to contain a value
        return statusFlow.first { it != null } as ConnectionInfo
    }


    private inner class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            this@ConnectionStatusServiceImpl.updateStatus()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Clearing to null makes connectionInfo report no status until a later refresh finds a
            // connected network.
            this@ConnectionStatusServiceImpl.resetStatus()
        }
    }

    /**
     * Subtypes not listed, including IWLAN and UNKNOWN, map to MobileUnknown.
     */
    private fun fromNetworkSubtype(subType: Int): ConnectionType = when (subType) {
        TelephonyManager.NETWORK_TYPE_1xRTT -> ConnectionType.Mobile2g
        TelephonyManager.NETWORK_TYPE_CDMA -> ConnectionType.Mobile2g
        TelephonyManager.NETWORK_TYPE_EDGE -> ConnectionType.Mobile2g
        TelephonyManager.NETWORK_TYPE_EVDO_0 -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.Mobile5g
        TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_EHRPD -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_EVDO_B -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_EVDO_A -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_HSDPA -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_HSPA -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_HSUPA -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_UMTS -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.Mobile4g
        TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.Mobile2g
        TelephonyManager.NETWORK_TYPE_GPRS -> ConnectionType.Mobile2g
        // Unknown
        TelephonyManager.NETWORK_TYPE_IWLAN -> ConnectionType.MobileUnknown
        TelephonyManager.NETWORK_TYPE_UNKNOWN -> ConnectionType.MobileUnknown
        else -> ConnectionType.MobileUnknown
    }
}
