/*
 * HTTP request methods as a closed set of four enum values.
 */
package com.norsatra.frontier.geofence

enum class Method {
    GET,
    POST,
    PUT,
    DELETE
}
