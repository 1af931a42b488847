/*
 * Lists the two pairing modes a caller can choose between.
 */
package com.norsatra.flavor.util

enum class ParingModeEnum {
    EZ_MODE,
    AP_MODE
}
