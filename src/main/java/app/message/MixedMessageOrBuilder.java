/*
 * Shared type of MixedMessage and its Builder; it adds no members to MessageLiteOrBuilder.
 */
package app.message;

public interface MixedMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
