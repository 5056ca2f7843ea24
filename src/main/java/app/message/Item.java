/*
 * Holds one message with a name, an enabled flag and a value, and converts it to and from the
 * protobuf wire format as fields 1, 2 and 3. writeTo and getSerializedSize apply the same skip
 * rules, so the computed size matches the bytes written. dynamicMethod is the entry the protobuf
 * lite runtime calls to create instances and builders, merge two messages, parse from a stream and
 * fetch the shared parser. Each of these starts from the immutable DEFAULT_INSTANCE set up in the
 * static block.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Item extends GeneratedMessageLite<Item, Item.ItemBuilder> implements ItemOrBuilder {
	private java.lang.String name_ = "";
	private boolean enabled_;
	private java.lang.String value_ = "";
	private static final Item DEFAULT_INSTANCE;
	private static volatile Parser<Item> PARSER;

	private Item() {}

	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		// Empty strings and a false flag are left out. Parsing leaves absent fields at those same
		// defaults, so a round trip keeps them.
		if(!this.name_.isEmpty()) {
			output.writeString(1, this.getName());
		}

		if(this.enabled_) {
			output.writeBool(2, this.enabled_);
		}

		if(!this.value_.isEmpty()) {
			output.writeString(3, this.getValue());
		}

	}

	@Override
	public int getSerializedSize() {
		// -1 marks a size not yet computed, and once stored the cached value is returned as is.
		// Example: name "ab" with enabled true gives 1 tag byte + 1 length byte + 2 chars = 4,
		// plus 1 tag byte + 1 bool byte = 2, for 6 in all.
		int size = this.memoizedSerializedSize;
		if(size != -1) {
			return size;
		} else {
			size = 0;
			if(!this.name_.isEmpty()) {
				size = 0 + CodedOutputStream.computeStringSize(1, this.getName());
			}

			if(this.enabled_) {
				size += CodedOutputStream.computeBoolSize(2, this.enabled_);
			}

			if(!this.value_.isEmpty()) {
				size += CodedOutputStream.computeStringSize(3, this.getValue());
			}

			this.memoizedSerializedSize = size;
			return size;
		}
	}

	public java.lang.String getValue() {
		return this.value_;
	}

	public boolean isEnabled() {
		return this.enabled_;
	}

	public java.lang.String getName() {
		return this.name_;
	}

	public static Parser<Item> getParser() {
		return DEFAULT_INSTANCE.getParserForType();
	}

	@Override
	protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
		switch(method) {
		case NEW_MUTABLE_INSTANCE:
			return new Item();
		case IS_INITIALIZED:
			return DEFAULT_INSTANCE;
		case MAKE_IMMUTABLE:
			return null;
		case NEW_BUILDER:
			return new ItemBuilder();
		case VISIT:
			Visitor visitor = (Visitor)arg0;
			Item other = (Item)arg1;
			this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
			boolean enabled = this.enabled_;
			boolean otherEnabled = other.enabled_;
			// The boolean passes its own value as its presence flag, so false counts as unset when
			// merging.
			this.enabled_ = visitor.visitBoolean(enabled, enabled, otherEnabled, otherEnabled);
			this.value_ = visitor.visitString(!this.value_.isEmpty(), this.value_, !other.value_.isEmpty(), other.value_);
			return this;
		case MERGE_FROM_STREAM:
			CodedInputStream input = (CodedInputStream)arg0;
			ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
			boolean done = false;

			while(!done) {
				try {
					int tag = input.readTag();
					// Each tag packs the field number and wire type: 10 is field 1
					// length-delimited, 16 is field 2 varint, 26 is field 3 length-delimited, and
					// 0 means end of input.
					switch(tag) {
					case 0:
						done = true;
						break;
					case 10:
						this.name_ = input.readStringRequireUtf8();
						break;
					case 16:
						this.enabled_ = input.readBool();
						break;
					case 26:
						this.value_ = input.readStringRequireUtf8();
						break;
					default:
						// Unknown fields are skipped; skipField returning false, as at an
						// end-group tag, ends the loop.
						if(!input.skipField(tag)) {
							done = true;
						}
					}
				} catch (InvalidProtocolBufferException e) {
					// The partly filled message is attached before wrapping, since dynamicMethod
					// declares no checked exceptions.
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
			// Double-checked locking on the volatile field builds the parser once, on first
			// request.
			if(PARSER == null) {
				synchronized(Item.class) {
					if(PARSER == null) {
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
		// makeImmutable goes back through dynamicMethod with MAKE_IMMUTABLE.
		DEFAULT_INSTANCE = new Item();
		DEFAULT_INSTANCE.makeImmutable();
	}

	public static final class ItemBuilder extends GeneratedMessageLite.Builder<Item, ItemBuilder> implements ItemOrBuilder {
		/**
		 * Only NEW_BUILDER creates it, starting from the default instance.
		 */
		private ItemBuilder() {
			super(Item.DEFAULT_INSTANCE);
		}
	}
}
