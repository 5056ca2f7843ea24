/*
 * Marker type implemented by Label and its builder; declares no members.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LabelOrBuilder extends MessageLiteOrBuilder {
}
