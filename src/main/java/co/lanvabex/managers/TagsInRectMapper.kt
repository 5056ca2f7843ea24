/*
 * Unwraps a map-tag list response exactly as TagsInRadiusMapper does, with the list wrapped in
 * Optional.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.MapTag
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object TagsInRectMapper : Function<ResponseBase<List<MapTag>>, Observable<Optional<List<MapTag>>>> {
    override fun apply(it: ResponseBase<List<MapTag>>): Observable<Optional<List<MapTag>>> {
        return when(it.code) {
            // 200 and 0 succeed; any other code, e.g. 401, errors with the message "401".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
