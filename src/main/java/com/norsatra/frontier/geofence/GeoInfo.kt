package com.norsatra.frontier.geofence

import com.google.gson.annotations.SerializedName

/**
 * Gson model for one geocoding result: its address components with long and short names, the
 * formatted address, and geometry holding the location type and a latitude/longitude pair. Each
 * field maps to the snake_case JSON key named in its SerializedName.
 */
data class GeoInfo(
        @SerializedName("address_components") var addressComponents: List<AddressComponents>,
        @SerializedName("formatted_address") var formattedAddress: String,
        @SerializedName("geometry") var geometry: Geometry,

 ) {
    data class AddressComponents(
            @SerializedName("long_name") var longName: String,
            @SerializedName("short_name") var shortName: String,

            )
    data class Geometry(
            @SerializedName("location") var location: Location,
            @SerializedName("location_type") var locationType: String, // "ROOFTOP",

    ) {
        data class Location(
                @SerializedName("lat") var lat: Double,
                @SerializedName("lng") var lng: Double,
        )
    }
}
