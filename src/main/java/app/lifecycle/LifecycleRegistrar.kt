/*
 * Lets an implementer accept one LifecycleCallbacks listener through a setter.
 */
package app.lifecycle

/**
 * 注册生命周期回调的接口
 */
interface LifecycleRegistrar {

    fun setLifecycleListener(listener: LifecycleCallbacks)
}
