/*
 * Shared type of ThreeStringMessage and its Builder; it adds no members to MessageLiteOrBuilder.
 */
package app.message;

public interface ThreeStringMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
