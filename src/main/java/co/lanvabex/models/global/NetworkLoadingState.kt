/*
 * Pairs a load status with a message; companion presets cover empty, success, running and
 * first-run, while FAILED has no preset, so a failed state needs its own constructor call.
 */
package co.lanvabex.models.global

data class NetworkLoadingState(
    val status: Status,
    val msg: String
) {
    enum class Status {
        EMPTY,
        RUNNING,
        RUNNING_FIRST,
        SUCCESS,
        FAILED
    }
    companion object {
        val EMPTY = NetworkLoadingState(Status.EMPTY, "Empty")
        val LOADED = NetworkLoadingState(Status.SUCCESS, "Success")
        val LOADING = NetworkLoadingState(Status.RUNNING, "Running")
        val FIRSTLOAD = NetworkLoadingState(Status.RUNNING_FIRST, "Running First")
    }
}
