/*
 * Wraps one UTF-8 string as field 1 of a protocol buffers lite message and converts it to and from
 * the wire format. The nested Builder copies the frozen default instance before its first write
 * and sets the value through the private setName, which refuses null. writeTo and
 * getSerializedSize skip an empty name, so an empty message encodes to zero bytes. dynamicMethod
 * handles merging, stream parsing and lazy parser creation.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class NameMessage extends GeneratedMessageLite<NameMessage, NameMessage.Builder> implements NameMessageOrBuilder {
    /**
     * Shared frozen instance that every Builder starts from and that dynamicMethod returns after
     * parsing.
     */
    private static final NameMessage DEFAULT_INSTANCE;
    private static volatile Parser<NameMessage> PARSER = null;
    /**
     * Kept non-null: it starts as the empty string and setName rejects null, so the isEmpty calls
     * elsewhere cannot fail.
     */
    private String name_ = "";

    public static final class Builder extends GeneratedMessageLite.Builder<NameMessage, Builder> implements NameMessageOrBuilder {
        public Builder setName(String value) {
            // copyOnWrite comes first so the shared default instance is never changed. A null
            // value makes setName throw NullPointerException.
            copyOnWrite();
            ((NameMessage) instance).setName(value);
            return this;
        }

        private Builder() {
            // The wrapped instance starts as the default, so getName returns the empty string
            // until setName runs.
            super(NameMessage.DEFAULT_INSTANCE);
        }
        public String getName() { return ((NameMessage) instance).name_; }
    }

    static {
        NameMessage defaultInstance = new NameMessage();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    private NameMessage() {
    }

    /**
     * Reached only through the Builder. throw null raises NullPointerException, so name_ never
     * becomes null.
     */
    private void setName(String value) {
        if (value != null) {
            this.name_ = value;
            return;
        }
        throw null;
    }

    public String getName() {
        return this.name_;
    }

    public static NameMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // An empty name writes nothing, so it cannot be told apart from an unset one on the wire.
        if (!this.name_.isEmpty()) {
            output.writeString(1, getName());
        }
    }

    @Override
    public int getSerializedSize() {
        // Returns the cached size once it is no longer -1, so name_ must not change after the
        // first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.name_.isEmpty()) {
            // Example: name "abc" costs 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
            size = 0 + CodedOutputStream.computeStringSize(1, getName());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NameMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                NameMessage other = (NameMessage) arg1;
                // The visitor decides the result. With the merge visitor, a non-empty name in
                // other replaces this one, and an empty one leaves it unchanged.
                this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // tag 0 marks the end of the input; unknown tags are skipped
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Tag 10 is field 1 with length-delimited wire type 2. Invalid UTF-8
                            // throws, and when the field appears twice the last value read is
                            // kept.
                            this.name_ = input.readStringRequireUtf8();
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly read message is attached and wrapped in RuntimeException,
                        // because dynamicMethod declares no checked exceptions; other I/O errors
                        // are first recast with the same message.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                // The parsed value stays on this instance, while the return below hands back
                // DEFAULT_INSTANCE.
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked lazy creation: the volatile PARSER plus a second test under the
                // class lock yield a single parser.
                if (PARSER == null) {
                    synchronized (NameMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }
}
