package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class MixedMessage extends GeneratedMessageLite<MixedMessage, MixedMessage.Builder> implements MixedMessageOrBuilder {
    private static final MixedMessage DEFAULT_INSTANCE = new MixedMessage();
    private static volatile com.google.protobuf.o<MixedMessage> PARSER;
    private long count_;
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

    private void setFirst(String str) {
        if (str != null) {
            this.first_ = str;
            return;
        }
        throw null;
    }

    // Computes the serialized size once and caches it.
    @Override
    public int c() {
        int memoized = this.h_2;
        if (memoized != -1) {
            return memoized;
        }
        int size = !this.first_.isEmpty() ? CodedOutputStream.b(1, getFirst()) + 0 : 0;
        if (!this.second_.isEmpty()) {
            size += CodedOutputStream.b(2, getSecond());
        }
        if (!this.third_.isEmpty()) {
            size += CodedOutputStream.b(3, getThird());
        }
        if (!this.fourth_.isEmpty()) {
            size += CodedOutputStream.b(4, getFourth());
        }
        long count = this.count_;
        if (count != 0) {
            size += CodedOutputStream.c(5, count);
        }
        if (!this.fifth_.isEmpty()) {
            size += CodedOutputStream.b(6, getFifth());
        }
        this.h_2 = size;
        return size;
    }

    private void setCount(long count) {
        this.count_ = count;
    }

    // Writes the non-empty fields to the stream.
    @Override
    public void a(CodedOutputStream codedOutputStream) throws IOException {
        if (!this.first_.isEmpty()) {
            codedOutputStream.a(1, getFirst());
        }
        if (!this.second_.isEmpty()) {
            codedOutputStream.a(2, getSecond());
        }
        if (!this.third_.isEmpty()) {
            codedOutputStream.a(3, getThird());
        }
        if (!this.fourth_.isEmpty()) {
            codedOutputStream.a(4, getFourth());
        }
        long count = this.count_;
        if (count != 0) {
            codedOutputStream.a(5, count);
        }
        if (!this.fifth_.isEmpty()) {
            codedOutputStream.a(6, getFifth());
        }
    }

    static {
        DEFAULT_INSTANCE.f();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.b();
    }

    @Override
    protected final Object a(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new MixedMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.i visitor = (GeneratedMessageLite.i) arg;
                MixedMessage mixedMessage = (MixedMessage) extraArg;
                boolean hasFirst = true ^ this.first_.isEmpty();
                String first = this.first_;
                boolean otherHasFirst = !mixedMessage.first_.isEmpty();
                this.first_ = visitor.a(hasFirst, first, otherHasFirst, mixedMessage.first_);
                boolean hasSecond = true ^ this.second_.isEmpty();
                String second = this.second_;
                boolean otherHasSecond = !mixedMessage.second_.isEmpty();
                this.second_ = visitor.a(hasSecond, second, otherHasSecond, mixedMessage.second_);
                boolean hasThird = true ^ this.third_.isEmpty();
                String third = this.third_;
                boolean otherHasThird = !mixedMessage.third_.isEmpty();
                this.third_ = visitor.a(hasThird, third, otherHasThird, mixedMessage.third_);
                boolean hasFourth = true ^ this.fourth_.isEmpty();
                String fourth = this.fourth_;
                boolean otherHasFourth = !mixedMessage.fourth_.isEmpty();
                this.fourth_ = visitor.a(hasFourth, fourth, otherHasFourth, mixedMessage.fourth_);
                long count = this.count_;
                boolean hasCount = count != 0;
                long otherCount = mixedMessage.count_;
                this.count_ = visitor.a(hasCount, count, otherCount != 0, otherCount);
                boolean hasFifth = true ^ this.fifth_.isEmpty();
                String fifth = this.fifth_;
                boolean otherHasFifth = true ^ mixedMessage.fifth_.isEmpty();
                this.fifth_ = visitor.a(hasFifth, fifth, otherHasFifth, mixedMessage.fifth_);
                GeneratedMessageLite.h mergeVisitor = GeneratedMessageLite.h.a;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.e_2 input = (com.google.protobuf.e_2) arg;
                com.google.protobuf.g_2 registry = (com.google.protobuf.g_2) extraArg;
                boolean done = false;
                // Reads fields by tag until the end of input or a tag that cannot be skipped.
                while (!done) {
                    try {
                        int tag = input.j();
                        if (tag != 0) {
                            if (tag == 10) {
                                this.first_ = input.i();
                                continue;
                            } else if (tag == 18) {
                                this.second_ = input.i();
                                continue;
                            } else if (tag == 26) {
                                this.third_ = input.i();
                                continue;
                            } else if (tag == 34) {
                                this.fourth_ = input.i();
                                continue;
                            } else if (tag == 40) {
                                this.count_ = input.d();
                                continue;
                            } else if (tag == 50) {
                                this.fifth_ = input.i();
                                continue;
                            } else if (input.e(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        e.a(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        InvalidProtocolBufferException invalidProtocolBufferException = new InvalidProtocolBufferException(ioException.getMessage());
                        invalidProtocolBufferException.a(this);
                        throw new RuntimeException(invalidProtocolBufferException);
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (MixedMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.c_2<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.b_2<MixedMessage, Builder> implements MixedMessageOrBuilder {
        private Builder() {
            super(MixedMessage.DEFAULT_INSTANCE);
        }

        public Builder setFirst(String str) {
            f();
            ((MixedMessage) this.g).setFirst(str);
            return this;
        }

        public Builder setCount(long count) {
            f();
            ((MixedMessage) this.g).setCount(count);
            return this;
        }

        public Builder setSecond(String str) {
            f();
            ((MixedMessage) this.g).setSecond(str);
            return this;
        }

        public Builder setThird(String str) {
            f();
            ((MixedMessage) this.g).setThird(str);
            return this;
        }

        public Builder setFourth(String str) {
            f();
            ((MixedMessage) this.g).setFourth(str);
            return this;
        }
    }
}
