/*
 * Stores the refresh response's token in RESTManager.requestToken, then calls completion if one
 * was given.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.core.ApiResponseModels

class RESTManagerRefreshTokenIfNeededClosure4(private val completion: (() -> (Unit))?): (Optional<ApiResponseModels.RefreshResponse>) -> (Unit) {
    override fun invoke(optional: Optional<ApiResponseModels.RefreshResponse>) {
        // An empty Optional sets requestToken to null.
        RESTManager.requestToken = optional.value?.token
        completion?.invoke()
    }
}
