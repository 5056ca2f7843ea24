package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class ThreeStringMessage extends GeneratedMessageLite<ThreeStringMessage, ThreeStringMessage.Builder> implements ThreeStringMessageOrBuilder {
    private static final ThreeStringMessage DEFAULT_INSTANCE = new ThreeStringMessage();
    private static volatile com.google.protobuf.o<ThreeStringMessage> PARSER;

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
        if (!this.third_.isEmpty()) {
            size += CodedOutputStream.b(3, getThird());
        }
        this.h_2 = size;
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

    @Override
    protected final Object a(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ThreeStringMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.i visitor = (GeneratedMessageLite.i) arg;
                ThreeStringMessage threeStringMessage = (ThreeStringMessage) extraArg;
                boolean hasFirst = true ^ this.first_.isEmpty();
                String first = this.first_;
                boolean otherHasFirst = true ^ threeStringMessage.first_.isEmpty();
                this.first_ = visitor.a(hasFirst, first, otherHasFirst, threeStringMessage.first_);
                boolean hasSecond = true ^ this.second_.isEmpty();
                String second = this.second_;
                boolean otherHasSecond = true ^ threeStringMessage.second_.isEmpty();
                this.second_ = visitor.a(hasSecond, second, otherHasSecond, threeStringMessage.second_);
                boolean hasThird = true ^ this.third_.isEmpty();
                String third = this.third_;
                boolean otherHasThird = true ^ threeStringMessage.third_.isEmpty();
                this.third_ = visitor.a(hasThird, third, otherHasThird, threeStringMessage.third_);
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
                    synchronized (ThreeStringMessage.class) {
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

    public static final class Builder extends GeneratedMessageLite.b_2<ThreeStringMessage, Builder> implements ThreeStringMessageOrBuilder {
        private Builder() {
            super(ThreeStringMessage.DEFAULT_INSTANCE);
        }
    }
}
