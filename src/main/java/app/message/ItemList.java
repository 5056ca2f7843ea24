/*
 * Holds a repeated list of Item messages under field 1 and converts it to and from the protobuf
 * wire format. Each element is written as a length-delimited nested message, and parsing reads
 * each one back with Item's parser. dynamicMethod serves the protobuf lite runtime for creation,
 * merging, parsing and parser lookup. MAKE_IMMUTABLE freezes the list, which is why parsing copies
 * it before adding.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

public final class ItemList extends GeneratedMessageLite<ItemList, ItemList.ItemListBuilder> implements ItemListOrBuilder {
	private static final ItemList DEFAULT_INSTANCE;
	private static volatile Parser<ItemList> PARSER;
	private Internal.ProtobufList<Item> items_ = GeneratedMessageLite.emptyProtobufList();

	private ItemList() {
	}

	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		// Elements are written in list order, one field-1 entry each; an empty list writes no
		// bytes.
		for (int i = 0; i < this.items_.size(); ++i) {
			output.writeMessage(1, this.items_.get(i));
		}

	}

	@Override
	public int getSerializedSize() {
		// The size is cached after the first call. Each element adds its tag, its length prefix
		// and its own size, so two items of 6 bytes each give 2 × (1 + 1 + 6) = 16.
		int size = this.memoizedSerializedSize;
		if (size != -1) {
			return size;
		} else {
			size = 0;

			for(int index = 0; index < this.items_.size(); ++index) {
				size += CodedOutputStream.computeMessageSize(1, this.items_.get(index));
			}

			this.memoizedSerializedSize = size;
			return size;
		}
	}

	public List<Item> getItems() {
		return this.items_;
	}

	public static ItemList getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE:
				return new ItemList();
			case IS_INITIALIZED:
				return DEFAULT_INSTANCE;
			case MAKE_IMMUTABLE:
				this.items_.makeImmutable();
				return null;
			case NEW_BUILDER:
				return new ItemListBuilder();
			case VISIT:
				Visitor visitor = (Visitor) arg0;
				ItemList other = (ItemList) arg1;
				// visitList decides how the two lists are combined.
				this.items_ = visitor.visitList(this.items_, other.items_);
				return this;
			case MERGE_FROM_STREAM:
				CodedInputStream input = (CodedInputStream) arg0;
				ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
				boolean done = false;

				while (!done) {
					try {
						int tag = input.readTag();
						if (tag != 0) {
							if (tag == 10) {
								// The list may be the shared empty list or a frozen one, so a
								// mutable copy is taken before the first element is added.
								if (!this.items_.isModifiable()) {
									this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
								}

								// Tag 10 is field 1 with the length-delimited wire type, and
								// Item.getParser() decodes the nested bytes.
								this.items_.add(input.readMessage(Item.getParser(), extensionRegistry));
								continue;
							}

							if (input.skipField(tag)) {
								continue;
							}
						}

						// Reached on tag 0 (end of input) or when skipField returns false.
						done = true;
					} catch (InvalidProtocolBufferException e) {
						e.setUnfinishedMessage(this);
						throw new RuntimeException(e);
					} catch (IOException e) {
						java.lang.String message = e.getMessage();
						InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(message);
						wrapped.setUnfinishedMessage(this);
						throw new RuntimeException(wrapped);
					}
				}

			case GET_DEFAULT_INSTANCE:
				break;
			case GET_PARSER:
				if (PARSER == null) {
					synchronized (ItemList.class) {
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
		// Freezing the default instance also freezes its items_ list through MAKE_IMMUTABLE.
		DEFAULT_INSTANCE = new ItemList();
		DEFAULT_INSTANCE.makeImmutable();
	}

	public static final class ItemListBuilder extends GeneratedMessageLite.Builder<ItemList, ItemListBuilder> implements ItemListOrBuilder {
		private ItemListBuilder() {
			// Only NEW_BUILDER creates it, starting from the default instance.
			super(ItemList.DEFAULT_INSTANCE);
		}
	}
}
