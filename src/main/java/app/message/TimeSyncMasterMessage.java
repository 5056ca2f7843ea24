/*
 * Holds one time-synchronisation record and converts it to and from the protobuf wire format using
 * protobuf-lite. The record has a session id string, five int64 time values and an enabled flag.
 * Instances are built through the nested Builder, which calls copyOnWrite before each private
 * setter so that an already built message is not altered. writeTo and getSerializedSize skip every
 * field left at its default value and must test the same conditions. dynamicMethod is the single
 * entry point through which the protobuf-lite base class requests creation, merging, stream
 * parsing and the parser.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Implements the empty TimeSyncMessageOrBuilder interface, which adds no methods beyond
 * MessageLiteOrBuilder.
 */
public final class TimeSyncMasterMessage extends
        GeneratedMessageLite<TimeSyncMasterMessage, TimeSyncMasterMessage.Builder> implements
        TimeSyncMessageOrBuilder
{
    /**
     * Shared, frozen default with every field at its default value. It seeds builders and the
     * parser, and it is what GET_DEFAULT_INSTANCE returns.
     */
    private static final TimeSyncMasterMessage defaultInstance;
    private String sessionId_;
    private long requestTime_;
    private long receiveTime_;
    private long responseTime_;
    private long ackTime_;
    private long completeTime_;
    private boolean enabled_;
    /**
     * Created lazily on the first GET_PARSER request. It is volatile for the double-checked lock
     * there.
     */
    private static volatile Parser<TimeSyncMasterMessage> PARSER;

    static {
        defaultInstance = new TimeSyncMasterMessage();
        // Freezing the default before it is shared forces builders that start from it to copy
        // before writing.
        defaultInstance.makeImmutable();
    }

    private TimeSyncMasterMessage() {
        // Starts empty rather than null, because writeTo, getSerializedSize and the VISIT case
        // call isEmpty on sessionId_ without a null check.
        sessionId_ = "";
    }

    public static TimeSyncMasterMessage getDefaultInstance() {
        return defaultInstance;
    }

    private void setSessionId(String value) {
        // Rejecting null keeps those isEmpty calls from failing. An empty string is accepted and
        // is simply omitted when writing.
        if (value == null)
            throw new NullPointerException();
        sessionId_ = value;
    }

    public String getSessionId() {
        return sessionId_;
    }

    private void setRequestTime(long value) {
        requestTime_ = value;
    }

    private void setReceiveTime(long value) {
        receiveTime_ = value;
    }

    private void setResponseTime(long value) {
        responseTime_ = value;
    }

    public long getResponseTime() {
        return responseTime_;
    }

    private void setAckTime(long value) {
        ackTime_ = value;
    }

    private void setCompleteTime(long value) {
        completeTime_ = value;
    }

    public long getCompleteTime() {
        return completeTime_;
    }

    private void setEnabled(boolean value) {
        enabled_ = value;
    }

    public boolean getEnabled() {
        return enabled_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in ascending field-number order, and any field still at its default
        // (empty, 0 or false) is omitted. For example, a message with only enabled set encodes to
        // two bytes: tag 56 and the value 1.
        if (!sessionId_.isEmpty()) {
            output.writeString(1, getSessionId());
        }
        if (requestTime_ != 0L) {
            output.writeInt64(2, requestTime_);
        }
        if (receiveTime_ != 0L) {
            output.writeInt64(3, receiveTime_);
        }
        if (responseTime_ != 0L) {
            output.writeInt64(4, responseTime_);
        }
        if (ackTime_ != 0L) {
            output.writeInt64(5, ackTime_);
        }
        if (completeTime_ != 0L) {
            output.writeInt64(6, completeTime_);
        }
        if (enabled_) {
            output.writeBool(7, enabled_);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; once computed, it is reused. The conditions below
        // must therefore mirror writeTo exactly, or the reported size will not match the bytes
        // written.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if (!sessionId_.isEmpty()) {
            // Counts the tag, the length prefix and the UTF-8 bytes. For example, "ab" costs 1 + 1
            // + 2 = 4 bytes.
            size += CodedOutputStream.computeStringSize(1, getSessionId());
        }
        if (requestTime_ != 0L) {
            // int64 values are varint-encoded. A value such as 150 costs one tag byte plus two
            // value bytes, while any negative value takes ten value bytes.
            size += CodedOutputStream.computeInt64Size(2, requestTime_);
        }
        if (receiveTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(3, receiveTime_);
        }
        if (responseTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(4, responseTime_);
        }
        if (ackTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(5, ackTime_);
        }
        if (completeTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(6, completeTime_);
        }
        if (enabled_) {
            size += CodedOutputStream.computeBoolSize(7, enabled_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static Builder newBuilder() {
        // The builder starts from the frozen default and copies it before its first change, so the
        // default itself is never modified.
        return defaultInstance.toBuilder();
    }

    public static Builder newBuilderFrom(TimeSyncMasterMessage prototype) {
        // Copies prototype into a fresh builder through the VISIT case below. Fields that are at
        // their default in prototype count as absent and stay at their defaults.
        return defaultInstance.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<TimeSyncMasterMessage, Builder> implements
            TimeSyncMessageOrBuilder
    {
        /**
         * Private, so builders come from newBuilder, newBuilderFrom or the NEW_BUILDER case.
         */
        private Builder() {
            super(defaultInstance);
        }
        public String getSessionId() { return ((TimeSyncMasterMessage) instance).sessionId_; }
        public long getRequestTime() { return ((TimeSyncMasterMessage) instance).requestTime_; }
        public long getReceiveTime() { return ((TimeSyncMasterMessage) instance).receiveTime_; }
        public long getResponseTime() { return ((TimeSyncMasterMessage) instance).responseTime_; }
        public long getAckTime() { return ((TimeSyncMasterMessage) instance).ackTime_; }
        public long getCompleteTime() { return ((TimeSyncMasterMessage) instance).completeTime_; }
        public boolean getEnabled() { return ((TimeSyncMasterMessage) instance).enabled_; }

        public Builder setSessionId(String value) {
            // copyOnWrite gives the builder its own mutable instance before the private setter
            // changes it, so a message returned by an earlier build() is left unaltered.
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setSessionId(value);
            return this;
        }

        public Builder setRequestTime(long value) {
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setRequestTime(value);
            return this;
        }

        public Builder setReceiveTime(long value) {
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setReceiveTime(value);
            return this;
        }

        public Builder setResponseTime(long value) {
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setResponseTime(value);
            return this;
        }

        public Builder setAckTime(long value) {
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setAckTime(value);
            return this;
        }

        public Builder setCompleteTime(long value) {
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setCompleteTime(value);
            return this;
        }

        public Builder setEnabled(boolean value) {
            copyOnWrite();
            ((TimeSyncMasterMessage) instance).setEnabled(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Each MethodToInvoke value selects one operation; any value not listed throws
        // UnsupportedOperationException.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TimeSyncMasterMessage();
            // No field is required, so the check never fails; the non-null result is read as
            // initialized.
            case IS_INITIALIZED:
                return defaultInstance;
            // There are no repeated or nested fields to freeze, so nothing is done here.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // Each visit receives a presence flag for this message and for other, computed as
                // not-default, so empty, zero and false values count as absent. When merging, a
                // present value in other replaces this one. For example, merging other with
                // requestTime_ 5 into this with 3 gives 5, while other with 0 leaves 3.
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                TimeSyncMasterMessage other = (TimeSyncMasterMessage) arg1;
                sessionId_ = visitor
                        .visitString(!sessionId_.isEmpty(), sessionId_, !other.sessionId_.isEmpty(),
                                other.sessionId_);
                requestTime_ = visitor
                        .visitLong(requestTime_ != 0L, requestTime_, other.requestTime_ != 0L,
                                other.requestTime_);
                receiveTime_ = visitor
                        .visitLong(receiveTime_ != 0L, receiveTime_, other.receiveTime_ != 0L,
                                other.receiveTime_);
                responseTime_ = visitor
                        .visitLong(responseTime_ != 0L, responseTime_, other.responseTime_ != 0L,
                                other.responseTime_);
                ackTime_ = visitor
                        .visitLong(ackTime_ != 0L, ackTime_, other.ackTime_ != 0L, other.ackTime_);
                completeTime_ = visitor
                        .visitLong(completeTime_ != 0L, completeTime_, other.completeTime_ != 0L,
                                other.completeTime_);
                // The boolean value serves as its own presence flag, so a false in other never
                // clears a true here.
                enabled_ = visitor
                        .visitBoolean(enabled_, enabled_, other.enabled_, other.enabled_);
                GeneratedMessageLite.MergeFromVisitor info = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag returns 0 at the end of input. Any other tag is the field number
                        // times eight plus the wire type, so 10 is field 1 as length-delimited and
                        // 16 through 56 are fields 2 through 7 as varints.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default:
                                // Unknown tags, or known numbers with a different wire type, are
                                // skipped so parsing can continue. skipField returns false on an
                                // end-group tag, which ends this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            case 10:
                                // Throws InvalidProtocolBufferException when the bytes are not
                                // valid UTF-8.
                                String s = input.readStringRequireUtf8();
                                sessionId_ = s;
                                break;
                            case 16:
                                // If a field number appears more than once, each read overwrites
                                // the previous value, so the last occurrence wins.
                                requestTime_ = input.readInt64();
                                break;
                            case 24:
                                receiveTime_ = input.readInt64();
                                break;
                            case 32:
                                responseTime_ = input.readInt64();
                                break;
                            case 40:
                                ackTime_ = input.readInt64();
                                break;
                            case 48:
                                completeTime_ = input.readInt64();
                                break;
                            case 56:
                                enabled_ = input.readBool();
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod cannot declare the checked exception, so it is wrapped in
                        // a RuntimeException, with the partly filled message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Any other I/O failure is first turned into an
                        // InvalidProtocolBufferException, so callers find one exception type
                        // inside the wrapper.
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage())
                                        .setUnfinishedMessage(this));
                    }
                }
                // falls through to return the default instance
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                // Uses the same double-checked lazy creation as the descriptor getters. The parser
                // creates messages based on defaultInstance and fills them through
                // MERGE_FROM_STREAM.
                if (PARSER == null) {
                    synchronized (TimeSyncMasterMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();

        }
    }
}
