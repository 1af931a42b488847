package com.norsatra.frontier.geofence

import android.util.Log
import java.net.Inet4Address
import java.net.InetAddress
import okhttp3.Dns

// Resolves through the system DNS and keeps only the IPv4 addresses.
internal class CustomDNS : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return Dns.SYSTEM.lookup(hostname).filter {
            Log.d("CustomDNS", it.address.toString())
            it is Inet4Address
        }
    }
}
