/*
 * Holds a single text string as field 1 and converts it to and from the protobuf wire format.
 * writeTo and getSerializedSize both skip an empty string, so the cached size matches the bytes
 * written. dynamicMethod serves the protobuf lite runtime: it creates instances and builders,
 * merges, parses from a stream, and creates the shared parser from the immutable DEFAULT_INSTANCE
 * the first time it is needed.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Label extends GeneratedMessageLite<Label, Label.LabelBuilder> implements LabelOrBuilder {
	private static final Label DEFAULT_INSTANCE;
	private static volatile Parser<Label> PARSER;
	private java.lang.String text_ = "";

	private Label() {
	}

	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		// Empty text writes no bytes, and parsing leaves text_ empty when field 1 is absent.
		if (!this.text_.isEmpty()) {
			output.writeString(1, this.getText());
		}

	}

	@Override
	public int getSerializedSize() {
		// -1 marks a size not yet computed. Example: text "hi" takes 1 tag byte, 1 length byte and
		// 2 chars, so 4.
		int size = this.memoizedSerializedSize;
		if (size != -1) {
			return size;
		} else {
			size = 0;
			if (!this.text_.isEmpty()) {
				size = 0 + CodedOutputStream.computeStringSize(1, this.getText());
			}

			this.memoizedSerializedSize = size;
			return size;
		}
	}

	public java.lang.String getText() {
		return this.text_;
	}

	public static Parser<Label> getParser() {
		return DEFAULT_INSTANCE.getParserForType();
	}

	@Override
	protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE:
				return new Label();
			case IS_INITIALIZED:
				return DEFAULT_INSTANCE;
			case MAKE_IMMUTABLE:
				return null;
			case NEW_BUILDER:
				return new LabelBuilder();
			case VISIT:
				Visitor visitor = (Visitor) arg0;
				Label other = (Label) arg1;
				// The visitor picks the text to keep, given whether each side is non-empty.
				this.text_ = visitor.visitString(!this.text_.isEmpty(), this.text_, !other.text_.isEmpty(), other.text_);
				return this;
			case MERGE_FROM_STREAM:
				CodedInputStream input = (CodedInputStream) arg0;
				ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
				boolean done = false;

				while (!done) {
					try {
						int tag = input.readTag();
						if (tag != 0) {
							// Tag 10 is field 1 with the length-delimited wire type;
							// readStringRequireUtf8 throws on invalid UTF-8.
							if (tag == 10) {
								this.text_ = input.readStringRequireUtf8();
								continue;
							}

							// Unknown fields are skipped; a false return, such as at an end-group
							// tag, ends the loop.
							if (input.skipField(tag)) {
								continue;
							}
						}

						done = true;
					} catch (InvalidProtocolBufferException e) {
						// The partial message is attached, then wrapped unchecked, since
						// dynamicMethod declares no checked exceptions.
						e.setUnfinishedMessage(this);
						throw new RuntimeException(e);
					} catch (IOException e) {
						java.lang.String message = e.getMessage();
						InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(message);
						wrapped.setUnfinishedMessage(this);
						throw new RuntimeException(wrapped);
					}
				}
				break;
			case GET_DEFAULT_INSTANCE:
				break;
			case GET_PARSER:
				// Double-checked locking on the volatile PARSER builds the parser once.
				if (PARSER == null) {
					synchronized (Label.class) {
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

	static {
		DEFAULT_INSTANCE = new Label();
		DEFAULT_INSTANCE.makeImmutable();
	}

	public static final class LabelBuilder extends GeneratedMessageLite.Builder<Label, LabelBuilder> implements LabelOrBuilder {
		private LabelBuilder() {
			// Only NEW_BUILDER creates it, starting from the default instance.
			super(Label.DEFAULT_INSTANCE);
		}
	}
}
