package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class TextMessage extends GeneratedMessageLite<TextMessage, TextMessage.Builder> implements TextMessageOrBuilder {
    private static final TextMessage DEFAULT_INSTANCE = new TextMessage();
    private static volatile com.google.protobuf.o<TextMessage> PARSER;

    private String text_ = "";

    private TextMessage() {
    }

    public static TextMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Computes the serialized size once and caches it.
    @Override
    public int c() {
        int memoized = this.h_2;
        if (memoized != -1) {
            return memoized;
        }
        int size = !this.text_.isEmpty() ? 0 + CodedOutputStream.b(1, getText()) : 0;
        this.h_2 = size;
        return size;
    }

    public String getText() {
        return this.text_;
    }

    private void setText(String str) {
        if (str != null) {
            this.text_ = str;
            return;
        }
        throw null;
    }

    @Override
    protected final Object a(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TextMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.i visitor = (GeneratedMessageLite.i) arg;
                TextMessage textMessage = (TextMessage) extraArg;
                boolean hasText = true ^ this.text_.isEmpty();
                String text = this.text_;
                boolean otherEmpty = textMessage.text_.isEmpty();
                this.text_ = visitor.a(hasText, text, !otherEmpty, textMessage.text_);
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
                                this.text_ = input.i();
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
                    synchronized (TextMessage.class) {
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

    public static final class Builder extends GeneratedMessageLite.b_2<TextMessage, Builder> implements TextMessageOrBuilder {
        private Builder() {
            super(TextMessage.DEFAULT_INSTANCE);
        }

        public Builder setText(String str) {
            f();
            ((TextMessage) this.g).setText(str);
            return this;
        }
    }

    // Writes the non-empty fields to the stream.
    @Override
    public void a(CodedOutputStream codedOutputStream) throws IOException {
        if (!this.text_.isEmpty()) {
            codedOutputStream.a(1, getText());
        }
    }

    static {
        DEFAULT_INSTANCE.f();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.b();
    }
}
