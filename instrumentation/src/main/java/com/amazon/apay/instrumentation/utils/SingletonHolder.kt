package com.amazon.apay.instrumentation.utils

/**
 * Thread-safe holder of a lazily created single instance, built once from the given creator.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private val creator: (A) -> T = creator
    @Volatile
    private var instance: T? = null

    /**
     * Double-checked locking: the volatile read skips the lock once created, and the second check
     * under the lock stops two threads from both creating. The argument is used only on the first
     * creation; later arguments are ignored.
     */
    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }

    /**
     * Drops the cached instance, so the next getInstance() call creates a new one.
     */
    fun clear() {
        instance = null
    }
}
