/*
 * Marker type extending MessageLiteOrBuilder; declares no members of its own.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LabelListOrBuilder extends MessageLiteOrBuilder {
}
