/*
 * Builds and returns a new RESTManager on every call, acting as a no-argument factory.
 */
package co.lanvabex.managers

internal object RESTManagerCompanionInstanceClosure2 : () -> RESTManager {
    override fun invoke(): RESTManager {
        return RESTManager()
    }
}
