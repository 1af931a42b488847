/*
 * Gson wrapper for a geocoding response: the result list and its status string.
 */
package com.norsatra.frontier.geofence

import com.google.gson.annotations.SerializedName

data class GeoQueryResultWrapper(
        @SerializedName("results") var results: List<GeoInfo>,
        @SerializedName("status") var status: String,
)
