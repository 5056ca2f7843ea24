/*
 * Common type for EmptyMessage and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface EmptyMessageOrBuilder extends MessageLiteOrBuilder {
}
