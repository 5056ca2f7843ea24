/*
 * Shared type of TextMessage and its Builder; it adds no members to MessageLiteOrBuilder.
 */
package app.message;

public interface TextMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
