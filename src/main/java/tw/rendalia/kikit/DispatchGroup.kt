/*
 * Tracks pending work through enter and leave, and runs the Runnable given to notify once the
 * count is zero or below. It runs on the calling thread while the lock is held.
 */
package tw.rendalia.kikit

class DispatchGroup {

  private var count: Int = 0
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

  private fun notifyGroup() {
    val r = runnable
    if (count <= 0 && r != null) {
      runnable = null
      r.run()
    }
  }
}
