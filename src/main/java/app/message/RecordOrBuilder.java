/*
 * Common type for Record and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface RecordOrBuilder extends MessageLiteOrBuilder {
}
