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

    fun notify(r: Runnable) {
        runnable = r
        notifyGroup()
    }

    // Runs the registered callback once every entered task has left
    private fun notifyGroup() {
        if (count <= 0 && runnable != null)
            runnable!!.run()
    }

}
