/*
 * Shared type of TwoStringMessage and its Builder; it adds no members to MessageLiteOrBuilder.
 */
package app.message;

public interface TwoStringMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
