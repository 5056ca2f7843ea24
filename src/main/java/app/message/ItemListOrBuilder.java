/*
 * Marker type implemented by ItemList and its builder; declares no members.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ItemListOrBuilder extends MessageLiteOrBuilder {
}
