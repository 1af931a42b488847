/*
 * Implemented by values that FragmentLazyManager resets when the observed lifecycle pauses.
 */
package com.norsatra.flavor.util

interface Resettable {
    fun reset()
}
