/*
 * Marker type implemented by Item and its builder; declares no members.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ItemOrBuilder extends MessageLiteOrBuilder {
}
