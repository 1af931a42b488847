/*
 * Keeps every lazily built value that has been read since the last pause and, on ON_PAUSE, resets
 * each one so it is rebuilt on its next read.
 */
package com.norsatra.flavor.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.util.LinkedList

class FragmentLazyManager : LifecycleObserver {
    val managedDelegates: LinkedList<Resettable> = LinkedList<Resettable>()

    fun register(managed: Resettable) {
        synchronized(managedDelegates) {
            managedDelegates.add(managed)
        }
    }

    private fun reset() {
        synchronized(managedDelegates) {
            for (resettable in managedDelegates) {
                resettable.reset()
            }
            // Cleared because a reset value registers itself again on its next first read, so
            // keeping old entries would add duplicates.
            managedDelegates.clear()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(owner: LifecycleOwner) {
        reset()
    }
}

fun <PROPTYPE> lazy(manager: FragmentLazyManager, init: () -> PROPTYPE): ResettableLazy<PROPTYPE> {
    return ResettableLazy(manager, init)
}
