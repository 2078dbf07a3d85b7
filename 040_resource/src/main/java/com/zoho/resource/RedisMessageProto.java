/*
 * Defines two protobuf message types, IAMNotification and JVMFactoryNotification, each with an
 * immutable message class, a mutable Builder and a PARSER that turns wire bytes back into
 * messages. An IAMNotification carries six required fields: the strings source, destination,
 * message, handler and method, and the int64 createdtime. It can also hold an optional nested
 * JVMFactoryNotification, which has two required strings, factoryname and key. Data enters through
 * a Builder, by setters or by mergeFrom reading tagged fields from a CodedInputStream;
 * buildPartial copies each field whose presence bit is set into a new message, and build also
 * rejects a message with a required field missing. Both message classes read the file descriptor
 * and field accessor tables that the outer class's static block builds, and each message caches
 * its validity, serialized size and hash once computed.
 */
package com.zoho.resource;

import com.zoho.protobuf.GeneratedMessageV3;

/**
 * Holder with a private constructor, so it is never instantiated; it nests both message types and
 * owns the static descriptor state their getDescriptor and internalGetFieldAccessorTable methods
 * read.
 */
public final class RedisMessageProto {

    private RedisMessageProto() {
    }

    /**
     * Does nothing, so the registry passed in is left exactly as it was; no extension is added by
     * either overload.
     */
    public static void registerAllExtensions(com.zoho.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * ExtensionRegistry is a subtype of ExtensionRegistryLite, so the cast below only widens the
     * type and both overloads share the one empty body above.
     */
    public static void registerAllExtensions(
            com.zoho.protobuf.ExtensionRegistry registry) {
        registerAllExtensions(
                (com.zoho.protobuf.ExtensionRegistryLite) registry);
    }
    /**
     * Read-only view implemented by both IAMNotification and its Builder, so code that only reads
     * fields can accept either. Each string field has a presence test, a String getter and a
     * raw-bytes getter; the nested factory field also offers an OrBuilder view that can be read
     * without building.
     */
    public interface IAMNotificationOrBuilder extends
            com.zoho.protobuf.MessageOrBuilder {

        /**
         * <code>required string source = 1;</code>
         * @return Whether the source field is set.
         */
        boolean hasSource();
        /**
         * <code>required string source = 1;</code>
         * @return The source.
         */
        java.lang.String getSource();
        /**
         * <code>required string source = 1;</code>
         * @return The bytes for source.
         */
        com.zoho.protobuf.ByteString
        getSourceBytes();

        /**
         * <code>required string destination = 2;</code>
         * @return Whether the destination field is set.
         */
        boolean hasDestination();
        /**
         * <code>required string destination = 2;</code>
         * @return The destination.
         */
        java.lang.String getDestination();
        /**
         * <code>required string destination = 2;</code>
         * @return The bytes for destination.
         */
        com.zoho.protobuf.ByteString
        getDestinationBytes();

        /**
         * <code>required string message = 3;</code>
         * @return Whether the message field is set.
         */
        boolean hasMessage();
        /**
         * <code>required string message = 3;</code>
         * @return The message.
         */
        java.lang.String getMessage();
        /**
         * <code>required string message = 3;</code>
         * @return The bytes for message.
         */
        com.zoho.protobuf.ByteString
        getMessageBytes();

        /**
         * <code>required string handler = 4;</code>
         * @return Whether the handler field is set.
         */
        boolean hasHandler();
        /**
         * <code>required string handler = 4;</code>
         * @return The handler.
         */
        java.lang.String getHandler();
        /**
         * <code>required string handler = 4;</code>
         * @return The bytes for handler.
         */
        com.zoho.protobuf.ByteString
        getHandlerBytes();

        /**
         * <code>required int64 createdtime = 5;</code>
         * @return Whether the createdtime field is set.
         */
        boolean hasCreatedtime();
        /**
         * <code>required int64 createdtime = 5;</code>
         * @return The createdtime.
         */
        long getCreatedtime();

        /**
         * <code>required string method = 6;</code>
         * @return Whether the method field is set.
         */
        boolean hasMethod();
        /**
         * <code>required string method = 6;</code>
         * @return The method.
         */
        java.lang.String getMethod();
        /**
         * <code>required string method = 6;</code>
         * @return The bytes for method.
         */
        com.zoho.protobuf.ByteString
        getMethodBytes();

        /**
         * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
         * @return Whether the factory field is set.
         */
        boolean hasFactory();
        /**
         * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
         * @return The factory.
         */
        RedisMessageProto.JVMFactoryNotification getFactory();
        /**
         * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
         */
        RedisMessageProto.JVMFactoryNotificationOrBuilder getFactoryOrBuilder();
    }
    /**
     * Protobuf type {@code resource.redis.IAMNotification}
     */
    public static final class IAMNotification extends
            com.zoho.protobuf.GeneratedMessageV3 implements
            IAMNotificationOrBuilder {
        private static final long serialVersionUID = 0L;
        // Use IAMNotification.newBuilder() to construct.
        private IAMNotification(com.zoho.protobuf.GeneratedMessageV3.Builder<?> builder) {
            // Only buildPartial calls this constructor; the field values and presence bits are
            // copied into the new object afterwards by buildPartial0, not here.
            super(builder);
        }
        /**
         * Used for DEFAULT_INSTANCE and newInstance: every string starts empty, createdtime stays
         * 0, factory_ stays null and bitField0_ is zero, so no field counts as present.
         */
        private IAMNotification() {
            source_ = "";
            destination_ = "";
            message_ = "";
            handler_ = "";
            method_ = "";
        }

        /**
         * Returns a new empty message in the same state as the no-argument constructor leaves it;
         * the parameter is never read.
         */
        @SuppressWarnings({"unused"})
        protected Object newInstance(
                UnusedPrivateParameter unused) {
            return new IAMNotification();
        }

        /**
         * Returns the descriptor assigned in the outer class's static block; touching the outer
         * static field from this nested class makes Java initialize RedisMessageProto first, so
         * the field is set by the time it is read.
         */
        public static final com.zoho.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return RedisMessageProto.internal_static_resource_redis_IAMNotification_descriptor;
        }

        /**
         * ensureFieldAccessorsInitialized binds the accessor names listed in the static block to
         * this class and its Builder on first use; the reflective getField and setField paths of
         * the base classes go through this table.
         */
        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return RedisMessageProto.internal_static_resource_redis_IAMNotification_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            RedisMessageProto.IAMNotification.class, RedisMessageProto.IAMNotification.Builder.class);
        }

        /**
         * Presence bits for the seven fields: 0x01 source, 0x02 destination, 0x04 message, 0x08
         * handler, 0x10 createdtime, 0x20 method, 0x40 factory. In the message class only
         * buildPartial0 writes it, so a built message's presence set does not change afterwards.
         */
        private int bitField0_;
        /**
         * Field numbers also fix the wire tags, since a tag is the number shifted left by three
         * bits OR the wire type: field 1 as a length-delimited string arrives as 1 << 3 | 2 = 10
         * in mergeFrom. hashCode mixes these constants in.
         */
        public static final int SOURCE_FIELD_NUMBER = 1;
        /**
         * Holds either a String or a ByteString; the two getters below swap one form for the other
         * in place, and volatile makes a swapped value visible to other threads reading the same
         * message.
         */
        @SuppressWarnings("serial")
        private volatile Object source_ = "";
        /**
         * <code>required string source = 1;</code>
         * @return Whether the source field is set.
         */
        @Override
        public boolean hasSource() {
            // True only when the field was set or parsed, even if its value is the empty string;
            // getSource alone cannot tell an empty value from an absent one.
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>required string source = 1;</code>
         * @return The source.
         */
        @Override
        public java.lang.String getSource() {
            // A parsed value starts as raw bytes. The first read decodes it, and the decoded
            // String replaces the bytes only when they are valid UTF-8, so invalid input keeps its
            // original bytes for re-serialization and is decoded again on every call.
            Object ref = source_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    source_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string source = 1;</code>
         * @return The bytes for source.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getSourceBytes() {
            // The opposite cache: a String value is encoded to UTF-8 once and the ByteString
            // replaces it, so later calls return the stored bytes without encoding again.
            Object ref = source_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                source_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        public static final int DESTINATION_FIELD_NUMBER = 2;
        /**
         * Same String-or-ByteString slot as source_, tracked by presence bit 0x02 and field number
         * 2.
         */
        @SuppressWarnings("serial")
        private volatile Object destination_ = "";
        /**
         * <code>required string destination = 2;</code>
         * @return Whether the destination field is set.
         */
        @Override
        public boolean hasDestination() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <code>required string destination = 2;</code>
         * @return The destination.
         */
        @Override
        public java.lang.String getDestination() {
            // Decodes and caches exactly as getSource does; a value whose bytes are not valid
            // UTF-8 is never stored back as a String.
            Object ref = destination_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    destination_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string destination = 2;</code>
         * @return The bytes for destination.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getDestinationBytes() {
            // Encodes a String value once and keeps the resulting bytes in destination_ for later
            // calls.
            Object ref = destination_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                destination_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        public static final int MESSAGE_FIELD_NUMBER = 3;
        /**
         * Third two-form string slot, presence bit 0x04, field number 3.
         */
        @SuppressWarnings("serial")
        private volatile Object message_ = "";
        /**
         * <code>required string message = 3;</code>
         * @return Whether the message field is set.
         */
        @Override
        public boolean hasMessage() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <code>required string message = 3;</code>
         * @return The message.
         */
        @Override
        public java.lang.String getMessage() {
            // Decoding happens on first read only; after a successful UTF-8 check every later call
            // takes the instanceof String branch directly.
            Object ref = message_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    message_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string message = 3;</code>
         * @return The bytes for message.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getMessageBytes() {
            // Returns the stored bytes as they are when the field already holds a ByteString, for
            // example straight after parsing.
            Object ref = message_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                message_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        public static final int HANDLER_FIELD_NUMBER = 4;
        /**
         * Fourth two-form string slot, presence bit 0x08, field number 4.
         */
        @SuppressWarnings("serial")
        private volatile Object handler_ = "";
        /**
         * <code>required string handler = 4;</code>
         * @return Whether the handler field is set.
         */
        @Override
        public boolean hasHandler() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <code>required string handler = 4;</code>
         * @return The handler.
         */
        @Override
        public java.lang.String getHandler() {
            // Same lazy decode as the other string getters; returns the empty string when the
            // field is absent, because the slot is initialised to "".
            Object ref = handler_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    handler_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string handler = 4;</code>
         * @return The bytes for handler.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getHandlerBytes() {
            // Swaps a String value for its UTF-8 bytes so repeated byte access does not re-encode.
            Object ref = handler_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                handler_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        public static final int CREATEDTIME_FIELD_NUMBER = 5;
        /**
         * Kept as a plain long since it needs no conversion; 0 is both its default and a legal
         * value, so only bit 0x10 tells whether it was given.
         */
        private long createdtime_ = 0L;
        /**
         * <code>required int64 createdtime = 5;</code>
         * @return Whether the createdtime field is set.
         */
        @Override
        public boolean hasCreatedtime() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <code>required int64 createdtime = 5;</code>
         * @return The createdtime.
         */
        @Override
        public long getCreatedtime() {
            // Returns 0 when the field is absent; call hasCreatedtime first wherever 0 could also
            // be a real value.
            return createdtime_;
        }

        public static final int METHOD_FIELD_NUMBER = 6;
        /**
         * Last two-form string slot, presence bit 0x20, field number 6.
         */
        @SuppressWarnings("serial")
        private volatile Object method_ = "";
        /**
         * <code>required string method = 6;</code>
         * @return Whether the method field is set.
         */
        @Override
        public boolean hasMethod() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        /**
         * <code>required string method = 6;</code>
         * @return The method.
         */
        @Override
        public java.lang.String getMethod() {
            // Lazy decode as in getSource; a value read from invalid UTF-8 bytes is decoded afresh
            // on each call.
            Object ref = method_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    method_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string method = 6;</code>
         * @return The bytes for method.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getMethodBytes() {
            // Caches the UTF-8 encoding of a String value in method_ so the next byte access
            // returns it directly.
            Object ref = method_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                method_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        public static final int FACTORY_FIELD_NUMBER = 7;
        /**
         * Null until a nested message is present; in the message class it is assigned only by
         * buildPartial0.
         */
        private RedisMessageProto.JVMFactoryNotification factory_;
        /**
         * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
         * @return Whether the factory field is set.
         */
        @Override
        public boolean hasFactory() {
            return ((bitField0_ & 0x00000040) != 0);
        }
        /**
         * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
         * @return The factory.
         */
        @Override
        public RedisMessageProto.JVMFactoryNotification getFactory() {
            // Never returns null: an absent factory reads as the shared empty default instance, so
            // callers must use hasFactory to tell an absent factory from an empty one.
            return factory_ == null ? RedisMessageProto.JVMFactoryNotification.getDefaultInstance() : factory_;
        }
        /**
         * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
         */
        @Override
        public RedisMessageProto.JVMFactoryNotificationOrBuilder getFactoryOrBuilder() {
            // A built message holds no nested builder, so this returns the same object as
            // getFactory.
            return factory_ == null ? RedisMessageProto.JVMFactoryNotification.getDefaultInstance() : factory_;
        }

        /**
         * -1 means not yet checked, 0 means a required field is missing, 1 means all are present.
         * Caching the answer holds because a built message's fields never change.
         */
        private byte memoizedIsInitialized = -1;
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // Required fields are tested in field order and the first missing one ends the scan
            // with the cached answer 0.
            if (!hasSource()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasDestination()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasMessage()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasHandler()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasCreatedtime()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasMethod()) {
                memoizedIsInitialized = 0;
                return false;
            }
            // The optional factory counts only when present, and then its own required fields must
            // be set too. Example: a factory holding factoryname but no key makes this whole
            // message fail the check.
            if (hasFactory()) {
                if (!getFactory().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in ascending field-number order, skipping any whose presence bit is clear,
         * then appends the unknown fields kept from parsing. Required fields are not checked here,
         * so a partial message is written with its gaps.
         */
        @Override
        public void writeTo(com.zoho.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) != 0)) {
                GeneratedMessageV3.writeString(output, 1, source_);
            }
            if (((bitField0_ & 0x00000002) != 0)) {
                GeneratedMessageV3.writeString(output, 2, destination_);
            }
            if (((bitField0_ & 0x00000004) != 0)) {
                GeneratedMessageV3.writeString(output, 3, message_);
            }
            if (((bitField0_ & 0x00000008) != 0)) {
                GeneratedMessageV3.writeString(output, 4, handler_);
            }
            if (((bitField0_ & 0x00000010) != 0)) {
                // int64 goes out as a varint, so a negative createdtime takes ten bytes on the
                // wire while 1000 takes two.
                output.writeInt64(5, createdtime_);
            }
            if (((bitField0_ & 0x00000020) != 0)) {
                GeneratedMessageV3.writeString(output, 6, method_);
            }
            if (((bitField0_ & 0x00000040) != 0)) {
                // The nested message is written with a length prefix, which takes its size from
                // the nested message's getSerializedSize.
                output.writeMessage(7, getFactory());
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * memoizedSize, held by the base class, is -1 until first computed. The sum must cover
         * exactly what writeTo emits, field for field, since this size is what an enclosing
         * message writes as the length prefix.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) != 0)) {
                // Counts tag, length prefix and UTF-8 bytes; a source of "ab" gives 1 + 1 + 2 = 4
                // bytes.
                size += GeneratedMessageV3.computeStringSize(1, source_);
            }
            if (((bitField0_ & 0x00000002) != 0)) {
                size += GeneratedMessageV3.computeStringSize(2, destination_);
            }
            if (((bitField0_ & 0x00000004) != 0)) {
                size += GeneratedMessageV3.computeStringSize(3, message_);
            }
            if (((bitField0_ & 0x00000008) != 0)) {
                size += GeneratedMessageV3.computeStringSize(4, handler_);
            }
            if (((bitField0_ & 0x00000010) != 0)) {
                // One tag byte for tag 40 plus the varint length; a createdtime of 1000 gives 1 +
                // 2 = 3 bytes.
                size += com.zoho.protobuf.CodedOutputStream
                        .computeInt64Size(5, createdtime_);
            }
            if (((bitField0_ & 0x00000020) != 0)) {
                size += GeneratedMessageV3.computeStringSize(6, method_);
            }
            if (((bitField0_ & 0x00000040) != 0)) {
                size += com.zoho.protobuf.CodedOutputStream.computeMessageSize(7, getFactory());
            }
            // Unknown fields from parsing are counted so the total matches what writeTo appends
            // after the known fields.
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Two messages are equal when the same fields are present with equal values and their
         * unknown fields match; a field set to its default is not equal to the same field left
         * unset, since presence is compared before values.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            // Any other type falls back to the base class's comparison instead of returning false
            // outright.
            if (!(obj instanceof RedisMessageProto.IAMNotification)) {
                return super.equals(obj);
            }
            RedisMessageProto.IAMNotification other = (RedisMessageProto.IAMNotification) obj;

            // String values are compared after decoding, so one message holding bytes and another
            // holding the same text as a String still compare equal.
            if (hasSource() != other.hasSource()) return false;
            if (hasSource()) {
                if (!getSource()
                        .equals(other.getSource())) return false;
            }
            if (hasDestination() != other.hasDestination()) return false;
            if (hasDestination()) {
                if (!getDestination()
                        .equals(other.getDestination())) return false;
            }
            if (hasMessage() != other.hasMessage()) return false;
            if (hasMessage()) {
                if (!getMessage()
                        .equals(other.getMessage())) return false;
            }
            if (hasHandler() != other.hasHandler()) return false;
            if (hasHandler()) {
                if (!getHandler()
                        .equals(other.getHandler())) return false;
            }
            if (hasCreatedtime() != other.hasCreatedtime()) return false;
            if (hasCreatedtime()) {
                // createdtime is a primitive, so it is compared with != rather than equals.
                if (getCreatedtime()
                        != other.getCreatedtime()) return false;
            }
            if (hasMethod() != other.hasMethod()) return false;
            if (hasMethod()) {
                if (!getMethod()
                        .equals(other.getMethod())) return false;
            }
            if (hasFactory() != other.hasFactory()) return false;
            if (hasFactory()) {
                if (!getFactory()
                        .equals(other.getFactory())) return false;
            }
            // Unknown fields take part in equality, so two messages parsed from inputs that differ
            // only in unrecognised fields are not equal.
            if (!getUnknownFields().equals(other.getUnknownFields())) return false;
            return true;
        }

        /**
         * Mixes the descriptor, then for each present field its number and value, then the unknown
         * fields, using fixed multipliers; absent fields add nothing, in step with equals ignoring
         * the values of absent fields.
         */
        @Override
        public int hashCode() {
            // memoizedHashCode uses 0 for not computed, so a hash that works out to 0 is simply
            // computed again on each call.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasSource()) {
                hash = (37 * hash) + SOURCE_FIELD_NUMBER;
                hash = (53 * hash) + getSource().hashCode();
            }
            if (hasDestination()) {
                hash = (37 * hash) + DESTINATION_FIELD_NUMBER;
                hash = (53 * hash) + getDestination().hashCode();
            }
            if (hasMessage()) {
                hash = (37 * hash) + MESSAGE_FIELD_NUMBER;
                hash = (53 * hash) + getMessage().hashCode();
            }
            if (hasHandler()) {
                hash = (37 * hash) + HANDLER_FIELD_NUMBER;
                hash = (53 * hash) + getHandler().hashCode();
            }
            if (hasCreatedtime()) {
                hash = (37 * hash) + CREATEDTIME_FIELD_NUMBER;
                // hashLong folds the 64-bit value to an int before it is mixed in.
                hash = (53 * hash) + com.zoho.protobuf.Internal.hashLong(
                        getCreatedtime());
            }
            if (hasMethod()) {
                hash = (37 * hash) + METHOD_FIELD_NUMBER;
                hash = (53 * hash) + getMethod().hashCode();
            }
            if (hasFactory()) {
                hash = (37 * hash) + FACTORY_FIELD_NUMBER;
                hash = (53 * hash) + getFactory().hashCode();
            }
            // Unknown fields are mixed in last, matching their role in equals.
            hash = (29 * hash) + getUnknownFields().hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Each byte-oriented overload hands the input to PARSER, whose parseFrom checks required
         * fields after parsePartialFrom, so malformed bytes and missing required fields both end
         * in InvalidProtocolBufferException.
         */
        public static RedisMessageProto.IAMNotification parseFrom(
                java.nio.ByteBuffer data)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static RedisMessageProto.IAMNotification parseFrom(
                java.nio.ByteBuffer data,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static RedisMessageProto.IAMNotification parseFrom(
                com.zoho.protobuf.ByteString data)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static RedisMessageProto.IAMNotification parseFrom(
                com.zoho.protobuf.ByteString data,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static RedisMessageProto.IAMNotification parseFrom(byte[] data)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static RedisMessageProto.IAMNotification parseFrom(
                byte[] data,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * Stream overloads go through parseWithIOException, so a read failure from the stream
         * surfaces as an IOException.
         */
        public static RedisMessageProto.IAMNotification parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static RedisMessageProto.IAMNotification parseFrom(
                java.io.InputStream input,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix and then only that many bytes, so several messages can be
         * read one after another from one stream; it returns null when the stream is already at
         * its end.
         */
        public static RedisMessageProto.IAMNotification parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }
        public static RedisMessageProto.IAMNotification parseDelimitedFrom(
                java.io.InputStream input,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads from the stream's current position; the overload with a registry passes it down to
         * mergeFrom.
         */
        public static RedisMessageProto.IAMNotification parseFrom(
                com.zoho.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static RedisMessageProto.IAMNotification parseFrom(
                com.zoho.protobuf.CodedInputStream input,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * The default instance's toBuilder returns a new empty Builder, so each call gets its own
         * Builder with no fields set.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        /**
         * Returns a Builder pre-filled with the prototype's present fields; mergeFrom only reads
         * the prototype.
         */
        public static Builder newBuilder(RedisMessageProto.IAMNotification prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * The default instance goes straight to an empty Builder since merging it would add
         * nothing; any other message is copied into the new Builder through mergeFrom.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        /**
         * Gives a Builder tied to a parent, used when this message is edited as a child of another
         * builder so that onChanged can reach the parent.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code resource.redis.IAMNotification}
         */
        public static final class Builder extends
                com.zoho.protobuf.GeneratedMessageV3.Builder<Builder> implements
                RedisMessageProto.IAMNotificationOrBuilder {
            /**
             * Returns the same static descriptor as the message class, so message and Builder
             * always describe identical fields.
             */
            public static final com.zoho.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return RedisMessageProto.internal_static_resource_redis_IAMNotification_descriptor;
            }

            /**
             * Binds the same accessor table as the message class; the call is idempotent, so
             * whichever of the two runs first does the binding.
             */
            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return RedisMessageProto.internal_static_resource_redis_IAMNotification_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                RedisMessageProto.IAMNotification.class, RedisMessageProto.IAMNotification.Builder.class);
            }

            // Construct using com.zoho.resource.RedisMessageProto.IAMNotification.newBuilder()
            private Builder() {
                // Reached through newBuilder and toBuilder; the forced initialization below
                // depends only on a static flag of the base class.
                maybeForceBuilderInitialization();
            }

            /**
             * The parent passed to the base class is the one later told about changes made in this
             * Builder.
             */
            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            /**
             * When the runtime's alwaysUseFieldBuilders flag is on, the nested factory builder is
             * created up front instead of on first use; otherwise nothing happens here.
             */
            private void maybeForceBuilderInitialization() {
                if (com.zoho.protobuf.GeneratedMessageV3
                        .alwaysUseFieldBuilders) {
                    getFactoryFieldBuilder();
                }
            }
            /**
             * Returns the Builder to the state of a new one: all bits cleared, strings emptied,
             * createdtime zero and factory_ null.
             */
            @Override
            public Builder clear() {
                super.clear();
                bitField0_ = 0;
                source_ = "";
                destination_ = "";
                message_ = "";
                handler_ = "";
                createdtime_ = 0L;
                method_ = "";
                factory_ = null;
                // The factory field builder is disposed and dropped, so the next factory access
                // creates a fresh one seeded from an empty value.
                if (factoryBuilder_ != null) {
                    factoryBuilder_.dispose();
                    factoryBuilder_ = null;
                }
                return this;
            }

            @Override
            public com.zoho.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return RedisMessageProto.internal_static_resource_redis_IAMNotification_descriptor;
            }

            @Override
            public RedisMessageProto.IAMNotification getDefaultInstanceForType() {
                return RedisMessageProto.IAMNotification.getDefaultInstance();
            }

            /**
             * Like buildPartial but throws UninitializedMessageException when a required field, or
             * a required field inside a present factory, is missing. Example: setting everything
             * except method makes build throw while buildPartial still returns a message.
             */
            @Override
            public RedisMessageProto.IAMNotification build() {
                RedisMessageProto.IAMNotification result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Creates the message and copies fields into it; when no bit is set the copy is
             * skipped and the message keeps its empty defaults.
             */
            @Override
            public RedisMessageProto.IAMNotification buildPartial() {
                RedisMessageProto.IAMNotification result = new RedisMessageProto.IAMNotification(this);
                if (bitField0_ != 0) { buildPartial0(result); }
                onBuilt();
                return result;
            }

            /**
             * Copies only fields whose bit is set and gathers the same bits in to_bitField0_,
             * which is OR-ed into the result at the end. String fields are shared by reference in
             * whatever form they hold.
             */
            private void buildPartial0(RedisMessageProto.IAMNotification result) {
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) != 0)) {
                    result.source_ = source_;
                    to_bitField0_ |= 0x00000001;
                }
                if (((from_bitField0_ & 0x00000002) != 0)) {
                    result.destination_ = destination_;
                    to_bitField0_ |= 0x00000002;
                }
                if (((from_bitField0_ & 0x00000004) != 0)) {
                    result.message_ = message_;
                    to_bitField0_ |= 0x00000004;
                }
                if (((from_bitField0_ & 0x00000008) != 0)) {
                    result.handler_ = handler_;
                    to_bitField0_ |= 0x00000008;
                }
                if (((from_bitField0_ & 0x00000010) != 0)) {
                    result.createdtime_ = createdtime_;
                    to_bitField0_ |= 0x00000010;
                }
                if (((from_bitField0_ & 0x00000020) != 0)) {
                    result.method_ = method_;
                    to_bitField0_ |= 0x00000020;
                }
                // When a field builder exists the nested value is built from it, which is how
                // edits made through getFactoryBuilder reach the result.
                if (((from_bitField0_ & 0x00000040) != 0)) {
                    result.factory_ = factoryBuilder_ == null
                            ? factory_
                            : factoryBuilder_.build();
                    to_bitField0_ |= 0x00000040;
                }
                // OR-ing rather than assigning keeps any bits the result already had; a new result
                // starts with none.
                result.bitField0_ |= to_bitField0_;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }
            /**
             * This override and its neighbours only narrow the return type to this Builder so
             * reflective calls can be chained; the work is the base class's.
             */
            @Override
            public Builder setField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }
            @Override
            public Builder clearField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }
            @Override
            public Builder clearOneof(
                    com.zoho.protobuf.Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }
            @Override
            public Builder setRepeatedField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }
            @Override
            public Builder addRepeatedField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }
            /**
             * An IAMNotification takes the typed merge below; any other Message goes to the base
             * class's descriptor-driven merge.
             */
            @Override
            public Builder mergeFrom(com.zoho.protobuf.Message other) {
                if (other instanceof RedisMessageProto.IAMNotification) {
                    return mergeFrom((RedisMessageProto.IAMNotification)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merging the default instance returns at once. Present fields of other overwrite this
             * Builder's values and absent ones leave them alone; the factory is merged field by
             * field and unknown fields are appended. Example: this has source A and handler H,
             * other has only source B: the result has source B and handler H.
             */
            public Builder mergeFrom(RedisMessageProto.IAMNotification other) {
                if (other == RedisMessageProto.IAMNotification.getDefaultInstance()) return this;
                if (other.hasSource()) {
                    // Copies the stored form directly, so bytes not yet decoded in other stay
                    // undecoded here.
                    source_ = other.source_;
                    bitField0_ |= 0x00000001;
                    onChanged();
                }
                if (other.hasDestination()) {
                    destination_ = other.destination_;
                    bitField0_ |= 0x00000002;
                    onChanged();
                }
                if (other.hasMessage()) {
                    message_ = other.message_;
                    bitField0_ |= 0x00000004;
                    onChanged();
                }
                if (other.hasHandler()) {
                    handler_ = other.handler_;
                    bitField0_ |= 0x00000008;
                    onChanged();
                }
                if (other.hasCreatedtime()) {
                    // Goes through the setter, which sets bit 0x10 and reports the change.
                    setCreatedtime(other.getCreatedtime());
                }
                if (other.hasMethod()) {
                    method_ = other.method_;
                    bitField0_ |= 0x00000020;
                    onChanged();
                }
                if (other.hasFactory()) {
                    // Merges into an existing factory instead of replacing it; see mergeFactory
                    // for when a plain replacement happens instead.
                    mergeFactory(other.getFactory());
                }
                // Unknown fields of both sides are kept, with other's added to this Builder's.
                this.mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            /**
             * Same rules as the message's check, but nothing is cached because a Builder's fields
             * can still change between calls.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasSource()) {
                    return false;
                }
                if (!hasDestination()) {
                    return false;
                }
                if (!hasMessage()) {
                    return false;
                }
                if (!hasHandler()) {
                    return false;
                }
                if (!hasCreatedtime()) {
                    return false;
                }
                if (!hasMethod()) {
                    return false;
                }
                if (hasFactory()) {
                    if (!getFactory().isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Reads tags until readTag returns 0 at end of input, or an end-group tag closes the
             * group this message sits in. Tags are field number << 3 | wire type: 10 = 1 << 3 | 2
             * for source, 40 = 5 << 3 | 0 for the varint createdtime, 58 = 7 << 3 | 2 for the
             * nested factory. A field seen twice keeps its last value, except factory, which is
             * merged.
             */
            @Override
            public Builder mergeFrom(
                    com.zoho.protobuf.CodedInputStream input,
                    com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                // A null registry is refused before any byte is read.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                try {
                    boolean done = false;
                    while (!done) {
                        // readTag returns 0 at the end of the input, which the first case treats
                        // as a normal finish.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                // Strings are kept as raw bytes with no UTF-8 check here; decoding
                                // waits for the first getter call.
                                source_ = input.readBytes();
                                bitField0_ |= 0x00000001;
                                break;
                            } // case 10
                            case 18: {
                                destination_ = input.readBytes();
                                bitField0_ |= 0x00000002;
                                break;
                            } // case 18
                            case 26: {
                                message_ = input.readBytes();
                                bitField0_ |= 0x00000004;
                                break;
                            } // case 26
                            case 34: {
                                handler_ = input.readBytes();
                                bitField0_ |= 0x00000008;
                                break;
                            } // case 34
                            case 40: {
                                // The varint is read as a signed 64-bit value, so negative times
                                // arrive intact.
                                createdtime_ = input.readInt64();
                                bitField0_ |= 0x00000010;
                                break;
                            } // case 40
                            case 50: {
                                method_ = input.readBytes();
                                bitField0_ |= 0x00000020;
                                break;
                            } // case 50
                            case 58: {
                                // Parses the nested message straight into the factory field
                                // builder, creating it if needed, so a second factory field in the
                                // input merges into what was read before.
                                input.readMessage(
                                        getFactoryFieldBuilder().getBuilder(),
                                        extensionRegistry);
                                bitField0_ |= 0x00000040;
                                break;
                            } // case 58
                            // Unknown fields are kept in the unknown field set so they survive a
                            // re-write; a known number with another wire type, such as tag 8 for
                            // field 1 as a varint, lands here too. parseUnknownField returns false
                            // only for an end-group tag, which stops the loop.
                            default: {
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true; // was an endgroup tag
                                }
                                break;
                            } // default:
                        } // switch (tag)
                    } // while (!done)
                } catch (com.zoho.protobuf.InvalidProtocolBufferException e) {
                    // If the protocol exception only wraps an IOException, that IOException is
                    // rethrown so callers see the original I/O failure.
                    throw e.unwrapIOException();
                } finally {
                    // Runs on failure too, so a parent builder still learns of the fields read
                    // before the error.
                    onChanged();
                } // finally
                return this;
            }
            /**
             * Same bit layout as the message's bitField0_, which is what lets buildPartial0 copy
             * fields and bits one for one.
             */
            private int bitField0_;

            /**
             * Builder's two-form slot for source, starting as the empty string with bit 0x01
             * clear; unlike the message's field it is not volatile.
             */
            private Object source_ = "";
            /**
             * <code>required string source = 1;</code>
             * @return Whether the source field is set.
             */
            public boolean hasSource() {
                // Set by setSource, setSourceBytes, a merge or a parsed tag 10; cleared only by
                // clearSource or clear.
                return ((bitField0_ & 0x00000001) != 0);
            }
            /**
             * <code>required string source = 1;</code>
             * @return The source.
             */
            public java.lang.String getSource() {
                // Decodes parsed bytes on first read and keeps the String only when the bytes are
                // valid UTF-8, as the message's getter does.
                Object ref = source_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        source_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string source = 1;</code>
             * @return The bytes for source.
             */
            public com.zoho.protobuf.ByteString
            getSourceBytes() {
                // Encodes a String value once and keeps the bytes for later calls.
                Object ref = source_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    source_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string source = 1;</code>
             * @param value The source to set.
             * @return This builder for chaining.
             */
            public Builder setSource(
                    java.lang.String value) {
                // Null is refused rather than taken as clearing; use clearSource for that. Setting
                // the empty string still marks the field present, which satisfies build.
                if (value == null) { throw new NullPointerException(); }
                source_ = value;
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }
            /**
             * <code>required string source = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearSource() {
                // Puts back the default instance's value, the empty string, and clears bit 0x01,
                // so build fails until the field is set again.
                source_ = getDefaultInstance().getSource();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
                return this;
            }
            /**
             * <code>required string source = 1;</code>
             * @param value The bytes for source to set.
             * @return This builder for chaining.
             */
            public Builder setSourceBytes(
                    com.zoho.protobuf.ByteString value) {
                // Stores the bytes as given without a UTF-8 check; bytes that are not valid UTF-8
                // are written back unchanged, while getSource decodes them again on each call.
                if (value == null) { throw new NullPointerException(); }
                source_ = value;
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * Builder's slot for destination, bit 0x02, starting empty.
             */
            private Object destination_ = "";
            /**
             * <code>required string destination = 2;</code>
             * @return Whether the destination field is set.
             */
            public boolean hasDestination() {
                return ((bitField0_ & 0x00000002) != 0);
            }
            /**
             * <code>required string destination = 2;</code>
             * @return The destination.
             */
            public java.lang.String getDestination() {
                // Same lazy decode as getSource in this Builder.
                Object ref = destination_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        destination_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string destination = 2;</code>
             * @return The bytes for destination.
             */
            public com.zoho.protobuf.ByteString
            getDestinationBytes() {
                // Replaces a String value with its UTF-8 bytes on first byte access.
                Object ref = destination_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    destination_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string destination = 2;</code>
             * @param value The destination to set.
             * @return This builder for chaining.
             */
            public Builder setDestination(
                    java.lang.String value) {
                // Rejects null; any other string, the empty one included, marks destination
                // present.
                if (value == null) { throw new NullPointerException(); }
                destination_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }
            /**
             * <code>required string destination = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearDestination() {
                // Resets to the empty default and clears bit 0x02; the field is required, so build
                // will throw until it is set again.
                destination_ = getDefaultInstance().getDestination();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
                return this;
            }
            /**
             * <code>required string destination = 2;</code>
             * @param value The bytes for destination to set.
             * @return This builder for chaining.
             */
            public Builder setDestinationBytes(
                    com.zoho.protobuf.ByteString value) {
                // Keeps the bytes unvalidated; decoding is left to getDestination.
                if (value == null) { throw new NullPointerException(); }
                destination_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }

            /**
             * Builder's slot for message, bit 0x04, starting empty.
             */
            private Object message_ = "";
            /**
             * <code>required string message = 3;</code>
             * @return Whether the message field is set.
             */
            public boolean hasMessage() {
                return ((bitField0_ & 0x00000004) != 0);
            }
            /**
             * <code>required string message = 3;</code>
             * @return The message.
             */
            public java.lang.String getMessage() {
                // Caches the decoded String only for valid UTF-8 bytes, so invalid input stays as
                // bytes.
                Object ref = message_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        message_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string message = 3;</code>
             * @return The bytes for message.
             */
            public com.zoho.protobuf.ByteString
            getMessageBytes() {
                Object ref = message_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    message_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string message = 3;</code>
             * @param value The message to set.
             * @return This builder for chaining.
             */
            public Builder setMessage(
                    java.lang.String value) {
                // Null throws NullPointerException before anything changes; otherwise bit 0x04 is
                // set and a parent, if any, is told.
                if (value == null) { throw new NullPointerException(); }
                message_ = value;
                bitField0_ |= 0x00000004;
                onChanged();
                return this;
            }
            /**
             * <code>required string message = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearMessage() {
                // Clears bit 0x04 and restores the empty default value.
                message_ = getDefaultInstance().getMessage();
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
                return this;
            }
            /**
             * <code>required string message = 3;</code>
             * @param value The bytes for message to set.
             * @return This builder for chaining.
             */
            public Builder setMessageBytes(
                    com.zoho.protobuf.ByteString value) {
                // Raw bytes are stored as given; a later getMessage decodes them.
                if (value == null) { throw new NullPointerException(); }
                message_ = value;
                bitField0_ |= 0x00000004;
                onChanged();
                return this;
            }

            /**
             * Builder's slot for handler, bit 0x08, starting empty.
             */
            private Object handler_ = "";
            /**
             * <code>required string handler = 4;</code>
             * @return Whether the handler field is set.
             */
            public boolean hasHandler() {
                return ((bitField0_ & 0x00000008) != 0);
            }
            /**
             * <code>required string handler = 4;</code>
             * @return The handler.
             */
            public java.lang.String getHandler() {
                // Decodes and caches as the other string getters do, leaving invalid UTF-8 bytes
                // in place.
                Object ref = handler_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        handler_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string handler = 4;</code>
             * @return The bytes for handler.
             */
            public com.zoho.protobuf.ByteString
            getHandlerBytes() {
                Object ref = handler_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    handler_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string handler = 4;</code>
             * @param value The handler to set.
             * @return This builder for chaining.
             */
            public Builder setHandler(
                    java.lang.String value) {
                // A null value is refused; the empty string is accepted and counts as set.
                if (value == null) { throw new NullPointerException(); }
                handler_ = value;
                bitField0_ |= 0x00000008;
                onChanged();
                return this;
            }
            /**
             * <code>required string handler = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearHandler() {
                // Clears bit 0x08 so build fails on the missing required handler until it is set
                // again.
                handler_ = getDefaultInstance().getHandler();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
                return this;
            }
            /**
             * <code>required string handler = 4;</code>
             * @param value The bytes for handler to set.
             * @return This builder for chaining.
             */
            public Builder setHandlerBytes(
                    com.zoho.protobuf.ByteString value) {
                // Accepts any non-null bytes without validation.
                if (value == null) { throw new NullPointerException(); }
                handler_ = value;
                bitField0_ |= 0x00000008;
                onChanged();
                return this;
            }

            /**
             * No initializer, so it starts at Java's default 0, the same value the message class
             * uses.
             */
            private long createdtime_ ;
            /**
             * <code>required int64 createdtime = 5;</code>
             * @return Whether the createdtime field is set.
             */
            @Override
            public boolean hasCreatedtime() {
                // The only way to tell a createdtime of 0 that was set from one never given.
                return ((bitField0_ & 0x00000010) != 0);
            }
            /**
             * <code>required int64 createdtime = 5;</code>
             * @return The createdtime.
             */
            @Override
            public long getCreatedtime() {
                // Returns 0 while the field is absent.
                return createdtime_;
            }
            /**
             * <code>required int64 createdtime = 5;</code>
             * @param value The createdtime to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedtime(long value) {

                // Any long is accepted, 0 and negatives included; setting 0 still marks the field
                // present, which build requires.
                createdtime_ = value;
                bitField0_ |= 0x00000010;
                onChanged();
                return this;
            }
            /**
             * <code>required int64 createdtime = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearCreatedtime() {
                // Clears bit 0x10 and zeroes the value, so build then fails on this required
                // field.
                bitField0_ = (bitField0_ & ~0x00000010);
                createdtime_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Builder's slot for method, bit 0x20, starting empty.
             */
            private Object method_ = "";
            /**
             * <code>required string method = 6;</code>
             * @return Whether the method field is set.
             */
            public boolean hasMethod() {
                return ((bitField0_ & 0x00000020) != 0);
            }
            /**
             * <code>required string method = 6;</code>
             * @return The method.
             */
            public java.lang.String getMethod() {
                // Lazy decode as in the other string getters of this Builder.
                Object ref = method_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        method_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string method = 6;</code>
             * @return The bytes for method.
             */
            public com.zoho.protobuf.ByteString
            getMethodBytes() {
                Object ref = method_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    method_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string method = 6;</code>
             * @param value The method to set.
             * @return This builder for chaining.
             */
            public Builder setMethod(
                    java.lang.String value) {
                // Refuses null; an empty method is accepted and marks the field present.
                if (value == null) { throw new NullPointerException(); }
                method_ = value;
                bitField0_ |= 0x00000020;
                onChanged();
                return this;
            }
            /**
             * <code>required string method = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearMethod() {
                // Restores the empty default and clears bit 0x20.
                method_ = getDefaultInstance().getMethod();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
                return this;
            }
            /**
             * <code>required string method = 6;</code>
             * @param value The bytes for method to set.
             * @return This builder for chaining.
             */
            public Builder setMethodBytes(
                    com.zoho.protobuf.ByteString value) {
                // Stores bytes without validation; getMethod decodes them.
                if (value == null) { throw new NullPointerException(); }
                method_ = value;
                bitField0_ |= 0x00000020;
                onChanged();
                return this;
            }

            /**
             * The nested value lives in only one of factory_ and factoryBuilder_: once the field
             * builder exists, factory_ is null and reads and writes go through the builder.
             */
            private RedisMessageProto.JVMFactoryNotification factory_;
            /**
             * Created on demand by getFactoryFieldBuilder and dropped by clear or clearFactory.
             */
            private com.zoho.protobuf.SingleFieldBuilderV3<
                    RedisMessageProto.JVMFactoryNotification, RedisMessageProto.JVMFactoryNotification.Builder, RedisMessageProto.JVMFactoryNotificationOrBuilder> factoryBuilder_;
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             * @return Whether the factory field is set.
             */
            public boolean hasFactory() {
                // Bit 0x40 can be set by getFactoryBuilder alone, before any nested field is given
                // a value.
                return ((bitField0_ & 0x00000040) != 0);
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             * @return The factory.
             */
            public RedisMessageProto.JVMFactoryNotification getFactory() {
                // Reads the live field builder's message when one exists, else the stored value,
                // falling back to the empty default instance so it never returns null.
                if (factoryBuilder_ == null) {
                    return factory_ == null ? RedisMessageProto.JVMFactoryNotification.getDefaultInstance() : factory_;
                } else {
                    return factoryBuilder_.getMessage();
                }
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            public Builder setFactory(RedisMessageProto.JVMFactoryNotification value) {
                // With no field builder the null check happens here; otherwise the value is handed
                // to the field builder. Either way the nested message is replaced as a whole, not
                // merged.
                if (factoryBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    factory_ = value;
                } else {
                    factoryBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000040;
                onChanged();
                return this;
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            public Builder setFactory(
                    RedisMessageProto.JVMFactoryNotification.Builder builderForValue) {
                // Builds builderForValue now, so later edits to that builder do not reach this
                // field; that build throws if the nested builder lacks factoryname or key.
                if (factoryBuilder_ == null) {
                    factory_ = builderForValue.build();
                } else {
                    factoryBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000040;
                onChanged();
                return this;
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            public Builder mergeFactory(RedisMessageProto.JVMFactoryNotification value) {
                // Merges only when a factory is already present and is not the default instance;
                // otherwise the incoming value simply becomes the field. Example: an existing
                // factory with factoryname F and key K, merged with one holding only key K2, ends
                // with F and K2.
                if (factoryBuilder_ == null) {
                    if (((bitField0_ & 0x00000040) != 0) &&
                            factory_ != null &&
                            factory_ != RedisMessageProto.JVMFactoryNotification.getDefaultInstance()) {
                        getFactoryBuilder().mergeFrom(value);
                    } else {
                        factory_ = value;
                    }
                } else {
                    factoryBuilder_.mergeFrom(value);
                }
                // The bit is set here only when factory_ is non-null after the branches above; the
                // merge path through getFactoryBuilder has already set it there.
                if (factory_ != null) {
                    bitField0_ |= 0x00000040;
                    onChanged();
                }
                return this;
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            public Builder clearFactory() {
                // Clears the bit, drops any stored value and disposes the field builder so the
                // next access starts from nothing.
                bitField0_ = (bitField0_ & ~0x00000040);
                factory_ = null;
                if (factoryBuilder_ != null) {
                    factoryBuilder_.dispose();
                    factoryBuilder_ = null;
                }
                onChanged();
                return this;
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            public RedisMessageProto.JVMFactoryNotification.Builder getFactoryBuilder() {
                // Marks the field present before any edit, so asking for the builder turns an
                // absent factory into an empty one, which then fails isInitialized until
                // factoryname and key are set.
                bitField0_ |= 0x00000040;
                onChanged();
                return getFactoryFieldBuilder().getBuilder();
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            public RedisMessageProto.JVMFactoryNotificationOrBuilder getFactoryOrBuilder() {
                // Returns the live builder's view when one exists, so reading does not force a
                // build.
                if (factoryBuilder_ != null) {
                    return factoryBuilder_.getMessageOrBuilder();
                } else {
                    return factory_ == null ?
                            RedisMessageProto.JVMFactoryNotification.getDefaultInstance() : factory_;
                }
            }
            /**
             * <code>optional .resource.redis.JVMFactoryNotification factory = 7;</code>
             */
            private com.zoho.protobuf.SingleFieldBuilderV3<
                    RedisMessageProto.JVMFactoryNotification, RedisMessageProto.JVMFactoryNotification.Builder, RedisMessageProto.JVMFactoryNotificationOrBuilder>
            getFactoryFieldBuilder() {
                // Created on first use, seeded with the current value, given this Builder as
                // parent and told through isClean whether changes must be reported. factory_ is
                // nulled right after so the value is never held in two places.
                if (factoryBuilder_ == null) {
                    factoryBuilder_ = new com.zoho.protobuf.SingleFieldBuilderV3<
                            RedisMessageProto.JVMFactoryNotification, RedisMessageProto.JVMFactoryNotification.Builder, RedisMessageProto.JVMFactoryNotificationOrBuilder>(
                            getFactory(),
                            getParentForChildren(),
                            isClean());
                    factory_ = null;
                }
                return factoryBuilder_;
            }
            /**
             * Overridden only to return this Builder type; made final so subclasses cannot change
             * it.
             */
            @Override
            public final Builder setUnknownFields(
                    final com.zoho.protobuf.UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final com.zoho.protobuf.UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Shared empty message, created once when the class initialises; getters of an absent
         * factory return the default of that type, and mergeFrom and toBuilder compare against
         * this one by identity.
         */
        private static final RedisMessageProto.IAMNotification DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new RedisMessageProto.IAMNotification();
        }

        /**
         * Always the same object, so == comparisons against it are reliable.
         */
        public static RedisMessageProto.IAMNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The field is marked deprecated; parser() and getParserForType return the same instance.
         */
        @Deprecated public static final com.zoho.protobuf.Parser<IAMNotification>
                PARSER = new com.zoho.protobuf.AbstractParser<IAMNotification>() {
            @Override
            public IAMNotification parsePartialFrom(
                    com.zoho.protobuf.CodedInputStream input,
                    com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.zoho.protobuf.InvalidProtocolBufferException {
                // Builds with buildPartial, so missing required fields do not fail here; the
                // parseFrom calls on the parser check them afterwards.
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (com.zoho.protobuf.InvalidProtocolBufferException e) {
                    // The fields read before the failure are attached as an unfinished message, so
                    // a caller can still inspect partial data.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (com.zoho.protobuf.UninitializedMessageException e) {
                    // A missing-field error raised while reading is turned into
                    // InvalidProtocolBufferException, again carrying the partial message.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (java.io.IOException e) {
                    // Any other I/O failure is wrapped the same way, so this method only ever
                    // throws InvalidProtocolBufferException.
                    throw new com.zoho.protobuf.InvalidProtocolBufferException(e)
                            .setUnfinishedMessage(builder.buildPartial());
                }
                // Returned unchecked; required fields may still be missing at this point.
                return builder.buildPartial();
            }
        };

        /**
         * Same parser object as PARSER, for callers that need a Parser to pass around.
         */
        public static com.zoho.protobuf.Parser<IAMNotification> parser() {
            return PARSER;
        }

        @Override
        public com.zoho.protobuf.Parser<IAMNotification> getParserForType() {
            return PARSER;
        }

        @Override
        public RedisMessageProto.IAMNotification getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Read-only view shared by JVMFactoryNotification and its Builder, with presence, String and
     * raw-bytes access for each of the two fields.
     */
    public interface JVMFactoryNotificationOrBuilder extends
            com.zoho.protobuf.MessageOrBuilder {

        /**
         * <code>required string factoryname = 1;</code>
         * @return Whether the factoryname field is set.
         */
        boolean hasFactoryname();
        /**
         * <code>required string factoryname = 1;</code>
         * @return The factoryname.
         */
        java.lang.String getFactoryname();
        /**
         * <code>required string factoryname = 1;</code>
         * @return The bytes for factoryname.
         */
        com.zoho.protobuf.ByteString
        getFactorynameBytes();

        /**
         * <code>required string key = 2;</code>
         * @return Whether the key field is set.
         */
        boolean hasKey();
        /**
         * <code>required string key = 2;</code>
         * @return The key.
         */
        java.lang.String getKey();
        /**
         * <code>required string key = 2;</code>
         * @return The bytes for key.
         */
        com.zoho.protobuf.ByteString
        getKeyBytes();
    }
    /**
     * Protobuf type {@code resource.redis.JVMFactoryNotification}
     */
    public static final class JVMFactoryNotification extends
            com.zoho.protobuf.GeneratedMessageV3 implements
            JVMFactoryNotificationOrBuilder {
        private static final long serialVersionUID = 0L;
        // Use JVMFactoryNotification.newBuilder() to construct.
        private JVMFactoryNotification(com.zoho.protobuf.GeneratedMessageV3.Builder<?> builder) {
            // Called only from buildPartial; buildPartial0 fills in fields and bits afterwards.
            super(builder);
        }
        /**
         * Used for DEFAULT_INSTANCE and newInstance: both strings empty and no presence bit set.
         */
        private JVMFactoryNotification() {
            factoryname_ = "";
            key_ = "";
        }

        /**
         * Returns a new empty message; the parameter is never read.
         */
        @SuppressWarnings({"unused"})
        protected Object newInstance(
                UnusedPrivateParameter unused) {
            return new JVMFactoryNotification();
        }

        public static final com.zoho.protobuf.Descriptors.Descriptor
        getDescriptor() {
            // The descriptor assigned in the outer static block at message-type index 1.
            return RedisMessageProto.internal_static_resource_redis_JVMFactoryNotification_descriptor;
        }

        /**
         * Binds the accessor names Factoryname and Key to this class and its Builder on first use.
         */
        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return RedisMessageProto.internal_static_resource_redis_JVMFactoryNotification_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            RedisMessageProto.JVMFactoryNotification.class, RedisMessageProto.JVMFactoryNotification.Builder.class);
        }

        /**
         * Presence bits: 0x01 factoryname, 0x02 key; written in this class only by buildPartial0.
         */
        private int bitField0_;
        /**
         * Field 1 as a length-delimited string arrives as tag 1 << 3 | 2 = 10, and field 2 as 2 <<
         * 3 | 2 = 18.
         */
        public static final int FACTORYNAME_FIELD_NUMBER = 1;
        /**
         * Holds a String or a ByteString; volatile so a conversion cached by one thread is seen by
         * others.
         */
        @SuppressWarnings("serial")
        private volatile Object factoryname_ = "";
        /**
         * <code>required string factoryname = 1;</code>
         * @return Whether the factoryname field is set.
         */
        @Override
        public boolean hasFactoryname() {
            // True once the field was set or parsed, even to an empty string.
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>required string factoryname = 1;</code>
         * @return The factoryname.
         */
        @Override
        public java.lang.String getFactoryname() {
            // Parsed bytes are decoded on first read and cached as a String only when they are
            // valid UTF-8.
            Object ref = factoryname_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    factoryname_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string factoryname = 1;</code>
         * @return The bytes for factoryname.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getFactorynameBytes() {
            // Encodes a String value to UTF-8 once and keeps the bytes.
            Object ref = factoryname_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                factoryname_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        public static final int KEY_FIELD_NUMBER = 2;
        /**
         * Second two-form string slot, bit 0x02.
         */
        @SuppressWarnings("serial")
        private volatile Object key_ = "";
        /**
         * <code>required string key = 2;</code>
         * @return Whether the key field is set.
         */
        @Override
        public boolean hasKey() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <code>required string key = 2;</code>
         * @return The key.
         */
        @Override
        public java.lang.String getKey() {
            // Same lazy decode as getFactoryname.
            Object ref = key_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.zoho.protobuf.ByteString bs =
                        (com.zoho.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    key_ = s;
                }
                return s;
            }
        }
        /**
         * <code>required string key = 2;</code>
         * @return The bytes for key.
         */
        @Override
        public com.zoho.protobuf.ByteString
        getKeyBytes() {
            // Caches the encoded bytes of a String key for later calls.
            Object ref = key_;
            if (ref instanceof java.lang.String) {
                com.zoho.protobuf.ByteString b = 
                        com.zoho.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                key_ = b;
                return b;
            } else {
                return (com.zoho.protobuf.ByteString) ref;
            }
        }

        /**
         * -1 not yet checked, 0 a required field missing, 1 both present; safe to cache as a built
         * message does not change.
         */
        private byte memoizedIsInitialized = -1;
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // Both fields are required; the first missing one ends the check with the cached
            // answer 0.
            if (!hasFactoryname()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasKey()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes present fields in number order, then unknown fields. Example: factoryname "f" and
         * key "k" come out as 10, 1, 'f', 18, 1, 'k', six bytes in all.
         */
        @Override
        public void writeTo(com.zoho.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) != 0)) {
                GeneratedMessageV3.writeString(output, 1, factoryname_);
            }
            if (((bitField0_ & 0x00000002) != 0)) {
                GeneratedMessageV3.writeString(output, 2, key_);
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached in memoizedSize, -1 until computed. For the example under writeTo this gives 3 +
         * 3 = 6, and nesting that factory as field 7 of an IAMNotification adds a tag byte 58 and
         * a length byte, 8 bytes in all.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) != 0)) {
                size += GeneratedMessageV3.computeStringSize(1, factoryname_);
            }
            if (((bitField0_ & 0x00000002) != 0)) {
                size += GeneratedMessageV3.computeStringSize(2, key_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Equal when both fields have the same presence and values and the unknown fields match;
         * other types go to the base class's equals.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RedisMessageProto.JVMFactoryNotification)) {
                return super.equals(obj);
            }
            RedisMessageProto.JVMFactoryNotification other = (RedisMessageProto.JVMFactoryNotification) obj;

            // Presence is compared first, so a key set to "" differs from a key never set.
            if (hasFactoryname() != other.hasFactoryname()) return false;
            if (hasFactoryname()) {
                if (!getFactoryname()
                        .equals(other.getFactoryname())) return false;
            }
            if (hasKey() != other.hasKey()) return false;
            if (hasKey()) {
                if (!getKey()
                        .equals(other.getKey())) return false;
            }
            if (!getUnknownFields().equals(other.getUnknownFields())) return false;
            return true;
        }

        /**
         * Mixes the descriptor, each present field's number and value, then unknown fields; cached
         * in memoizedHashCode, where 0 means not yet computed.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasFactoryname()) {
                hash = (37 * hash) + FACTORYNAME_FIELD_NUMBER;
                hash = (53 * hash) + getFactoryname().hashCode();
            }
            if (hasKey()) {
                hash = (37 * hash) + KEY_FIELD_NUMBER;
                hash = (53 * hash) + getKey().hashCode();
            }
            hash = (29 * hash) + getUnknownFields().hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Byte-oriented overloads go to PARSER, whose parseFrom fails with
         * InvalidProtocolBufferException on malformed bytes or a missing factoryname or key.
         */
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                java.nio.ByteBuffer data)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                java.nio.ByteBuffer data,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                com.zoho.protobuf.ByteString data)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                com.zoho.protobuf.ByteString data,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(byte[] data)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                byte[] data,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.zoho.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * Stream read failures surface as IOException through parseWithIOException.
         */
        public static RedisMessageProto.JVMFactoryNotification parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                java.io.InputStream input,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix, then that many bytes; returns null when the stream is
         * already at its end.
         */
        public static RedisMessageProto.JVMFactoryNotification parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }
        public static RedisMessageProto.JVMFactoryNotification parseDelimitedFrom(
                java.io.InputStream input,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                com.zoho.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static RedisMessageProto.JVMFactoryNotification parseFrom(
                com.zoho.protobuf.CodedInputStream input,
                com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.zoho.protobuf.GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * Each call returns a new empty Builder, taken from the default instance's toBuilder.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(RedisMessageProto.JVMFactoryNotification prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * The default instance short-cuts to an empty Builder; any other message is merged into a
         * new one.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        /**
         * Builder tied to a parent; this is how IAMNotification's field builder obtains a child
         * Builder for factory.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code resource.redis.JVMFactoryNotification}
         */
        public static final class Builder extends
                com.zoho.protobuf.GeneratedMessageV3.Builder<Builder> implements
                RedisMessageProto.JVMFactoryNotificationOrBuilder {
            /**
             * Same static descriptor as the message class.
             */
            public static final com.zoho.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return RedisMessageProto.internal_static_resource_redis_JVMFactoryNotification_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return RedisMessageProto.internal_static_resource_redis_JVMFactoryNotification_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                RedisMessageProto.JVMFactoryNotification.class, RedisMessageProto.JVMFactoryNotification.Builder.class);
            }

            // Construct using com.zoho.resource.RedisMessageProto.JVMFactoryNotification.newBuilder()
            private Builder() {

            }

            /**
             * Unlike IAMNotification's Builder there is no nested field builder to force, so both
             * constructors do nothing beyond what the base class does.
             */
            private Builder(
                    BuilderParent parent) {
                super(parent);

            }
            /**
             * Clears both bits and empties both strings; there is no nested state to dispose.
             */
            @Override
            public Builder clear() {
                super.clear();
                bitField0_ = 0;
                factoryname_ = "";
                key_ = "";
                return this;
            }

            @Override
            public com.zoho.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return RedisMessageProto.internal_static_resource_redis_JVMFactoryNotification_descriptor;
            }

            @Override
            public RedisMessageProto.JVMFactoryNotification getDefaultInstanceForType() {
                return RedisMessageProto.JVMFactoryNotification.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException unless both factoryname and key are present.
             */
            @Override
            public RedisMessageProto.JVMFactoryNotification build() {
                RedisMessageProto.JVMFactoryNotification result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Skips the field copy when no bit is set, leaving the empty defaults.
             */
            @Override
            public RedisMessageProto.JVMFactoryNotification buildPartial() {
                RedisMessageProto.JVMFactoryNotification result = new RedisMessageProto.JVMFactoryNotification(this);
                if (bitField0_ != 0) { buildPartial0(result); }
                onBuilt();
                return result;
            }

            /**
             * Copies each present field with its bit and ORs the collected bits into the result.
             */
            private void buildPartial0(RedisMessageProto.JVMFactoryNotification result) {
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) != 0)) {
                    result.factoryname_ = factoryname_;
                    to_bitField0_ |= 0x00000001;
                }
                if (((from_bitField0_ & 0x00000002) != 0)) {
                    result.key_ = key_;
                    to_bitField0_ |= 0x00000002;
                }
                result.bitField0_ |= to_bitField0_;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }
            /**
             * These overrides only narrow return types to this Builder; the work is the base
             * class's.
             */
            @Override
            public Builder setField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }
            @Override
            public Builder clearField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }
            @Override
            public Builder clearOneof(
                    com.zoho.protobuf.Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }
            @Override
            public Builder setRepeatedField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }
            @Override
            public Builder addRepeatedField(
                    com.zoho.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }
            /**
             * Typed merge for a JVMFactoryNotification, descriptor-driven merge for any other
             * Message.
             */
            @Override
            public Builder mergeFrom(com.zoho.protobuf.Message other) {
                if (other instanceof RedisMessageProto.JVMFactoryNotification) {
                    return mergeFrom((RedisMessageProto.JVMFactoryNotification)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merging the default instance is a no-op; a present field of other overwrites this
             * one's value, and unknown fields are appended.
             */
            public Builder mergeFrom(RedisMessageProto.JVMFactoryNotification other) {
                if (other == RedisMessageProto.JVMFactoryNotification.getDefaultInstance()) return this;
                if (other.hasFactoryname()) {
                    factoryname_ = other.factoryname_;
                    bitField0_ |= 0x00000001;
                    onChanged();
                }
                if (other.hasKey()) {
                    key_ = other.key_;
                    bitField0_ |= 0x00000002;
                    onChanged();
                }
                this.mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            /**
             * Checked afresh on each call since the Builder's fields can still change.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasFactoryname()) {
                    return false;
                }
                if (!hasKey()) {
                    return false;
                }
                return true;
            }

            /**
             * Reads tags until 0 at end of input or an end-group tag: 10 carries factoryname and
             * 18 carries key, both stored as raw bytes. A field seen twice keeps its last value.
             */
            @Override
            public Builder mergeFrom(
                    com.zoho.protobuf.CodedInputStream input,
                    com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Bytes are stored unvalidated; getFactoryname decodes them later.
                            case 10: {
                                factoryname_ = input.readBytes();
                                bitField0_ |= 0x00000001;
                                break;
                            } // case 10
                            case 18: {
                                key_ = input.readBytes();
                                bitField0_ |= 0x00000002;
                                break;
                            } // case 18
                            // Any other tag, including field 1 or 2 with an unexpected wire type,
                            // is kept as an unknown field; an end-group tag stops the loop.
                            default: {
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true; // was an endgroup tag
                                }
                                break;
                            } // default:
                        } // switch (tag)
                    } // while (!done)
                } catch (com.zoho.protobuf.InvalidProtocolBufferException e) {
                    // Rethrows the wrapped IOException when the protocol exception only carries
                    // one.
                    throw e.unwrapIOException();
                } finally {
                    // Reports the change even when parsing failed part way.
                    onChanged();
                } // finally
                return this;
            }
            /**
             * Same bit layout as the message class, 0x01 factoryname and 0x02 key.
             */
            private int bitField0_;

            /**
             * Builder's slot for factoryname, empty with bit clear until set.
             */
            private Object factoryname_ = "";
            /**
             * <code>required string factoryname = 1;</code>
             * @return Whether the factoryname field is set.
             */
            public boolean hasFactoryname() {
                return ((bitField0_ & 0x00000001) != 0);
            }
            /**
             * <code>required string factoryname = 1;</code>
             * @return The factoryname.
             */
            public java.lang.String getFactoryname() {
                // Lazy decode with caching only for valid UTF-8.
                Object ref = factoryname_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        factoryname_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string factoryname = 1;</code>
             * @return The bytes for factoryname.
             */
            public com.zoho.protobuf.ByteString
            getFactorynameBytes() {
                // Swaps a String value for its UTF-8 bytes on first byte access.
                Object ref = factoryname_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    factoryname_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string factoryname = 1;</code>
             * @param value The factoryname to set.
             * @return This builder for chaining.
             */
            public Builder setFactoryname(
                    java.lang.String value) {
                // Refuses null; an empty name is accepted and counts as present.
                if (value == null) { throw new NullPointerException(); }
                factoryname_ = value;
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }
            /**
             * <code>required string factoryname = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearFactoryname() {
                // Restores the empty default and clears bit 0x01, so build fails until a name is
                // set again.
                factoryname_ = getDefaultInstance().getFactoryname();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
                return this;
            }
            /**
             * <code>required string factoryname = 1;</code>
             * @param value The bytes for factoryname to set.
             * @return This builder for chaining.
             */
            public Builder setFactorynameBytes(
                    com.zoho.protobuf.ByteString value) {
                // Stores the bytes unvalidated.
                if (value == null) { throw new NullPointerException(); }
                factoryname_ = value;
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * Builder's slot for key, bit 0x02.
             */
            private Object key_ = "";
            /**
             * <code>required string key = 2;</code>
             * @return Whether the key field is set.
             */
            public boolean hasKey() {
                return ((bitField0_ & 0x00000002) != 0);
            }
            /**
             * <code>required string key = 2;</code>
             * @return The key.
             */
            public java.lang.String getKey() {
                // Lazy decode as in getFactoryname.
                Object ref = key_;
                if (!(ref instanceof java.lang.String)) {
                    com.zoho.protobuf.ByteString bs =
                            (com.zoho.protobuf.ByteString) ref;
                    java.lang.String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        key_ = s;
                    }
                    return s;
                } else {
                    return (java.lang.String) ref;
                }
            }
            /**
             * <code>required string key = 2;</code>
             * @return The bytes for key.
             */
            public com.zoho.protobuf.ByteString
            getKeyBytes() {
                // Encodes once and keeps the bytes.
                Object ref = key_;
                if (ref instanceof String) {
                    com.zoho.protobuf.ByteString b = 
                            com.zoho.protobuf.ByteString.copyFromUtf8(
                                    (java.lang.String) ref);
                    key_ = b;
                    return b;
                } else {
                    return (com.zoho.protobuf.ByteString) ref;
                }
            }
            /**
             * <code>required string key = 2;</code>
             * @param value The key to set.
             * @return This builder for chaining.
             */
            public Builder setKey(
                    java.lang.String value) {
                // Null throws; any other value, the empty string included, marks key present.
                if (value == null) { throw new NullPointerException(); }
                key_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }
            /**
             * <code>required string key = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearKey() {
                // Clears bit 0x02, making build fail on the required key.
                key_ = getDefaultInstance().getKey();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
                return this;
            }
            /**
             * <code>required string key = 2;</code>
             * @param value The bytes for key to set.
             * @return This builder for chaining.
             */
            public Builder setKeyBytes(
                    com.zoho.protobuf.ByteString value) {
                // Bytes kept as given, decoded only by getKey.
                if (value == null) { throw new NullPointerException(); }
                key_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }
            /**
             * Overridden only to fix the return type; final so it cannot be changed further down.
             */
            @Override
            public final Builder setUnknownFields(
                    final com.zoho.protobuf.UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final com.zoho.protobuf.UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Shared empty message created once; IAMNotification returns it for an absent factory, and
         * mergeFrom and toBuilder compare against it by identity.
         */
        private static final RedisMessageProto.JVMFactoryNotification DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new RedisMessageProto.JVMFactoryNotification();
        }

        public static RedisMessageProto.JVMFactoryNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Marked deprecated as a field; parser() and getParserForType return the same instance.
         */
        @Deprecated public static final com.zoho.protobuf.Parser<JVMFactoryNotification>
                PARSER = new com.zoho.protobuf.AbstractParser<JVMFactoryNotification>() {
            @Override
            public JVMFactoryNotification parsePartialFrom(
                    com.zoho.protobuf.CodedInputStream input,
                    com.zoho.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.zoho.protobuf.InvalidProtocolBufferException {
                // Uses buildPartial so missing fields do not fail here; on error the partial
                // message is attached to the thrown exception as with IAMNotification.
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (com.zoho.protobuf.InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (com.zoho.protobuf.UninitializedMessageException e) {
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (java.io.IOException e) {
                    throw new com.zoho.protobuf.InvalidProtocolBufferException(e)
                            .setUnfinishedMessage(builder.buildPartial());
                }
                // Returned without a required-field check; parseFrom performs that check.
                return builder.buildPartial();
            }
        };

        /**
         * Same object as PARSER.
         */
        public static com.zoho.protobuf.Parser<JVMFactoryNotification> parser() {
            return PARSER;
        }

        /**
         * Lets code holding only a message instance reach the parser for its type.
         */
        @Override
        public com.zoho.protobuf.Parser<JVMFactoryNotification> getParserForType() {
            return PARSER;
        }

        @Override
        public RedisMessageProto.JVMFactoryNotification getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Assigned once in the static block below and read by the nested classes' getDescriptor and
     * internalGetFieldAccessorTable.
     */
    private static final com.zoho.protobuf.Descriptors.Descriptor
            internal_static_resource_redis_IAMNotification_descriptor;
    private static final
    com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_resource_redis_IAMNotification_fieldAccessorTable;
    private static final com.zoho.protobuf.Descriptors.Descriptor
            internal_static_resource_redis_JVMFactoryNotification_descriptor;
    private static final
    com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_resource_redis_JVMFactoryNotification_fieldAccessorTable;

    /**
     * Returns the file-level descriptor built in the static block below.
     */
    public static com.zoho.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    /**
     * Assigned only in the static block below; every other descriptor here is derived from it.
     */
    private static  com.zoho.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized description of both message types, given as string pieces joined at load
        // time; it is handed to the descriptor builder below and not read by this code.
        String[] descriptorData = {
                "\n\016redismsg.proto\022\016resource.redis\"\266\001\n\017IAM" +
                        "Notification\022\016\n\006source\030\001 \002(\t\022\023\n\013destinat" +
                        "ion\030\002 \002(\t\022\017\n\007message\030\003 \002(\t\022\017\n\007handler\030\004 " +
                        "\002(\t\022\023\n\013createdtime\030\005 \002(\003\022\016\n\006method\030\006 \002(\t" +
                        "\0227\n\007factory\030\007 \001(\0132&.resource.redis.JVMFa" +
                        "ctoryNotification\":\n\026JVMFactoryNotificat" +
                        "ion\022\023\n\013factoryname\030\001 \002(\t\022\013\n\003key\030\002 \002(\tB&\n" +
                        "\021com.zoho.resourceB\021RedisMessageProto"
        };
        // Builds the file descriptor from that data with an empty dependency array, so no other
        // descriptor file is referenced.
        descriptor = com.zoho.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new com.zoho.protobuf.Descriptors.FileDescriptor[] {
                });
        // Message types are taken by position: index 0 must be IAMNotification and index 1
        // JVMFactoryNotification, in the order the data declares them, or each class would be
        // bound to the other's fields.
        internal_static_resource_redis_IAMNotification_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Accessor names follow field order 1 to 7; each is matched to the has, get and set
        // methods of the classes bound in ensureFieldAccessorsInitialized, so renaming such a
        // method without its entry here breaks reflective access.
        internal_static_resource_redis_IAMNotification_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_resource_redis_IAMNotification_descriptor,
                new String[] { "Source", "Destination", "Message", "Handler", "Createdtime", "Method", "Factory", });
        // Second message type, read at index 1, backs JVMFactoryNotification's descriptor.
        internal_static_resource_redis_JVMFactoryNotification_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Factoryname and Key map to fields 1 and 2 in that order.
        internal_static_resource_redis_JVMFactoryNotification_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_resource_redis_JVMFactoryNotification_descriptor,
                new String[] { "Factoryname", "Key", });
    }

}
