/*
 * Tracks whether the device has usable internet and publishes it as a boolean stream. start seeds
 * the state with a direct query, then registers with the platform: a default network callback from
 * N, a cellular/Wi‑Fi request callback from Lollipop, and a connectivity broadcast receiver before
 * that. Callbacks and the receiver either push a value or re-query through updateConnection, and
 * both paths end in the shared BehaviorSubject. The context is held weakly, so stop and re-queries
 * do nothing once it is collected.
 */
package com.aldenix.core.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.lang.ref.WeakReference

object SHConnectivityManager {
    private var isStarted = false
    /**
     * Starts as true, so subscribers and isNetworkAvailable report connected until start seeds a
     * real value.
     */
    private val networkState = BehaviorSubject.createDefault(true)
    private var networkCallback: NetworkCallback? = null
    private var networkReceiver: NetworkReceiver? = null
    private const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
    /**
     * Held weakly so the singleton does not keep the context alive; stop and updateConnection
     * silently do nothing once it is cleared.
     */
    private var wContext: WeakReference<Context> = WeakReference(null)

    class NetworkCallback(manager: SHConnectivityManager) : ConnectivityManager.NetworkCallback() {
        // Pushes are dropped if the referenced object is gone.
        private val wMan = WeakReference(manager)

        override fun onAvailable(network: Network) {
            //this will be fired after capabilities changed
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            //nothing to do here
        }

        override fun onLost(network: Network) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before N several networks are tracked, so the connection is queried again.
                updateConnection()
            } else {
                // From N the callback is registered as the default network callback, so losing
                // that network means no connection.
                wMan.get()?.pushState(false)
            }
        }

        override fun onUnavailable() {
            wMan.get()?.pushState(false)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // From M the network must also be validated. For example, a network with the internet
            // capability but not validated pushes false there, while earlier versions check only
            // the internet capability.
            val available = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                }
                else -> networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
            wMan.get()?.pushState(available)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            //nothing to do here
        }
    }

    class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Matched against the same action string used in the intent filter at registration.
            if (intent.action == CONNECTIVITY_CHANGE) {
                updateConnection()
            }
        }
    }

    /**
     * Exactly one of the callback or the receiver is created, matching the version branches in
     * start and stop; the !! there relies on this.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = NetworkCallback(this)
        } else {
            networkReceiver = NetworkReceiver()
        }
    }

    @JvmStatic
    fun getInstance(): SHConnectivityManager {
        return SHConnectivityManager
    }

    @JvmStatic
    val isNetworkAvailable
        get() = networkState.value ?: false

    @JvmStatic
    val networkStateRx: Observable<Boolean>
        get() = networkState.distinctUntilChanged()

     fun start(context: Context) {
        // Replaced on every call, even when already started, so stop and updateConnection use the
        // most recent context passed in.
        wContext = WeakReference(context)
        val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
        // Prevents double registration; repeated calls only refresh the stored context.
        if (isStarted) return
        // Seeded before registering so the stream holds a queried value before any callback fires.
        networkState.onNext(checkConnection(connectivityManager))
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                val request = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build()
                connectivityManager.registerNetworkCallback(request, networkCallback!!)
            }
            else -> {
                context.registerReceiver(networkReceiver, IntentFilter(CONNECTIVITY_CHANGE))
            }
        }
        isStarted = true
    }

    fun stop() {
        // Does nothing if start was never called.
        if (!isStarted) return
        wContext.get()?.let {
            val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    connectivityManager.unregisterNetworkCallback(networkCallback!!)
                }
                else -> {
                    it.unregisterReceiver(networkReceiver)
                }
            }
            // Reset only while the context is alive; otherwise nothing is unregistered and the
            // object stays marked started.
            isStarted = false
        }
    }

    /**
     * Re-queries the active network instead of trusting a callback argument; used by the receiver
     * and by onLost before N.
     */
    private fun updateConnection() {
        wContext.get()?.let {
            val connectivityManager = (it.getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
            networkState.onNext(checkConnection(connectivityManager))
        }
    }

    @Suppress("DEPRECATION")
    private fun checkConnection(connectivityManager: ConnectivityManager): Boolean {
        // No active network means offline on every version.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                val nw = connectivityManager.activeNetwork ?: return false
                val actNw = connectivityManager.getNetworkCapabilities(nw) ?: return false
                // A connected network lacking the validated capability yields false from M on, but
                // true on earlier versions.
                activeNetworkInfo.isConnected && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
            else -> activeNetworkInfo.isConnected
        }
    }

    private fun pushState(state: Boolean) {
        // Every push reaches the subject; duplicates are removed only in networkStateRx.
        networkState.onNext(state)
    }
}
