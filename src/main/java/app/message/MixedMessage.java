/*
 * Holds a protobuf-lite message of five strings and one 64-bit count, and converts it to and from
 * the wire format: the strings are fields 1 to 4 and 6, and the count is int64 field 5. The frozen
 * default instance seeds both new builders and the parser. Builder setters call copyOnWrite first
 * and then the private setters below. getSerializedSize and writeTo walk the fields in the same
 * ascending order and skip the same empty values, so the cached size matches the bytes written.
 * dynamicMethod is where the protobuf runtime asks for new instances, visiting, stream parsing and
 * the parser.
 */
package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class MixedMessage extends GeneratedMessageLite<MixedMessage, MixedMessage.Builder> implements MixedMessageOrBuilder {
    /**
     * Shared empty message, with every string empty and count at 0. It is frozen in the static
     * block below and returned by getDefaultInstance and by the cases of dynamicMethod that fall
     * through.
     */
    private static final MixedMessage DEFAULT_INSTANCE = new MixedMessage();
    /**
     * Built lazily in the GET_PARSER case. It is volatile so that the unlocked first null check
     * sees a fully built parser published by another thread.
     */
    private static volatile com.google.protobuf.Parser<MixedMessage> PARSER;
    /**
     * Field 5 on the wire. Zero counts as absent: it is not sized, not written, and not reported
     * as present to a visitor.
     */
    private long count_;
    /**
     * String fields start empty rather than null, and the setters reject null, so the isEmpty()
     * checks elsewhere never meet a null. fifth_ is field 6, not 5.
     */
    private String fifth_ = "";
    private String first_ = "";
    private String fourth_ = "";
    private String second_ = "";
    private String third_ = "";

    private MixedMessage() {
    }

    public static MixedMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getFirst() {
        return this.first_;
    }

    public String getFifth() {
        return this.fifth_;
    }

    public String getSecond() {
        return this.second_;
    }

    public String getThird() {
        return this.third_;
    }

    public String getFourth() {
        return this.fourth_;
    }

    /**
     * Private, so only the Builder changes a field, after its copyOnWrite. A null argument reaches
     * throw null, which raises NullPointerException and leaves second_ unchanged.
     */
    private void setSecond(String str) {
        if (str != null) {
            this.second_ = str;
            return;
        }
        throw null;
    }

    private void setThird(String str) {
        if (str != null) {
            this.third_ = str;
            return;
        }
        throw null;
    }

    private void setFourth(String str) {
        if (str != null) {
            this.fourth_ = str;
            return;
        }
        throw null;
    }

    /**
     * Same null rule as setSecond, applied to field 1.
     */
    private void setFirst(String str) {
        if (str != null) {
            this.first_ = str;
            return;
        }
        throw null;
    }

    // Computes the serialized size once and caches it.
    @Override
    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Starts the sum with field 1, or with zero when it is empty. For example, first_ = "ab"
        // adds 4 bytes: one tag byte, one length byte and two data bytes.
        int size = !this.first_.isEmpty() ? CodedOutputStream.computeStringSize(1, getFirst()) + 0 : 0;
        if (!this.second_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, getSecond());
        }
        if (!this.third_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getThird());
        }
        if (!this.fourth_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, getFourth());
        }
        // The count is written as a plain varint, not zigzag, so a negative count costs 11 bytes:
        // a 10-byte varint plus the tag byte.
        long count = this.count_;
        if (count != 0) {
            size += CodedOutputStream.computeInt64Size(5, count);
        }
        if (!this.fifth_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, getFifth());
        }
        // memoizedSerializedSize holds -1 until the size is first computed. After this store,
        // later calls return the stored value without reading the fields again.
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * No range check. Any long is accepted, and 0 makes the field absent on the wire.
     */
    private void setCount(long count) {
        this.count_ = count;
    }

    // Writes the non-empty fields to the stream.
    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Order and skip conditions match getSerializedSize, so the length written equals the
        // computed size. Field 5 is written between fields 4 and 6.
        if (!this.first_.isEmpty()) {
            codedOutputStream.writeString(1, getFirst());
        }
        if (!this.second_.isEmpty()) {
            codedOutputStream.writeString(2, getSecond());
        }
        if (!this.third_.isEmpty()) {
            codedOutputStream.writeString(3, getThird());
        }
        if (!this.fourth_.isEmpty()) {
            codedOutputStream.writeString(4, getFourth());
        }
        long count = this.count_;
        if (count != 0) {
            codedOutputStream.writeInt64(5, count);
        }
        if (!this.fifth_.isEmpty()) {
            codedOutputStream.writeString(6, getFifth());
        }
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already assigned when
        // it is frozen here, before any builder or parser uses it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Builder newBuilder() {
        // toBuilder reaches the NEW_BUILDER case below, so the new builder starts from the default
        // instance.
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        // Each case answers one runtime request. Cases that break go on to the final return of
        // DEFAULT_INSTANCE.
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new MixedMessage();
            // No field is required, so no checks run and a non-null object is returned.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Nothing needs freezing, because strings are immutable and count is a primitive.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Hands each field pair to the visitor along with presence flags, where non-empty or
            // non-zero counts as present. Fields are visited in field-number order, and the
            // visitor's result replaces this object's field.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg;
                MixedMessage mixedMessage = (MixedMessage) extraArg;
                boolean hasFirst = true ^ this.first_.isEmpty();
                String first = this.first_;
                boolean otherHasFirst = !mixedMessage.first_.isEmpty();
                this.first_ = visitor.visitString(hasFirst, first, otherHasFirst, mixedMessage.first_);
                boolean hasSecond = true ^ this.second_.isEmpty();
                String second = this.second_;
                boolean otherHasSecond = !mixedMessage.second_.isEmpty();
                this.second_ = visitor.visitString(hasSecond, second, otherHasSecond, mixedMessage.second_);
                boolean hasThird = true ^ this.third_.isEmpty();
                String third = this.third_;
                boolean otherHasThird = !mixedMessage.third_.isEmpty();
                this.third_ = visitor.visitString(hasThird, third, otherHasThird, mixedMessage.third_);
                boolean hasFourth = true ^ this.fourth_.isEmpty();
                String fourth = this.fourth_;
                boolean otherHasFourth = !mixedMessage.fourth_.isEmpty();
                this.fourth_ = visitor.visitString(hasFourth, fourth, otherHasFourth, mixedMessage.fourth_);
                long count = this.count_;
                boolean hasCount = count != 0;
                long otherCount = mixedMessage.count_;
                this.count_ = visitor.visitLong(hasCount, count, otherCount != 0, otherCount);
                boolean hasFifth = true ^ this.fifth_.isEmpty();
                String fifth = this.fifth_;
                boolean otherHasFifth = true ^ mixedMessage.fifth_.isEmpty();
                this.fifth_ = visitor.visitString(hasFifth, fifth, otherHasFifth, mixedMessage.fifth_);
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
                        // readTag returns 0 at end of input, which goes straight to done = true.
                        if (tag != 0) {
                            // A tag is the field number times 8 plus the wire type. So 10 is field
                            // 1 length-delimited, 40 is field 5 varint (5*8+0), and 50 is field 6
                            // (6*8+2). A repeated tag overwrites the earlier value.
                            if (tag == 10) {
                                // readStringRequireUtf8 throws InvalidProtocolBufferException on
                                // invalid UTF-8, which the first catch handles.
                                this.first_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 18) {
                                this.second_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 26) {
                                this.third_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 34) {
                                this.fourth_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 40) {
                                this.count_ = input.readInt64();
                                continue;
                            } else if (tag == 50) {
                                this.fifth_ = input.readStringRequireUtf8();
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly filled message so callers can see the fields read
                        // before the failure. The unchecked wrapper lets it leave dynamicMethod,
                        // which declares no checked exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        // Other I/O errors become the protobuf exception type, keeping only the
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
                // The second check, inside the lock, stops two threads from each creating a
                // parser.
                if (PARSER == null) {
                    synchronized (MixedMessage.class) {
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
     * Mutable front end over a held instance. Getters read that instance, and every setter calls
     * copyOnWrite first so the write lands in the builder's own copy rather than in the default
     * instance it started from.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<MixedMessage, Builder> implements MixedMessageOrBuilder {
        private Builder() {
            super(MixedMessage.DEFAULT_INSTANCE);
        }
        public String getFirst() { return ((MixedMessage) instance).first_; }
        public String getSecond() { return ((MixedMessage) instance).second_; }
        public String getThird() { return ((MixedMessage) instance).third_; }
        public String getFourth() { return ((MixedMessage) instance).fourth_; }
        /**
         * Returns 0 when count has never been set.
         */
        public long getCount() { return ((MixedMessage) instance).count_; }

        /**
         * Returns this for chaining. A null argument throws NullPointerException from the private
         * setter after the copy has already been made.
         */
        public Builder setFirst(String str) {
            copyOnWrite();
            ((MixedMessage) this.instance).setFirst(str);
            return this;
        }

        public Builder setCount(long count) {
            copyOnWrite();
            ((MixedMessage) this.instance).setCount(count);
            return this;
        }

        public Builder setSecond(String str) {
            copyOnWrite();
            ((MixedMessage) this.instance).setSecond(str);
            return this;
        }

        public Builder setThird(String str) {
            copyOnWrite();
            ((MixedMessage) this.instance).setThird(str);
            return this;
        }

        public Builder setFourth(String str) {
            copyOnWrite();
            ((MixedMessage) this.instance).setFourth(str);
            return this;
        }
    }
}
