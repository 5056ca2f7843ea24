/*
 * Holds seven counter values (a label, two int64 times, two int64 byte totals, an int64 retry
 * count and a boolean flag) as a protocol buffers lite message and converts them to and from the
 * wire format. Outside code changes values only through the nested Builder, which copies the
 * frozen default instance before its first write and then calls the private setters. writeTo and
 * getSerializedSize both skip any field still at its default. dynamicMethod answers the library's
 * requests for new instances, builders, merging, stream parsing and the lazily created parser.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Counters extends GeneratedMessageLite<Counters, Counters.Builder> implements CountersOrBuilder {
    /**
     * Shared empty message, built and frozen in the static block. Every Builder starts from it,
     * and getDefaultInstance, GET_DEFAULT_INSTANCE and the end of dynamicMethod return it.
     */
    private static final Counters DEFAULT_INSTANCE;
    /**
     * Created on the first GET_PARSER request. It is volatile so the double-checked lock in
     * dynamicMethod hands other threads a fully built parser.
     */
    private static volatile Parser<Counters> PARSER = null;
    /**
     * On the wire these are numbered in writeTo order, not in declaration order: label 1,
     * startTime 2, endTime 3, bytesSent 4, bytesReceived 5, retryCount 6, enabled 7.
     */
    private long bytesReceived_;
    private boolean enabled_;
    /**
     * Starts as the empty string rather than null, so the isEmpty checks in writeTo,
     * getSerializedSize and VISIT never meet null; setLabel keeps this true by refusing null.
     */
    private String label_ = "";
    private long endTime_;
    private long retryCount_;
    private long bytesSent_;
    private long startTime_;

    /**
     * Mutable front for Counters. The getters read the wrapped instance directly, and each setter
     * calls copyOnWrite before writing so the shared default instance is never changed in place.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Counters, Builder> implements CountersOrBuilder {
        private Builder() {
            // The wrapped instance starts as DEFAULT_INSTANCE, so a fresh builder reports an empty
            // label, zeros and false until a setter runs.
            super(Counters.DEFAULT_INSTANCE);
        }
        public String getLabel() { return ((Counters) instance).label_; }
        public long getStartTime() { return ((Counters) instance).startTime_; }
        public long getEndTime() { return ((Counters) instance).endTime_; }
        public long getBytesSent() { return ((Counters) instance).bytesSent_; }
        public long getBytesReceived() { return ((Counters) instance).bytesReceived_; }
        public long getRetryCount() { return ((Counters) instance).retryCount_; }
        public boolean getEnabled() { return ((Counters) instance).enabled_; }

        public Builder setLabel(String value) {
            // Must come before the write, or the setter would change the frozen default instance.
            // A null label makes the private setter throw NullPointerException.
            copyOnWrite();
            ((Counters) instance).setLabel(value);
            return this;
        }

        public Builder setEndTime(long value) {
            copyOnWrite();
            ((Counters) instance).setEndTime(value);
            return this;
        }

        public Builder setRetryCount(long value) {
            copyOnWrite();
            ((Counters) instance).setRetryCount(value);
            return this;
        }

        public Builder setBytesSent(long value) {
            copyOnWrite();
            ((Counters) instance).setBytesSent(value);
            return this;
        }

        public Builder setStartTime(long value) {
            copyOnWrite();
            ((Counters) instance).setStartTime(value);
            return this;
        }

        public Builder setBytesReceived(long value) {
            copyOnWrite();
            ((Counters) instance).setBytesReceived(value);
            return this;
        }

        /**
         * Setting false makes the flag absent on the wire, because writeTo only writes enabled
         * when it is true.
         */
        public Builder setEnabled(boolean value) {
            copyOnWrite();
            ((Counters) instance).setEnabled(value);
            return this;
        }
    }

    static {
        Counters defaultInstance = new Counters();
        DEFAULT_INSTANCE = defaultInstance;
        // makeImmutable runs the MAKE_IMMUTABLE case of dynamicMethod, which has no per-field work
        // here because every field is a primitive or a String.
        defaultInstance.makeImmutable();
    }

    /**
     * Private, so instances come only from the static block, a Builder or the parser.
     */
    private Counters() {
    }

    /**
     * Reached only through the Builder. throw null raises NullPointerException, so a null label is
     * refused and label_ stays non-null.
     */
    private void setLabel(String value) {
        if (value != null) {
            this.label_ = value;
            return;
        }
        throw null;
    }

    private void setStartTime(long value) {
        this.startTime_ = value;
    }

    private void setEndTime(long value) {
        this.endTime_ = value;
    }

    private void setBytesSent(long value) {
        this.bytesSent_ = value;
    }

    private void setBytesReceived(long value) {
        this.bytesReceived_ = value;
    }

    private void setRetryCount(long value) {
        this.retryCount_ = value;
    }

    private void setEnabled(boolean value) {
        this.enabled_ = value;
    }

    public String getLabel() {
        return this.label_;
    }

    public long getBytesSent() {
        return this.bytesSent_;
    }

    public long getBytesReceived() {
        return this.bytesReceived_;
    }

    /**
     * isEnabled and getEnabled read the same field.
     */
    public boolean isEnabled() {
        return this.enabled_;
    }
    public boolean getEnabled() { return this.enabled_; }

    public long getRetryCount() {
        return this.retryCount_;
    }

    public static Counters getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        // toBuilder on the default instance yields a Builder whose instance is still the default
        // until the first setter copies it.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilderFrom(Counters from) {
        // Merges from into a fresh builder through the VISIT case. The builder starts all-default,
        // so it ends up carrying every field that from holds at a non-default value.
        return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(from);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in ascending field number. A field at its default (empty, 0 or false)
        // writes no bytes, so an all-default message serializes to zero bytes.
        if (!this.label_.isEmpty()) {
            output.writeString(1, getLabel());
        }
        if (this.startTime_ != 0) {
            output.writeInt64(2, this.startTime_);
        }
        if (this.endTime_ != 0) {
            output.writeInt64(3, this.endTime_);
        }
        if (this.bytesSent_ != 0) {
            output.writeInt64(4, this.bytesSent_);
        }
        if (this.bytesReceived_ != 0) {
            output.writeInt64(5, this.bytesReceived_);
        }
        if (this.retryCount_ != 0) {
            output.writeInt64(6, this.retryCount_);
        }
        if (this.enabled_) {
            output.writeBool(7, this.enabled_);
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first call. Later calls return the cached
        // total without recomputing, so the fields must not change after that first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.label_.isEmpty()) {
            // Example: label "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 in all.
            // startTime 300 then adds 1 tag byte and a 2-byte varint, for a total of 7.
            size = 0 + CodedOutputStream.computeStringSize(1, getLabel());
        }
        if (this.startTime_ != 0) {
            size += CodedOutputStream.computeInt64Size(2, this.startTime_);
        }
        if (this.endTime_ != 0) {
            size += CodedOutputStream.computeInt64Size(3, this.endTime_);
        }
        if (this.bytesSent_ != 0) {
            size += CodedOutputStream.computeInt64Size(4, this.bytesSent_);
        }
        if (this.bytesReceived_ != 0) {
            size += CodedOutputStream.computeInt64Size(5, this.bytesReceived_);
        }
        if (this.retryCount_ != 0) {
            // A negative int64 always takes a 10-byte varint, so retryCount -1 adds 11 bytes
            // including the tag.
            size += CodedOutputStream.computeInt64Size(6, this.retryCount_);
        }
        if (this.enabled_) {
            // A true flag adds 2 bytes, one for the tag and one for the value.
            size += CodedOutputStream.computeBoolSize(7, this.enabled_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Cases that return leave at once. MERGE_FROM_STREAM breaks out instead and falls through
        // to the final return of the default instance.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Counters();
            case IS_INITIALIZED:
                // Returns the same non-null value for every instance without checking any field.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // The visitor passed in decides each field's result, and the flags tell it which
                // side holds a non-default value. With the merge visitor, a non-default field in
                // other replaces this one, and a default field leaves this one as it is.
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                Counters other = (Counters) arg1;
                this.label_ = visitor.visitString(!this.label_.isEmpty(), this.label_, !other.label_.isEmpty(), other.label_);
                this.startTime_ = visitor.visitLong(this.startTime_ != 0, this.startTime_, other.startTime_ != 0, other.startTime_);
                this.endTime_ = visitor.visitLong(this.endTime_ != 0, this.endTime_, other.endTime_ != 0, other.endTime_);
                this.bytesSent_ = visitor.visitLong(this.bytesSent_ != 0, this.bytesSent_, other.bytesSent_ != 0, other.bytesSent_);
                this.bytesReceived_ = visitor.visitLong(this.bytesReceived_ != 0, this.bytesReceived_, other.bytesReceived_ != 0, other.bytesReceived_);
                this.retryCount_ = visitor.visitLong(this.retryCount_ != 0, this.retryCount_, other.retryCount_ != 0, other.retryCount_);
                // The flag's own value doubles as its presence bit, so true counts as set and
                // false as absent.
                this.enabled_ = visitor.visitBoolean(this.enabled_, this.enabled_, other.enabled_, other.enabled_);
                GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Each tag is the field number times 8 plus the wire type. 10 is field 1
                        // with length-delimited type 2, and 16 through 56 are fields 2 to 7 with
                        // varint type 0.
                        int tag = input.readTag();
                        // tag 0 marks the end of the input; unknown tags are skipped
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Invalid UTF-8 throws InvalidProtocolBufferException here. A field
                            // that appears twice keeps the last value read, since each match
                            // overwrites the field.
                            this.label_ = input.readStringRequireUtf8();
                        } else if (tag == 16) {
                            this.startTime_ = input.readInt64();
                        } else if (tag == 24) {
                            this.endTime_ = input.readInt64();
                        } else if (tag == 32) {
                            this.bytesSent_ = input.readInt64();
                        } else if (tag == 40) {
                            this.bytesReceived_ = input.readInt64();
                        } else if (tag == 48) {
                            this.retryCount_ = input.readInt64();
                        } else if (tag == 56) {
                            this.enabled_ = input.readBool();
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached before the rethrow so a caller can
                        // see what was read before the failure. The RuntimeException wrapper is
                        // needed because dynamicMethod declares no checked exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        // Other I/O errors are recast as InvalidProtocolBufferException with the
                        // same message, so the wrapper always carries one exception type.
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                // The parsed values stay on this instance, while the method returns
                // DEFAULT_INSTANCE below.
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking. The unlocked test skips the lock once the parser exists,
                // and the test inside the lock stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (Counters.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Any other request fails as unsupported.
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }
}
