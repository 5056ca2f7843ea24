/*
 * Common type for NameMessage and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface NameMessageOrBuilder extends MessageLiteOrBuilder {
}
