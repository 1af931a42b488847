/*
 * Counts outstanding tasks and runs a single registered callback once the count falls to zero or
 * below; all changes to the count and callback are synchronized on the instance.
 */
package tw.rendalia.norsatra

import java.lang.Runnable

class DispatchGroup() {
    private var count = 0
    private var runnable: Runnable? = null

    @Synchronized
    fun enter() {
        count++
    }

    @Synchronized
    fun leave() {
        count--
        notifyGroup()
    }

    @Synchronized
    fun notify(r: Runnable) {
        runnable = r
        notifyGroup()
    }

    // Runs the registered callback once every entered task has left
    private fun notifyGroup() {
        val r = runnable
        if (count <= 0 && r != null) {
            // Clearing the callback before it runs makes each registered callback fire at most
            // once.
            runnable = null
            r.run()
        }
    }

}
