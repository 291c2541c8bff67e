/*
 * Declares one call that hands an implementer a LifecycleRegistrar.
 */
package app.lifecycle

interface RegisterBinder {
    fun attachRegister(registrar: LifecycleRegistrar)
}
