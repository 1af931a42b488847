/*
 * Callbacks a device observer receives: changed detail keys, network status changes and removal.
 */
package tw.rendalia.kikit

interface DeviceChangeListener {

    fun onDetailChanged(keys: List<String>)

    fun onNetworkStatusChanged(status: Boolean)

    fun onRemoved()
}
