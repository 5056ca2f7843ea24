package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class TwoStringMessage extends GeneratedMessageLite<TwoStringMessage, TwoStringMessage.Builder> implements TwoStringMessageOrBuilder {
    private static final TwoStringMessage DEFAULT_INSTANCE = new TwoStringMessage();
    private static volatile com.google.protobuf.o<TwoStringMessage> PARSER;

    private String first_ = "";
    private String second_ = "";

    private TwoStringMessage() {
    }

    public static TwoStringMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Computes the serialized size once and caches it.
    @Override
    public int c() {
        int memoized = this.h_2;
        if (memoized != -1) {
            return memoized;
        }
        int size = !this.first_.isEmpty() ? 0 + CodedOutputStream.b(1, getFirst()) : 0;
        if (!this.second_.isEmpty()) {
            size += CodedOutputStream.b(2, getSecond());
        }
        this.h_2 = size;
        return size;
    }

    public String getFirst() {
        return this.first_;
    }

    public String getSecond() {
        return this.second_;
    }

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

    public static final class Builder extends GeneratedMessageLite.b_2<TwoStringMessage, Builder> implements TwoStringMessageOrBuilder {
        private Builder() {
            super(TwoStringMessage.DEFAULT_INSTANCE);
        }

        public Builder setFirst(String str) {
            f();
            ((TwoStringMessage) this.g).setFirst(str);
            return this;
        }

        public Builder setSecond(String str) {
            f();
            ((TwoStringMessage) this.g).setSecond(str);
            return this;
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.b();
    }

    @Override
    protected final Object a(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TwoStringMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.i visitor = (GeneratedMessageLite.i) arg;
                TwoStringMessage twoStringMessage = (TwoStringMessage) extraArg;
                boolean hasFirst = true ^ this.first_.isEmpty();
                String first = this.first_;
                boolean otherHasFirst = true ^ twoStringMessage.first_.isEmpty();
                this.first_ = visitor.a(hasFirst, first, otherHasFirst, twoStringMessage.first_);
                boolean hasSecond = true ^ this.second_.isEmpty();
                String second = this.second_;
                boolean otherHasSecond = true ^ twoStringMessage.second_.isEmpty();
                this.second_ = visitor.a(hasSecond, second, otherHasSecond, twoStringMessage.second_);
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
                    synchronized (TwoStringMessage.class) {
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

    // Writes the non-empty fields to the stream.
    @Override
    public void a(CodedOutputStream codedOutputStream) throws IOException {
        if (!this.first_.isEmpty()) {
            codedOutputStream.a(1, getFirst());
        }
        if (!this.second_.isEmpty()) {
            codedOutputStream.a(2, getSecond());
        }
    }

    static {
        DEFAULT_INSTANCE.f();
    }
}
