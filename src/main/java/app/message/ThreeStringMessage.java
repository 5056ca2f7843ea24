/*
 * Holds a protobuf-lite message of three strings, fields 1 to 3, and converts it to and from the
 * wire format. writeTo and getSerializedSize walk the fields in the same order and skip empty
 * strings, so the cached size is the byte count written. The fields are private and are assigned
 * only by the VISIT and MERGE_FROM_STREAM cases of dynamicMethod. Parsing through the lazily built
 * parser, or visiting, is therefore what fills an instance.
 */
package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class ThreeStringMessage extends GeneratedMessageLite<ThreeStringMessage, ThreeStringMessage.Builder> implements ThreeStringMessageOrBuilder {
    private static final ThreeStringMessage DEFAULT_INSTANCE = new ThreeStringMessage();
    /**
     * Built lazily in GET_PARSER; volatile so the unlocked null check sees a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<ThreeStringMessage> PARSER;

    /**
     * An empty string means absent: it is not written, not counted in the size, and not flagged as
     * present to a visitor.
     */
    private String first_ = "";
    private String second_ = "";
    private String third_ = "";

    private ThreeStringMessage() {
    }

    public static ThreeStringMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Writes the non-empty fields to the stream.
    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Same field order and emptiness checks as getSerializedSize, so the bytes written match
        // the cached size.
        if (!this.first_.isEmpty()) {
            codedOutputStream.writeString(1, getFirst());
        }
        if (!this.second_.isEmpty()) {
            codedOutputStream.writeString(2, getSecond());
        }
        if (!this.third_.isEmpty()) {
            codedOutputStream.writeString(3, getThird());
        }
    }

    // Computes the serialized size once and caches it.
    @Override
    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // For example, first_ = "abc" with the others empty gives 5 bytes: one tag byte, one
        // length byte and three data bytes.
        int size = !this.first_.isEmpty() ? 0 + CodedOutputStream.computeStringSize(1, getFirst()) : 0;
        if (!this.second_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, getSecond());
        }
        if (!this.third_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getThird());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    public String getThird() {
        return this.third_;
    }

    public String getSecond() {
        return this.second_;
    }

    public String getFirst() {
        return this.first_;
    }
    /**
     * Returns field 1, the same value as getFirst.
     */
    public String getUpdateEvent() { return getFirst(); }
    /**
     * Returns field 2, the same value as getSecond.
     */
    public String getSessionDocumentId() { return getSecond(); }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        // Cases that break end at the final return of DEFAULT_INSTANCE.
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ThreeStringMessage();
            // No field is required, so a non-null object is returned without checks.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Each side counts as present when it is non-empty. The visitor's result replaces this
            // object's field, in the order of fields 1, 2 and 3.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg;
                ThreeStringMessage threeStringMessage = (ThreeStringMessage) extraArg;
                boolean hasFirst = true ^ this.first_.isEmpty();
                String first = this.first_;
                boolean otherHasFirst = true ^ threeStringMessage.first_.isEmpty();
                this.first_ = visitor.visitString(hasFirst, first, otherHasFirst, threeStringMessage.first_);
                boolean hasSecond = true ^ this.second_.isEmpty();
                String second = this.second_;
                boolean otherHasSecond = true ^ threeStringMessage.second_.isEmpty();
                this.second_ = visitor.visitString(hasSecond, second, otherHasSecond, threeStringMessage.second_);
                boolean hasThird = true ^ this.third_.isEmpty();
                String third = this.third_;
                boolean otherHasThird = true ^ threeStringMessage.third_.isEmpty();
                this.third_ = visitor.visitString(hasThird, third, otherHasThird, threeStringMessage.third_);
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
                        // Tag 0 means end of input. Tags 10, 18 and 26 are fields 1, 2 and 3 with
                        // wire type 2 (n*8+2), and a repeated field keeps the last value read.
                        if (tag != 0) {
                            if (tag == 10) {
                                this.first_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 18) {
                                this.second_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 26) {
                                this.third_ = input.readStringRequireUtf8();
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
                        // Other I/O errors become InvalidProtocolBufferException, keeping only the
                        // message text.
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
                    synchronized (ThreeStringMessage.class) {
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

    /**
     * Has only a private constructor, which is reached through the NEW_BUILDER case, and it adds
     * no setters of its own.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ThreeStringMessage, Builder> implements ThreeStringMessageOrBuilder {
        private Builder() {
            super(ThreeStringMessage.DEFAULT_INSTANCE);
        }
    }
}
