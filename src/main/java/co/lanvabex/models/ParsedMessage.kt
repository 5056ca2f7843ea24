/*
 * Holds one message's body, ids, timestamp and sender, plus a report data type that can be
 * reassigned.
 */
package co.lanvabex.models

import java.util.Date

data class ParsedMessage(
        val body: String,
        val messageId: String,
        val userId: String,
        val timestamp: Date,
        val user: User,
        var reportDataType: PostReportDataType
)
