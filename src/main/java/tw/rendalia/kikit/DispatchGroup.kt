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

  fun notify(r: Runnable) {
    runnable = r
    notifyGroup()
  }

  private fun notifyGroup() {
    if (count <= 0) {
      runnable?.run()
    }
  }
}
