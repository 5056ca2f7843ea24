/*
 * Common type for Counters and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CountersOrBuilder extends MessageLiteOrBuilder {
}
