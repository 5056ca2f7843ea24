/*
 * Holds a protobuf-lite message with a single string, field 1, and converts it to and from the
 * wire format. Builders start from the frozen default instance and change it only through
 * copyOnWrite and the private setter. getSerializedSize and writeTo both skip empty text, so an
 * empty message serializes to zero bytes. dynamicMethod serves the protobuf runtime's requests for
 * new instances, visiting, stream parsing and the parser.
 */
package app.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class TextMessage extends GeneratedMessageLite<TextMessage, TextMessage.Builder> implements TextMessageOrBuilder {
    private static final TextMessage DEFAULT_INSTANCE = new TextMessage();
    /**
     * Built lazily in GET_PARSER; volatile so the unlocked null check sees a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<TextMessage> PARSER;

    private String text_ = "";

    private TextMessage() {
    }

    public static TextMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Computes the serialized size once and caches it.
    @Override
    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Empty text counts as absent and costs 0 bytes. For example, "hi" costs 4 bytes: the tag,
        // the length and two data bytes.
        int size = !this.text_.isEmpty() ? 0 + CodedOutputStream.computeStringSize(1, getText()) : 0;
        this.memoizedSerializedSize = size;
        return size;
    }

    public String getText() {
        return this.text_;
    }

    /**
     * A null argument hits throw null, which raises NullPointerException and leaves text_
     * unchanged. Only Builder.setText calls this.
     */
    private void setText(String str) {
        if (str != null) {
            this.text_ = str;
            return;
        }
        throw null;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg, Object extraArg) {
        // Cases that break end at the final return of DEFAULT_INSTANCE.
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TextMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Each side counts as present when its text is non-empty, and the string the visitor
            // returns replaces text_.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg;
                TextMessage textMessage = (TextMessage) extraArg;
                boolean hasText = true ^ this.text_.isEmpty();
                String text = this.text_;
                boolean otherEmpty = textMessage.text_.isEmpty();
                this.text_ = visitor.visitString(hasText, text, !otherEmpty, textMessage.text_);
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
                        // Tag 0 means end of input. Tag 10 is field 1 with wire type 2 (1*8+2),
                        // and when field 1 repeats, the last value read is kept.
                        if (tag != 0) {
                            if (tag == 10) {
                                this.text_ = input.readStringRequireUtf8();
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Keeps the partial message on the exception and wraps it in an unchecked
                        // exception so it can leave dynamicMethod.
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
                    synchronized (TextMessage.class) {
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
     * Reads come from the held instance, which starts as the default instance passed to the
     * constructor.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<TextMessage, Builder> implements TextMessageOrBuilder {
        private Builder() {
            super(TextMessage.DEFAULT_INSTANCE);
        }
        public String getText() { return ((TextMessage) instance).text_; }

        /**
         * copyOnWrite runs before the write so the default instance stays untouched. Returns this
         * for chaining.
         */
        public Builder setText(String str) {
            copyOnWrite();
            ((TextMessage) this.instance).setText(str);
            return this;
        }
    }

    // Writes the non-empty fields to the stream.
    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Empty text writes nothing, which matches the zero size from getSerializedSize.
        if (!this.text_.isEmpty()) {
            codedOutputStream.writeString(1, getText());
        }
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE already exists when it is
        // frozen here.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
}
