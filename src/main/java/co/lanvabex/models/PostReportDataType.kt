/*
 * Pairs each kind of reportable post content with its key-name string.
 */
package co.lanvabex.models

enum class PostReportDataType(val keyName: String) {
    COMMENT("postComment"),
    LIVE_MESSAGE("liveMessage")
}
