/*
 * Holds a protobuf-lite message of two strings, fields 1 and 2, and converts it to and from the
 * wire format. A Builder comes from newBuilder and starts from the frozen default instance. Each
 * of its setters calls copyOnWrite and then a private setter that rejects null. getSerializedSize
 * and writeTo apply the same emptiness checks in the same order, so the cached size matches the
 * bytes written. dynamicMethod answers the protobuf runtime's requests, including stream parsing
 * and lazy parser creation.
 */
package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class TwoStringMessage extends GeneratedMessageLite<TwoStringMessage, TwoStringMessage.Builder> implements TwoStringMessageOrBuilder {
    private static final TwoStringMessage DEFAULT_INSTANCE = new TwoStringMessage();
    /**
     * Built lazily in GET_PARSER; volatile so the unlocked null check sees a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<TwoStringMessage> PARSER;

    /**
     * Both strings start empty and never become null, because the setters reject null. Empty means
     * absent on the wire.
     */
    private String first_ = "";
    private String second_ = "";

    private TwoStringMessage() {
    }

    public static TwoStringMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Computes the serialized size once and caches it.
    @Override
    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // For example, first_ = "ab" and second_ = "xyz" give 4 + 5 = 9 bytes, each field costing
        // one tag byte, one length byte and its data.
        int size = !this.first_.isEmpty() ? 0 + CodedOutputStream.computeStringSize(1, getFirst()) : 0;
        if (!this.second_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, getSecond());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    public String getFirst() {
        return this.first_;
    }

    public String getSecond() {
        return this.second_;
    }

    /**
     * A null argument hits throw null, which raises NullPointerException and leaves first_
     * unchanged. setSecond follows the same rule.
     */
    private void setFirst(String str) {
        if (str != null) {
            this.first_ = str;
            return;
        }
        throw null;
    }

    private void setSecond(String str) {
        if (str != null) {
            this.second_ = str;
            return;
        }
        throw null;
    }

    /**
     * Writes go to the builder's held instance, and each setter calls copyOnWrite first so the
     * default instance it started from is not written.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<TwoStringMessage, Builder> implements TwoStringMessageOrBuilder {
        private Builder() {
            super(TwoStringMessage.DEFAULT_INSTANCE);
        }

        /**
         * Returns this for chaining. A null argument throws NullPointerException after the copy
         * has been made.
         */
        public Builder setFirst(String str) {
            copyOnWrite();
            ((TwoStringMessage) this.instance).setFirst(str);
            return this;
        }

        public Builder setSecond(String str) {
            copyOnWrite();
            ((TwoStringMessage) this.instance).setSecond(str);
            return this;
        }
    }

    /**
     * toBuilder reaches the NEW_BUILDER case of dynamicMethod.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        // Cases that break end at the final return of DEFAULT_INSTANCE.
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TwoStringMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Each side counts as present when it is non-empty. The visitor's result replaces this
            // object's field, first for field 1 and then for field 2.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg;
                TwoStringMessage twoStringMessage = (TwoStringMessage) extraArg;
                boolean hasFirst = true ^ this.first_.isEmpty();
                String first = this.first_;
                boolean otherHasFirst = true ^ twoStringMessage.first_.isEmpty();
                this.first_ = visitor.visitString(hasFirst, first, otherHasFirst, twoStringMessage.first_);
                boolean hasSecond = true ^ this.second_.isEmpty();
                String second = this.second_;
                boolean otherHasSecond = true ^ twoStringMessage.second_.isEmpty();
                this.second_ = visitor.visitString(hasSecond, second, otherHasSecond, twoStringMessage.second_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg;
                com.google.protobuf.ExtensionRegistryLite registry = (com.google.protobuf.ExtensionRegistryLite) extraArg;
                boolean done = false;
                // Reads fields by tag until the end of input or a tag that cannot be skipped.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 0 means end of input. Tag 10 is field 1 and tag 18 is field 2, both
                        // wire type 2, and a repeated field keeps the last value read.
                        if (tag != 0) {
                            if (tag == 10) {
                                this.first_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 18) {
                                this.second_ = input.readStringRequireUtf8();
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partial message and wraps it in an unchecked exception,
                        // since dynamicMethod declares no checked exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        InvalidProtocolBufferException invalidProtocolBufferException = new InvalidProtocolBufferException(ioException.getMessage());
                        invalidProtocolBufferException.setUnfinishedMessage(this);
                        throw new RuntimeException(invalidProtocolBufferException);
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The second check inside the lock stops two threads from each creating a parser.
                if (PARSER == null) {
                    synchronized (TwoStringMessage.class) {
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

    // Writes the non-empty fields to the stream.
    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Same order and emptiness checks as getSerializedSize, so the bytes written match the
        // cached size.
        if (!this.first_.isEmpty()) {
            codedOutputStream.writeString(1, getFirst());
        }
        if (!this.second_.isEmpty()) {
            codedOutputStream.writeString(2, getSecond());
        }
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE already exists when it is
        // frozen here.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
