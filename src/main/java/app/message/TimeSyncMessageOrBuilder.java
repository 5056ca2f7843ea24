/*
 * Empty interface extending MessageLiteOrBuilder, implemented by TimeSyncMasterMessage.
 */
package app.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TimeSyncMessageOrBuilder extends MessageLiteOrBuilder {
}
