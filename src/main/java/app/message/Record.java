/*
 * Carries nine values (three strings, an int32, four int64s and a boolean) as a protocol buffers
 * lite message, with field numbers 1 to 9 assigned in writeTo order rather than declaration order.
 * Instances change only through the nested Builder, which copies the frozen default instance
 * before its first write and then calls the private setters. writeTo and getSerializedSize both
 * skip fields still at their default. dynamicMethod handles merging, stream parsing and lazy
 * parser creation.
 */
package app.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Record extends GeneratedMessageLite<Record, Record.Builder> implements RecordOrBuilder {
    /**
     * Shared frozen instance that every Builder starts from. It is returned by getDefaultInstance,
     * by GET_DEFAULT_INSTANCE and after stream parsing.
     */
    private static final Record DEFAULT_INSTANCE;
    /**
     * Built on the first GET_PARSER request under a double-checked lock. It is volatile so other
     * threads see it fully built.
     */
    private static volatile Parser<Record> PARSER = null;
    /**
     * Fields are declared alphabetically but numbered on the wire as title 1, author 2, summary 3,
     * priority 4, createdAt 5, updatedAt 6, version 7, published 8, size 9. The three strings
     * start empty rather than null.
     */
    private String author_ = "";
    private long createdAt_;
    private int priority_;
    private boolean published_;
    private long size_;
    private String summary_ = "";
    private String title_ = "";
    private long updatedAt_;
    private long version_;

    /**
     * Mutable front for Record. The getters read the wrapped instance, and each setter calls
     * copyOnWrite first so the shared default instance is never written.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Record, Builder> implements RecordOrBuilder {
        public Builder setTitle(String value) {
            // A null title, summary or author makes the private setter throw NullPointerException,
            // after copyOnWrite has already run.
            copyOnWrite();
            ((Record) instance).setTitle(value);
            return this;
        }

        public Builder setSummary(String value) {
            copyOnWrite();
            ((Record) instance).setSummary(value);
            return this;
        }

        public Builder setAuthor(String value) {
            copyOnWrite();
            ((Record) instance).setAuthor(value);
            return this;
        }

        public Builder setVersion(long value) {
            copyOnWrite();
            ((Record) instance).setVersion(value);
            return this;
        }

        private Builder() {
            // The wrapped instance starts as the default, so every getter reports empty, zero or
            // false until a setter runs.
            super(Record.DEFAULT_INSTANCE);
        }
        public String getAuthor() { return ((Record) instance).author_; }
        public String getSummary() { return ((Record) instance).summary_; }
        public boolean getPublished() { return ((Record) instance).published_; }
        public String getTitle() { return ((Record) instance).title_; }
        public int getPriority() { return ((Record) instance).priority_; }
        public long getCreatedAt() { return ((Record) instance).createdAt_; }
        public long getUpdatedAt() { return ((Record) instance).updatedAt_; }
        public long getVersion() { return ((Record) instance).version_; }
        public long getSize() { return ((Record) instance).size_; }

        public Builder setPriority(int value) {
            // A priority of 0 is the default and is not written; a negative priority is encoded as
            // a 10-byte varint.
            copyOnWrite();
            ((Record) instance).setPriority(value);
            return this;
        }

        public Builder setUpdatedAt(long value) {
            copyOnWrite();
            ((Record) instance).setUpdatedAt(value);
            return this;
        }

        public Builder setCreatedAt(long value) {
            copyOnWrite();
            ((Record) instance).setCreatedAt(value);
            return this;
        }

        public Builder setPublished(boolean value) {
            copyOnWrite();
            ((Record) instance).setPublished(value);
            return this;
        }

        public Builder setSize(long value) {
            copyOnWrite();
            ((Record) instance).setSize(value);
            return this;
        }
    }

    static {
        Record defaultInstance = new Record();
        DEFAULT_INSTANCE = defaultInstance;
        // makeImmutable runs the MAKE_IMMUTABLE case, which has no per-field work because every
        // field is a primitive or a String.
        defaultInstance.makeImmutable();
    }

    private Record() {
    }

    /**
     * Reached only through the Builder. throw null raises NullPointerException, so title_,
     * summary_ and author_ never become null.
     */
    private void setTitle(String value) {
        if (value != null) {
            this.title_ = value;
            return;
        }
        throw null;
    }

    private void setSummary(String value) {
        if (value != null) {
            this.summary_ = value;
            return;
        }
        throw null;
    }

    private void setAuthor(String value) {
        if (value != null) {
            this.author_ = value;
            return;
        }
        throw null;
    }

    private void setPriority(int value) {
        this.priority_ = value;
    }

    private void setCreatedAt(long value) {
        this.createdAt_ = value;
    }

    private void setUpdatedAt(long value) {
        this.updatedAt_ = value;
    }

    private void setVersion(long value) {
        this.version_ = value;
    }

    private void setPublished(boolean value) {
        this.published_ = value;
    }

    private void setSize(long value) {
        this.size_ = value;
    }

    public String getTitle() {
        return this.title_;
    }

    public String getSummary() {
        return this.summary_;
    }

    public String getAuthor() {
        return this.author_;
    }

    public static Record getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes in field-number order, which differs from declaration order. Any field at its
        // default (empty, 0 or false) writes nothing.
        if (!this.title_.isEmpty()) {
            output.writeString(1, getTitle());
        }
        if (!this.author_.isEmpty()) {
            output.writeString(2, getAuthor());
        }
        if (!this.summary_.isEmpty()) {
            output.writeString(3, getSummary());
        }
        if (this.priority_ != 0) {
            // writeInt32 sign-extends, so a negative priority is written as 10 varint bytes after
            // the tag.
            output.writeInt32(4, this.priority_);
        }
        if (this.createdAt_ != 0) {
            output.writeInt64(5, this.createdAt_);
        }
        if (this.updatedAt_ != 0) {
            output.writeInt64(6, this.updatedAt_);
        }
        if (this.version_ != 0) {
            output.writeInt64(7, this.version_);
        }
        if (this.published_) {
            output.writeBool(8, this.published_);
        }
        if (this.size_ != 0) {
            output.writeInt64(9, this.size_);
        }
    }

    @Override
    public int getSerializedSize() {
        // Returns the cached total once it is no longer -1, so the fields must not change after
        // the first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.title_.isEmpty()) {
            // Example: title "hi" costs 4 bytes (tag, length, 2 data bytes), priority 5 costs 2,
            // and version 1000 costs 3 (tag plus a 2-byte varint), for a total of 9.
            size = 0 + CodedOutputStream.computeStringSize(1, getTitle());
        }
        if (!this.author_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, getAuthor());
        }
        if (!this.summary_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getSummary());
        }
        if (this.priority_ != 0) {
            // Example: priority -1 adds 11 bytes, 1 for the tag and 10 for the sign-extended
            // varint.
            size += CodedOutputStream.computeInt32Size(4, this.priority_);
        }
        if (this.createdAt_ != 0) {
            size += CodedOutputStream.computeInt64Size(5, this.createdAt_);
        }
        if (this.updatedAt_ != 0) {
            size += CodedOutputStream.computeInt64Size(6, this.updatedAt_);
        }
        if (this.version_ != 0) {
            size += CodedOutputStream.computeInt64Size(7, this.version_);
        }
        if (this.published_) {
            // A true published flag adds 2 bytes, and false adds none.
            size += CodedOutputStream.computeBoolSize(8, this.published_);
        }
        if (this.size_ != 0) {
            size += CodedOutputStream.computeInt64Size(9, this.size_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Cases that return leave at once. MERGE_FROM_STREAM breaks out and falls through to the
        // final return of DEFAULT_INSTANCE.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Record();
            case IS_INITIALIZED:
                // Returns the same non-null value for every instance without checking any field.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                Record other = (Record) arg1;
                // The visitor decides each field, and the flags tell it which side is non-default.
                // With the merge visitor, a non-default field in other replaces this one, and a
                // default field leaves it unchanged.
                this.title_ = visitor.visitString(!this.title_.isEmpty(), this.title_, !other.title_.isEmpty(), other.title_);
                this.author_ = visitor.visitString(!this.author_.isEmpty(), this.author_, !other.author_.isEmpty(), other.author_);
                this.summary_ = visitor.visitString(!this.summary_.isEmpty(), this.summary_, !other.summary_.isEmpty(), other.summary_);
                this.priority_ = visitor.visitInt(this.priority_ != 0, this.priority_, other.priority_ != 0, other.priority_);
                this.createdAt_ = visitor.visitLong(this.createdAt_ != 0, this.createdAt_, other.createdAt_ != 0, other.createdAt_);
                this.updatedAt_ = visitor.visitLong(this.updatedAt_ != 0, this.updatedAt_, other.updatedAt_ != 0, other.updatedAt_);
                this.version_ = visitor.visitLong(this.version_ != 0, this.version_, other.version_ != 0, other.version_);
                // The flag's own value serves as its presence bit, so only true counts as set.
                this.published_ = visitor.visitBoolean(this.published_, this.published_, other.published_, other.published_);
                this.size_ = visitor.visitLong(this.size_ != 0, this.size_, other.size_ != 0, other.size_);
                GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number times 8 plus the wire type. 10, 18 and 26 are
                        // fields 1 to 3 with length-delimited type 2, and 32 to 72 in steps of 8
                        // are fields 4 to 9 with varint type 0.
                        int tag = input.readTag();
                        // tag 0 marks the end of the input; unknown tags are skipped
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Invalid UTF-8 throws InvalidProtocolBufferException. A field that
                            // appears twice keeps the last value read.
                            this.title_ = input.readStringRequireUtf8();
                        } else if (tag == 18) {
                            this.author_ = input.readStringRequireUtf8();
                        } else if (tag == 26) {
                            this.summary_ = input.readStringRequireUtf8();
                        } else if (tag == 32) {
                            // readInt32 keeps the low 32 bits of the varint, so the 10-byte
                            // encoding of -1 reads back as -1.
                            this.priority_ = input.readInt32();
                        } else if (tag == 40) {
                            this.createdAt_ = input.readInt64();
                        } else if (tag == 48) {
                            this.updatedAt_ = input.readInt64();
                        } else if (tag == 56) {
                            this.version_ = input.readInt64();
                        } else if (tag == 64) {
                            this.published_ = input.readBool();
                        } else if (tag == 72) {
                            this.size_ = input.readInt64();
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly read message is attached before rethrowing inside
                        // RuntimeException, because dynamicMethod declares no checked exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        // Other I/O errors are recast as InvalidProtocolBufferException with the
                        // same message, so the wrapper always carries one exception type.
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                // The parsed values stay on this instance, while DEFAULT_INSTANCE is what the
                // method returns.
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The unlocked test skips the lock once the parser exists, and the second test
                // inside the lock stops racing threads from each building one.
                if (PARSER == null) {
                    synchronized (Record.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Any other request fails as unsupported.
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }
}
