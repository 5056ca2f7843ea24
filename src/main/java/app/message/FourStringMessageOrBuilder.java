/*
 * Declares no members of its own; it only extends protobuf's MessageLiteOrBuilder.
 */
package app.message;

public interface FourStringMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
