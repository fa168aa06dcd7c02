/*
 * Uses double-checked locking: the volatile read skips the lock once an instance is built, and the
 * lock lets only one caller construct it. Arguments passed on later calls are ignored, and clear()
 * forces a rebuild.
 */
package com.amazon.apay.instrumentationlib.utils

/**
 * Holder for a lazily created singleton whose constructor takes one argument.
 */
open class SingletonHolder<out T, in A>(private val constructor: (A) -> T) {

    @Volatile
    private var instance: T? = null
    private var singletonHolderConstructor: ((A) -> T)? = null

    fun getInstance(args: A): T {
        return instance ?: synchronized(this) {
            instance ?: createInstance(args)
        }
    }

    fun clear() {
        instance = null
    }

    private fun createInstance(args: A): T =
        (singletonHolderConstructor?.invoke(args) ?: constructor(args)).also { instance = it }

}
