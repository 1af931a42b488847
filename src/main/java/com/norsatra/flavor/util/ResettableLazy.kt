package com.norsatra.flavor.util

import kotlin.reflect.KProperty

class ResettableLazy<PROPTYPE>(val manager: FragmentLazyManager, val init: () -> PROPTYPE) : Resettable {

    @Volatile var lazyHolder: Lazy<PROPTYPE> = makeInitBlock()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): PROPTYPE {
        return lazyHolder.value
    }

    override fun reset() {
        lazyHolder = makeInitBlock()
    }

    // Registers with the manager on first access so the value can be reset later
    fun makeInitBlock(): Lazy<PROPTYPE> = lazy {
        manager.register(this@ResettableLazy)
        init()
    }
}
