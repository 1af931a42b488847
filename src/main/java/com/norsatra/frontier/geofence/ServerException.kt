/*
 * Exception that carries a numeric code next to its message, readable through the code property.
 */
package com.norsatra.frontier.geofence

class ServerException(val code: Int, msg: String): Exception(msg) {
}
