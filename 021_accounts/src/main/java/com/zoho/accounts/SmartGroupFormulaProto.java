/*
 * Defines three protocol-buffer message types, each with a Builder, a read-only OrBuilder
 * interface and nested enums. The component type holds a required selector from
 * PBSmartGroupFormulaIAMFields, a list of string operands and a required comparator. The formula
 * type holds a list of components, a list of nested formulas of its own type and an optional
 * operator, so formulas form a tree. The role mapper pairs an optional formula with an optional
 * member role, optional name and id strings, and a required change type. The static block must
 * build the file descriptor before any getDescriptor or accessor table below is used. Messages are
 * made by filling a Builder and calling build or buildPartial, or by passing bytes to a parseFrom
 * overload, which goes through PARSER into Builder.mergeFrom and then buildPartial.
 */
package com.zoho.accounts;

import com.zoho.protobuf.AbstractMessageLite;
import com.zoho.protobuf.AbstractParser;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.CodedInputStream;
import com.zoho.protobuf.CodedOutputStream;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.ExtensionRegistry;
import com.zoho.protobuf.ExtensionRegistryLite;
import com.zoho.protobuf.GeneratedMessageV3;
import com.zoho.protobuf.Internal;
import com.zoho.protobuf.InvalidProtocolBufferException;
import com.zoho.protobuf.LazyStringArrayList;
import com.zoho.protobuf.LazyStringList;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.MessageOrBuilder;
import com.zoho.protobuf.Parser;
import com.zoho.protobuf.ProtocolMessageEnum;
import com.zoho.protobuf.ProtocolStringList;
import com.zoho.protobuf.RepeatedFieldBuilderV3;
import com.zoho.protobuf.SingleFieldBuilderV3;
import com.zoho.protobuf.UninitializedMessageException;
import com.zoho.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as a namespace: the private constructor prevents instances, and the class carries the
 * schema descriptors, the three message types with their builders, and the static accessors for
 * the file descriptor.
 */
public final class SmartGroupFormulaProto {
  /**
   * Per-message descriptors and reflection accessor tables. All six are assigned once, in the
   * static block below, and are read by each nested type's getDescriptor and
   * internalGetFieldAccessorTable.
   */
  private static final Descriptors.Descriptor
    internal_static_resource_SmartGroupFormulaComponent_descriptor;
  private static final
    com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_resource_SmartGroupFormulaComponent_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_resource_SmartGroupFormula_descriptor;
  private static final
    com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_resource_SmartGroupFormula_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_resource_SmartGroupFormulaRoleMapper_descriptor;
  private static final
    com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_resource_SmartGroupFormulaRoleMapper_fieldAccessorTable;
  /**
   * File-level descriptor built from descriptorData. The getDescriptor method at the end of the
   * class returns it, and the static block indexes its message types by position.
   */
  private static Descriptors.FileDescriptor descriptor;
  static {
    // Serialized schema for the whole file, split into string pieces that are joined by
    // concatenation. Field numbers, enum numbers and message order are read from it at runtime, so
    // it has to stay in step with the Java types below.
    String[] descriptorData = {
      "\n\027smartgroupformula.proto\022\010resource\"\340\004\n" + 
      "\032SmartGroupFormulaComponent\022U\n" + 
      "\nsmartField\030\001 \002(\0162A." + 
      "resource.SmartGroupFormulaComponent.PBSm" + 
      "artGroupFormulaIAMFields\022\027\n" + 
      "\017smartFieldValue\030\002 \003(\t\022^\n" + 
      "\021formulaComparator\030\003 \002(\0162C.reso" + 
      "urce.SmartGroupFormulaComponent.PBSmartG" + 
      "roupFormulaComparators\"\214\002\n" + 
      "\036PBSmartGroupFormulaComparators\022\n\n" + 
      "\006EQUALS\020\000\022\016\n\n" + 
      "NOT_EQUALS\020\001\022\017\n" + 
      "\013STARTS_WITH\020\002\022\r\n" + 
      "\tENDS_WITH\020\003\022\014\n" + 
      "\010CONTAINS\020\004\022\020\n" + 
      "\014NOT_CONTAINS\020\005\022\020\n" + 
      "\014GREATER_THAN\020\006\022\r\n" + 
      "\tLESS_THAN\020\007\022\022\n" + 
      "\016GREATER_EQUALS\020\010\022\017\n" + 
      "\013LESS_EQUALS\020\t\022\n\n" + 
      "\006NOT_IN\020\n" + 
      "\022\006\n" + 
      "\002IN\020\013\022\010\n" + 
      "\004LIKE\020\014\022\014\n" + 
      "\010NOT_LIKE\020\r\022\013\n" + 
      "\007BETWEEN\020\016\022\017\n" + 
      "\013NOT_BETWEEN\020\017\"c\n" + 
      "\034PBSmartGroupFormulaIAMFields\022\020\n" + 
      "\fCOUNTRY_CODE\020\000\022\021\n\r" + 
      "LANGUAGE_CODE\020\001\022\014\n" + 
      "\010TIMEZONE\020\002\022\020\n" + 
      "\014CREATED_TIME\020\003\"\266\002\n" + 
      "\021SmartGroupFormula\022C\n" + 
      "\025smartFormulaComponent\030\001 \003(\0132$.resour" + 
      "ce.SmartGroupFormulaComponent\0224\n" + 
      "\017subSmartFormula\030\002 \003(\0132\033.resource.SmartGro" + 
      "upFormula\022W\n" + 
      "\024smartFormulaOperator\030\003 \001(\0162" + 
      "9.resource.SmartGro" + 
      "upFormula.PBSmartGroupFormulaOperations" + 
      "\"M\n" + 
      "\035PBSmartGroupFormulaOperations\022\033\n" + 
      "\027IAM_VALIDATION_OPERATOR\020\000\022\007\n" + 
      "\003AND\020\001\022\006\n" + 
      "\002OR\020\002\"\331\003\n" + 
      "\033SmartGroupFormulaRoleMapper\0221\n" + 
      "\014smartFormula\030\001 \001(\0132\033.resource.SmartGrou" + 
      "pFormula\022S\n" + 
      "\nmemberRole\030\002 \001(\0162?.resour" + 
      "ce.SmartGroupFormulaRoleMapper.PBUnified" + 
      "GroupMemberRoles\022\030\n" + 
      "\020smartFormulaName\030\003 \001(\t\022c\n" + 
      "\026smartFormulaChangeType\030\004 \002(\0162C.r" + 
      "esource.SmartGroupFormulaRoleMapper.PBSm" + 
      "artGroupFormulaChangeType\022\026\n" + 
      "\016smartFormulaId\030\005 \001(\t\"M\n" + 
      "\031PBUnifiedGroupMemberRoles\022\n\n" + 
      "\006VIEWER\020\000\022\n\n" + 
      "\006MEMBER\020\001\022\r\n" + 
      "\tMODERATOR\020\002\022\t\n" + 
      "\005ADMIN\020\003\"L\n" + 
      "\035PBSmartGroupFormulaChangeType\022\010\n" + 
      "\004POST\020\001\022\007\n" + 
      "\003PUT\020\002\022\n\n" + 
      "\006DELETE\020\003\022\014\n" + 
      "\010NOCHANGE\020\004B+\n" + 
      "\021com.zoho.accountsB\026SmartGroupFormulaProto"
    };
    // The empty dependency array means this schema imports no other schema files. The build fails
    // at class-initialization time if the serialized bytes are not a valid descriptor.
    descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // Message types are fetched by position in the schema: index 0 is the component, 1 the formula
    // and 2 the role mapper. If the schema's message order changes, these indexes must change with
    // it, or each Java class is bound to the wrong descriptor.
    internal_static_resource_SmartGroupFormulaComponent_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Accessor names are the camel-cased stems of this class's getters, listed in field order.
    // Reflection resolves getSmartField, getSmartFieldValueList and the rest from these strings on
    // first use, so each string must match a method name exactly.
    internal_static_resource_SmartGroupFormulaComponent_fieldAccessorTable = new
      com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_resource_SmartGroupFormulaComponent_descriptor,
        new String[] { "SmartField", "SmartFieldValue", "FormulaComparator", });
    // Index 1 is the formula message; its three accessor stems follow in field-number order.
    internal_static_resource_SmartGroupFormula_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_resource_SmartGroupFormula_fieldAccessorTable = new
      com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_resource_SmartGroupFormula_descriptor,
        new String[] { "SmartFormulaComponent", "SubSmartFormula", "SmartFormulaOperator", });
    // Index 2 is the role mapper; its five stems cover fields 1 to 5 in order.
    internal_static_resource_SmartGroupFormulaRoleMapper_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_resource_SmartGroupFormulaRoleMapper_fieldAccessorTable = new
      com.zoho.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_resource_SmartGroupFormulaRoleMapper_descriptor,
        new String[] { "SmartFormula", "MemberRole", "SmartFormulaName", "SmartFormulaChangeType", "SmartFormulaId", });
  }
  /**
   * Private constructor: the class exists only to hold static members and nested types.
   */
  private SmartGroupFormulaProto() {}
  /**
   * The schema declares no extensions, so there is nothing to add to the registry.
   */
  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }
  /**
   * Narrows the full registry to the lite overload, which registers nothing.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite) registry);
  }
  /**
   * Read view shared by SmartGroupFormula and its Builder, so code that only reads a formula can
   * accept either one. The OrBuilder getters let a caller walk nested components and sub-formulas
   * without making the Builder build them.
   */
  public interface SmartGroupFormulaOrBuilder extends
      // @@protoc_insertion_point(interface_extends:resource.SmartGroupFormula)
      MessageOrBuilder {

    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    List<SmartGroupFormulaComponent> 
        getSmartFormulaComponentList();
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    SmartGroupFormulaComponent getSmartFormulaComponent(int index);
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    int getSmartFormulaComponentCount();
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    List<? extends SmartGroupFormulaComponentOrBuilder> 
        getSmartFormulaComponentOrBuilderList();
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    SmartGroupFormulaComponentOrBuilder getSmartFormulaComponentOrBuilder(
        int index);

    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    List<SmartGroupFormula> 
        getSubSmartFormulaList();
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    SmartGroupFormula getSubSmartFormula(int index);
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    int getSubSmartFormulaCount();
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    List<? extends SmartGroupFormulaOrBuilder> 
        getSubSmartFormulaOrBuilderList();
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    SmartGroupFormulaOrBuilder getSubSmartFormulaOrBuilder(
        int index);

    /**
     * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
     */
    boolean hasSmartFormulaOperator();
    /**
     * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
     */
    SmartGroupFormula.PBSmartGroupFormulaOperations getSmartFormulaOperator();
  }
  /**
   * Protobuf type {@code resource.SmartGroupFormula}
   */
  public  static final class SmartGroupFormula extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:resource.SmartGroupFormula)
      SmartGroupFormulaOrBuilder {
  /**
   * Built formula node. It holds a list of components, a list of child formulas of the same type
   * and an optional operator; isInitialized walks the whole resulting tree.
   */
  private static final long serialVersionUID = 0L;
    // Use SmartGroupFormula.newBuilder() to construct.
    private SmartGroupFormula(GeneratedMessageV3.Builder<?> builder) {
      // Called only from Builder.buildPartial, which assigns every field right after this
      // constructor returns.
      super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and newInstance: both lists start empty and the operator holds raw
     * value 0 with its presence bit clear.
     */
    private SmartGroupFormula() {
      smartFormulaComponent_ = Collections.emptyList();
      subSmartFormula_ = Collections.emptyList();
      smartFormulaOperator_ = 0;
    }

    @Override
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      // Reflective creation path of the runtime. It returns a fresh empty message, not the shared
      // default instance.
      return new SmartGroupFormula();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      // Unknown fields gathered while parsing, including enum numbers that the enums here do not
      // define. writeTo emits them again, so a parse and write round trip keeps them.
      return this.unknownFields;
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Returns the same descriptor object that the static block fetched at index 1 of the file.
      return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormula_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the accessor-name strings to this class and to
      // Builder on first use; later calls reuse the bound table.
      return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormula_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SmartGroupFormula.class, Builder.class);
    }

    /**
     * Protobuf enum {@code resource.SmartGroupFormula.PBSmartGroupFormulaOperations}
     */
    public enum PBSmartGroupFormulaOperations
        implements ProtocolMessageEnum {
      /**
       * <code>IAM_VALIDATION_OPERATOR = 0;</code>
       */
      IAM_VALIDATION_OPERATOR(0),
      /**
       * <code>AND = 1;</code>
       */
      AND(1),
      /**
       * <code>OR = 2;</code>
       */
      OR(2),
      /**
       * The operator numbers 0, 1 and 2 appear in the constants, the VALUE fields and forNumber.
       * Adding a constant means updating all three and the schema, because getValueDescriptor
       * indexes the schema's values by ordinal.
       */
      ;

      /**
       * <code>IAM_VALIDATION_OPERATOR = 0;</code>
       */
      public static final int IAM_VALIDATION_OPERATOR_VALUE = 0;
      /**
       * <code>AND = 1;</code>
       */
      public static final int AND_VALUE = 1;
      /**
       * <code>OR = 2;</code>
       */
      public static final int OR_VALUE = 2;


      /**
       * Wire number stored in smartFormulaOperator_. For this enum it equals the ordinal, since
       * the numbering starts at 0 with no gaps.
       */
      public final int getNumber() {
        return value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static PBSmartGroupFormulaOperations valueOf(int value) {
        // Kept for older callers; it behaves exactly like forNumber and returns null for numbers
        // outside 0 to 2.
        return forNumber(value);
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       */
      public static PBSmartGroupFormulaOperations forNumber(int value) {
        // Maps a wire number to its constant; any other number, such as 3 or -1, yields null. The
        // parser then keeps that number as an unknown field, and the getters report
        // IAM_VALIDATION_OPERATOR in its place.
        switch (value) {
          case 0: return IAM_VALIDATION_OPERATOR;
          case 1: return AND;
          case 2: return OR;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<PBSmartGroupFormulaOperations>
          internalGetValueMap() {
        // Lookup object handed to the runtime for parsing and reflection; it delegates to
        // forNumber.
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          PBSmartGroupFormulaOperations> internalValueMap =
            new Internal.EnumLiteMap<PBSmartGroupFormulaOperations>() {
              public PBSmartGroupFormulaOperations findValueByNumber(int number) {
                return PBSmartGroupFormulaOperations.forNumber(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        // Looks up by ordinal, so the declaration order here must match the order of values in the
        // schema.
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // This enum is the first, and only, enum nested in the formula message's descriptor.
        return SmartGroupFormula.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached copy of values(), so valueOf(descriptor) does not allocate a new array on every
       * call.
       */
      private static final PBSmartGroupFormulaOperations[] VALUES = values();

      public static PBSmartGroupFormulaOperations valueOf(
          Descriptors.EnumValueDescriptor desc) {
        // The identity comparison rejects a value descriptor from any other enum before its index
        // is used.
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        // The descriptor's position index, not its wire number, selects the constant.
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private PBSmartGroupFormulaOperations(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:resource.SmartGroupFormula.PBSmartGroupFormulaOperations)
    }

    /**
     * Field 1 on the wire. Each list element is written as its own length-delimited nested message
     * carrying this number.
     */
    public static final int SMARTFORMULACOMPONENT_FIELD_NUMBER = 1;
    /**
     * Assigned only by the constructor, as an empty list, or by Builder.buildPartial. The getters
     * return this list object itself, without copying it.
     */
    private List<SmartGroupFormulaComponent> smartFormulaComponent_;
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    public List<SmartGroupFormulaComponent> getSmartFormulaComponentList() {
      return smartFormulaComponent_;
    }
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    public List<? extends SmartGroupFormulaComponentOrBuilder> 
        getSmartFormulaComponentOrBuilderList() {
      // Returns the same list object under the read-only element type.
      return smartFormulaComponent_;
    }
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    public int getSmartFormulaComponentCount() {
      // Size of the list as built; 0 for the default instance.
      return smartFormulaComponent_.size();
    }
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    public SmartGroupFormulaComponent getSmartFormulaComponent(int index) {
      // An out-of-range index throws from the list's get; for example, index 0 on an empty formula
      // throws.
      return smartFormulaComponent_.get(index);
    }
    /**
     * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
     */
    public SmartGroupFormulaComponentOrBuilder getSmartFormulaComponentOrBuilder(
        int index) {
      return smartFormulaComponent_.get(index);
    }

    /**
     * Field 2 holds nested formulas of this same message type, which is what makes the structure
     * recursive.
     */
    public static final int SUBSMARTFORMULA_FIELD_NUMBER = 2;
    private List<SmartGroupFormula> subSmartFormula_;
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    public List<SmartGroupFormula> getSubSmartFormulaList() {
      // Returns the built child list directly. Each element has its own lists and operator, and
      // may nest further.
      return subSmartFormula_;
    }
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    public List<? extends SmartGroupFormulaOrBuilder> 
        getSubSmartFormulaOrBuilderList() {
      return subSmartFormula_;
    }
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    public int getSubSmartFormulaCount() {
      return subSmartFormula_.size();
    }
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    public SmartGroupFormula getSubSmartFormula(int index) {
      return subSmartFormula_.get(index);
    }
    /**
     * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
     */
    public SmartGroupFormulaOrBuilder getSubSmartFormulaOrBuilder(
        int index) {
      return subSmartFormula_.get(index);
    }

    /**
     * Presence bits of the built message. Only 0x1 is used, for smartFormulaOperator; the Builder
     * numbers its bits differently, and buildPartial translates between the two.
     */
    private int bitField0_;
    public static final int SMARTFORMULAOPERATOR_FIELD_NUMBER = 3;
    private int smartFormulaOperator_;
    /**
     * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
     */
    public boolean hasSmartFormulaOperator() {
      // Presence is kept apart from the value because an unset operator and an explicitly set
      // IAM_VALIDATION_OPERATOR both store raw 0.
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
     */
    public PBSmartGroupFormulaOperations getSmartFormulaOperator() {
      // Returns IAM_VALIDATION_OPERATOR both when the field is unset and when the stored number
      // maps to no constant.
      PBSmartGroupFormulaOperations result = PBSmartGroupFormulaOperations.valueOf(smartFormulaOperator_);
      return result == null ? PBSmartGroupFormulaOperations.IAM_VALIDATION_OPERATOR : result;
    }

    /**
     * Three-state cache: -1 means not yet computed, 0 means known incomplete, 1 means known
     * complete.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // A formula has no required fields of its own. It is complete only when every component, and
      // recursively every sub-formula, is complete, so a component missing its comparator several
      // levels down makes the root incomplete.
      for (int i = 0; i < getSmartFormulaComponentCount(); i++) {
        if (!getSmartFormulaComponent(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getSubSmartFormulaCount(); i++) {
        if (!getSubSmartFormula(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // The result is cached only after both loops pass; a failure is cached as 0 at the point
      // where it is found.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fields are written in number order: each component as field 1, then each sub-formula as
      // field 2, the operator only if its presence bit is set, and last any unknown fields kept
      // from parsing.
      for (int i = 0; i < smartFormulaComponent_.size(); i++) {
        output.writeMessage(1, smartFormulaComponent_.get(i));
      }
      for (int i = 0; i < subSmartFormula_.size(); i++) {
        output.writeMessage(2, subSmartFormula_.get(i));
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeEnum(3, smartFormulaOperator_);
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached after the first call, with -1 meaning not yet computed. The cache holds because a
      // built message's fields do not change after buildPartial.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Each nested message costs its tag, a length prefix and its own serialized size, which
      // recurses into that message's getSerializedSize and cache.
      for (int i = 0; i < smartFormulaComponent_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(1, smartFormulaComponent_.get(i));
      }
      for (int i = 0; i < subSmartFormula_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, subSmartFormula_.get(i));
      }
      // An operator of AND (number 1) costs two bytes: one for tag 24 and one for the varint
      // value.
      if (((bitField0_ & 0x00000001) != 0)) {
        size += CodedOutputStream
          .computeEnumSize(3, smartFormulaOperator_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // Identity shortcut first, then a type check; an argument that is not a formula goes to the
      // superclass comparison.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof SmartGroupFormula)) {
        return super.equals(obj);
      }
      SmartGroupFormula other = (SmartGroupFormula) obj;

      // Lists compare element by element in order, so the same components in a different order
      // make two formulas unequal.
      if (!getSmartFormulaComponentList()
          .equals(other.getSmartFormulaComponentList())) return false;
      if (!getSubSmartFormulaList()
          .equals(other.getSubSmartFormulaList())) return false;
      // Presence must agree before values are compared, so an unset operator differs from an
      // explicit IAM_VALIDATION_OPERATOR even though both store 0.
      if (hasSmartFormulaOperator() != other.hasSmartFormulaOperator()) return false;
      if (hasSmartFormulaOperator()) {
        if (smartFormulaOperator_ != other.smartFormulaOperator_) return false;
      }
      // Unknown fields take part in equality, so two formulas that differ only in unrecognized
      // input are unequal.
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // 0 means not yet computed; a hash that genuinely comes out as 0 is simply recomputed on
      // each call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Seeds with the descriptor's hash, then mixes in each non-empty list or present field
      // together with its field number, so equal values in different fields hash differently.
      // Unknown fields are mixed in last, which keeps the hash consistent with equals.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (getSmartFormulaComponentCount() > 0) {
        hash = (37 * hash) + SMARTFORMULACOMPONENT_FIELD_NUMBER;
        hash = (53 * hash) + getSmartFormulaComponentList().hashCode();
      }
      if (getSubSmartFormulaCount() > 0) {
        hash = (37 * hash) + SUBSMARTFORMULA_FIELD_NUMBER;
        hash = (53 * hash) + getSubSmartFormulaList().hashCode();
      }
      if (hasSmartFormulaOperator()) {
        hash = (37 * hash) + SMARTFORMULAOPERATOR_FIELD_NUMBER;
        hash = (53 * hash) + smartFormulaOperator_;
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The ByteBuffer, ByteString and byte-array overloads go straight to PARSER. Its parseFrom
     * also checks initialization, so it throws InvalidProtocolBufferException when a required
     * field is missing anywhere in the tree.
     */
    public static SmartGroupFormula parseFrom(ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormula parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormula parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormula parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormula parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormula parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream overloads go through the runtime helper so that read failures surface as
     * IOException rather than being wrapped as parse errors.
     */
    public static SmartGroupFormula parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SmartGroupFormula parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The delimited form reads a varint length first and then parses exactly that many bytes, so
     * several formulas can be read one after another from a single stream.
     */
    public static SmartGroupFormula parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static SmartGroupFormula parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Parses from an already positioned coded stream, using the same checking path as the other
     * overloads.
     */
    public static SmartGroupFormula parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SmartGroupFormula parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Every new Builder starts from the default instance, which toBuilder turns into a fresh empty
     * Builder.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies a prototype by merging it into an empty Builder. The repeated lists are shared with
     * the prototype until the Builder first changes them.
     */
    public static Builder newBuilder(SmartGroupFormula prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance has nothing to merge, so it skips mergeFrom; any other message is
      // copied field by field into a new Builder.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // A Builder with a parent is used when this formula is edited as a child of another Builder,
      // so changes made here notify the enclosing Builder.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code resource.SmartGroupFormula}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:resource.SmartGroupFormula)
        SmartGroupFormulaOrBuilder {
      /**
       * Mutable counterpart of SmartGroupFormula. Each repeated field is held either as a plain
       * list, shared copy-on-write until its ownership bit is set, or, once a nested builder is
       * requested, inside a RepeatedFieldBuilderV3, after which the plain list is null. Builder
       * bits: 0x1 and 0x2 mark the component and sub-formula lists as privately owned, and 0x4
       * marks the operator as present.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormula_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormula_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SmartGroupFormula.class, Builder.class);
      }

      // Construct using com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula.newBuilder()
      private Builder() {

      }

      private Builder(
          BuilderParent parent) {
        super(parent);

      }
      /**
       * Resets both lists, whichever of the two storage modes each is in, and resets the operator
       * to 0. It then clears the two ownership bits and the operator's presence bit.
       */
      @Override
      public Builder clear() {
        super.clear();
        if (smartFormulaComponentBuilder_ == null) {
          smartFormulaComponent_ = Collections.emptyList();
        } else {
          smartFormulaComponent_ = null;
          smartFormulaComponentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (subSmartFormulaBuilder_ == null) {
          subSmartFormula_ = Collections.emptyList();
        } else {
          subSmartFormula_ = null;
          subSmartFormulaBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        smartFormulaOperator_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormula_descriptor;
      }

      @Override
      public SmartGroupFormula getDefaultInstanceForType() {
        return SmartGroupFormula.getDefaultInstance();
      }

      @Override
      public SmartGroupFormula build() {
        // Same as buildPartial, but refuses a tree with a missing required field by throwing
        // UninitializedMessageException.
        SmartGroupFormula result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public SmartGroupFormula buildPartial() {
        // Constructs the message, then moves each field across. A plain list this Builder owns is
        // wrapped unmodifiable and its ownership bit dropped, so a later edit on this Builder
        // copies the list instead of changing the message that now shares it. Builder bit 0x4
        // becomes message bit 0x1; for example, builder bits 0x5 leave the message with bits 0x1.
        SmartGroupFormula result = new SmartGroupFormula(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (smartFormulaComponentBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            smartFormulaComponent_ = Collections.unmodifiableList(smartFormulaComponent_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.smartFormulaComponent_ = smartFormulaComponent_;
        } else {
          // In field-builder mode the list comes from the field builder's build, which also builds
          // any child builders still open under it.
          result.smartFormulaComponent_ = smartFormulaComponentBuilder_.build();
        }
        if (subSmartFormulaBuilder_ == null) {
          if (((bitField0_ & 0x00000002) != 0)) {
            subSmartFormula_ = Collections.unmodifiableList(subSmartFormula_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.subSmartFormula_ = subSmartFormula_;
        } else {
          result.subSmartFormula_ = subSmartFormulaBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) != 0)) {
          to_bitField0_ |= 0x00000001;
        }
        // The raw number is copied even when the operator is unset; only the translated presence
        // bit decides whether writeTo emits it.
        result.smartFormulaOperator_ = smartFormulaOperator_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        // clone and the reflective setters that follow only narrow the return type to this
        // Builder.
        return (Builder) super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A message of this exact type takes the typed merge below; any other message goes through
        // the reflective merge of the base class.
        if (other instanceof SmartGroupFormula) {
          return mergeFrom((SmartGroupFormula)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SmartGroupFormula other) {
        // Merging the default instance is a no-op, because it has nothing set.
        if (other == SmartGroupFormula.getDefaultInstance()) return this;
        if (smartFormulaComponentBuilder_ == null) {
          // Repeated fields append. If this list is empty, the other message's list is adopted
          // without copying and the ownership bit is cleared; otherwise this list is made private
          // and the other's elements are appended. For example, merging [c1, c2] into [] shares
          // that list, while merging it into [c0] gives [c0, c1, c2].
          if (!other.smartFormulaComponent_.isEmpty()) {
            if (smartFormulaComponent_.isEmpty()) {
              smartFormulaComponent_ = other.smartFormulaComponent_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureSmartFormulaComponentIsMutable();
              smartFormulaComponent_.addAll(other.smartFormulaComponent_);
            }
            onChanged();
          }
        } else {
          // Field-builder mode: an empty field builder is discarded and the other list adopted as
          // in plain mode, and a new field builder is created only when alwaysUseFieldBuilders is
          // set. A non-empty field builder appends the other's messages.
          if (!other.smartFormulaComponent_.isEmpty()) {
            if (smartFormulaComponentBuilder_.isEmpty()) {
              smartFormulaComponentBuilder_.dispose();
              smartFormulaComponentBuilder_ = null;
              smartFormulaComponent_ = other.smartFormulaComponent_;
              bitField0_ = (bitField0_ & ~0x00000001);
              smartFormulaComponentBuilder_ = 
                SmartGroupFormula.alwaysUseFieldBuilders ?
                   getSmartFormulaComponentFieldBuilder() : null;
            } else {
              smartFormulaComponentBuilder_.addAllMessages(other.smartFormulaComponent_);
            }
          }
        }
        // Sub-formulas follow the same merge rules as components, with ownership bit 0x2 and their
        // own field builder.
        if (subSmartFormulaBuilder_ == null) {
          if (!other.subSmartFormula_.isEmpty()) {
            if (subSmartFormula_.isEmpty()) {
              subSmartFormula_ = other.subSmartFormula_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureSubSmartFormulaIsMutable();
              subSmartFormula_.addAll(other.subSmartFormula_);
            }
            onChanged();
          }
        } else {
          if (!other.subSmartFormula_.isEmpty()) {
            if (subSmartFormulaBuilder_.isEmpty()) {
              subSmartFormulaBuilder_.dispose();
              subSmartFormulaBuilder_ = null;
              subSmartFormula_ = other.subSmartFormula_;
              bitField0_ = (bitField0_ & ~0x00000002);
              subSmartFormulaBuilder_ = 
                SmartGroupFormula.alwaysUseFieldBuilders ?
                   getSubSmartFormulaFieldBuilder() : null;
            } else {
              subSmartFormulaBuilder_.addAllMessages(other.subSmartFormula_);
            }
          }
        }
        // The operator is a single value: if the other message has it set, it overwrites this one;
        // if unset, this one is left alone.
        if (other.hasSmartFormulaOperator()) {
          setSmartFormulaOperator(other.getSmartFormulaOperator());
        }
        // Unknown fields are merged too, so numbers these enums do not define survive a copy.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // Not memoized, because the Builder keeps changing; it applies the same recursive rule as
        // the built message.
        for (int i = 0; i < getSmartFormulaComponentCount(); i++) {
          if (!getSmartFormulaComponent(i).isInitialized()) {
            return false;
          }
        }
        for (int i = 0; i < getSubSmartFormulaCount(); i++) {
          if (!getSubSmartFormula(i).isInitialized()) {
            return false;
          }
        }
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected up front, even though this schema declares no extensions.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          // Reads tags until end of input (tag 0) or an end-group tag. A tag is the field number
          // times 8 plus the wire type: 10 is field 1 length-delimited, 18 is field 2
          // length-delimited, and 24 is field 3 varint.
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                // Each occurrence of field 1 is parsed into a new component and appended, so
                // components keep the order in which they appear in the stream.
                SmartGroupFormulaComponent m =
                    input.readMessage(
                        SmartGroupFormulaComponent.PARSER,
                        extensionRegistry);
                if (smartFormulaComponentBuilder_ == null) {
                  ensureSmartFormulaComponentIsMutable();
                  smartFormulaComponent_.add(m);
                } else {
                  smartFormulaComponentBuilder_.addMessage(m);
                }
                break;
              } // case 10
              case 18: {
                // Sub-formulas are parsed by this type's own PARSER, so nesting recurses. The
                // input stream's recursion limit bounds how deep the nesting may go.
                SmartGroupFormula m =
                    input.readMessage(
                        SmartGroupFormula.PARSER,
                        extensionRegistry);
                if (subSmartFormulaBuilder_ == null) {
                  ensureSubSmartFormulaIsMutable();
                  subSmartFormula_.add(m);
                } else {
                  subSmartFormulaBuilder_.addMessage(m);
                }
                break;
              } // case 18
              case 24: {
                // An operator number the enum does not define, such as 7, is kept as unknown
                // varint field 3 and the presence bit stays clear. getSmartFormulaOperator then
                // reports IAM_VALIDATION_OPERATOR, while writeTo still emits the 7 from the
                // unknown fields.
                int tmpRaw = input.readEnum();
                PBSmartGroupFormulaOperations tmpValue =
                    PBSmartGroupFormulaOperations.forNumber(tmpRaw);
                if (tmpValue == null) {
                  mergeUnknownVarintField(3, tmpRaw);
                } else {
                  // A repeated operator field overwrites the earlier value, so the last valid
                  // occurrence wins.
                  smartFormulaOperator_ = tmpRaw;
                  bitField0_ |= 0x00000004;
                }
                break;
              } // case 24
              default: {
                // Unrecognized fields go to the unknown field set. A false return means an
                // end-group tag was read, which ends this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // unwrapIOException rethrows the underlying IOException when a read failure caused the
          // parse error.
          throw e.unwrapIOException();
        } finally {
          // Runs even on failure, so a parent Builder is told about partially merged content.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder presence and ownership bits; the class comment gives the layout.
       */
      private int bitField0_;

      /**
       * Starts as the shared immutable empty list; the first write replaces it with a private
       * ArrayList.
       */
      private List<SmartGroupFormulaComponent> smartFormulaComponent_ =
        Collections.emptyList();
      /**
       * Copy-on-write guard. While the ownership bit is clear, the current list may be shared with
       * a message or be the empty singleton, so it is copied into a new ArrayList before any
       * write.
       */
      private void ensureSmartFormulaComponentIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          smartFormulaComponent_ = new ArrayList<SmartGroupFormulaComponent>(smartFormulaComponent_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Null until a nested builder is requested. Once created it owns the elements, and the plain
       * list field is set to null.
       */
      private RepeatedFieldBuilderV3<
          SmartGroupFormulaComponent, SmartGroupFormulaComponent.Builder, SmartGroupFormulaComponentOrBuilder> smartFormulaComponentBuilder_;

      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public List<SmartGroupFormulaComponent> getSmartFormulaComponentList() {
        // Plain mode returns a read-only view, so callers cannot change the list without going
        // through the ownership check.
        if (smartFormulaComponentBuilder_ == null) {
          return Collections.unmodifiableList(smartFormulaComponent_);
        } else {
          return smartFormulaComponentBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public int getSmartFormulaComponentCount() {
        // Counts from whichever storage is active; the two modes never hold elements at the same
        // time.
        if (smartFormulaComponentBuilder_ == null) {
          return smartFormulaComponent_.size();
        } else {
          return smartFormulaComponentBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public SmartGroupFormulaComponent getSmartFormulaComponent(int index) {
        if (smartFormulaComponentBuilder_ == null) {
          return smartFormulaComponent_.get(index);
        } else {
          return smartFormulaComponentBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder setSmartFormulaComponent(
          int index, SmartGroupFormulaComponent value) {
        // In plain mode a null value throws before the list is copied or changed.
        if (smartFormulaComponentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSmartFormulaComponentIsMutable();
          smartFormulaComponent_.set(index, value);
          onChanged();
        } else {
          smartFormulaComponentBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder setSmartFormulaComponent(
          int index, SmartGroupFormulaComponent.Builder builderForValue) {
        if (smartFormulaComponentBuilder_ == null) {
          ensureSmartFormulaComponentIsMutable();
          // The passed builder is built at once, which throws if its smartField or
          // formulaComparator is missing; later edits to that builder do not reach this list.
          smartFormulaComponent_.set(index, builderForValue.build());
          onChanged();
        } else {
          smartFormulaComponentBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder addSmartFormulaComponent(SmartGroupFormulaComponent value) {
        if (smartFormulaComponentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSmartFormulaComponentIsMutable();
          // Appends after making the list private, so a message that shares the old list is
          // unaffected.
          smartFormulaComponent_.add(value);
          onChanged();
        } else {
          smartFormulaComponentBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder addSmartFormulaComponent(
          int index, SmartGroupFormulaComponent value) {
        if (smartFormulaComponentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSmartFormulaComponentIsMutable();
          // Inserts at index and shifts later elements; index must lie between 0 and the current
          // size.
          smartFormulaComponent_.add(index, value);
          onChanged();
        } else {
          smartFormulaComponentBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder addSmartFormulaComponent(
          SmartGroupFormulaComponent.Builder builderForValue) {
        if (smartFormulaComponentBuilder_ == null) {
          ensureSmartFormulaComponentIsMutable();
          // As with set, the builder's build throws here if the component lacks either required
          // enum.
          smartFormulaComponent_.add(builderForValue.build());
          onChanged();
        } else {
          smartFormulaComponentBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder addSmartFormulaComponent(
          int index, SmartGroupFormulaComponent.Builder builderForValue) {
        if (smartFormulaComponentBuilder_ == null) {
          ensureSmartFormulaComponentIsMutable();
          smartFormulaComponent_.add(index, builderForValue.build());
          onChanged();
        } else {
          smartFormulaComponentBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder addAllSmartFormulaComponent(
          Iterable<? extends SmartGroupFormulaComponent> values) {
        if (smartFormulaComponentBuilder_ == null) {
          ensureSmartFormulaComponentIsMutable();
          // Appends every element of values to the now-private list through the runtime helper.
          AbstractMessageLite.Builder.addAll(
              values, smartFormulaComponent_);
          onChanged();
        } else {
          smartFormulaComponentBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder clearSmartFormulaComponent() {
        if (smartFormulaComponentBuilder_ == null) {
          // Replaces the list rather than emptying it, because the current list may be shared with
          // a built message.
          smartFormulaComponent_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          smartFormulaComponentBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public Builder removeSmartFormulaComponent(int index) {
        if (smartFormulaComponentBuilder_ == null) {
          ensureSmartFormulaComponentIsMutable();
          // Removing from a shared list first copies it, so the message that shares it keeps all
          // its elements.
          smartFormulaComponent_.remove(index);
          onChanged();
        } else {
          smartFormulaComponentBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public SmartGroupFormulaComponent.Builder getSmartFormulaComponentBuilder(
          int index) {
        // Requesting an element builder switches this field into field-builder mode for the rest
        // of the Builder's life.
        return getSmartFormulaComponentFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public SmartGroupFormulaComponentOrBuilder getSmartFormulaComponentOrBuilder(
          int index) {
        if (smartFormulaComponentBuilder_ == null) {
          // Plain mode returns the stored message; in field-builder mode the element may be an
          // open builder.
          return smartFormulaComponent_.get(index);  } else {
          return smartFormulaComponentBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public List<? extends SmartGroupFormulaComponentOrBuilder> 
           getSmartFormulaComponentOrBuilderList() {
        // In field-builder mode the elements can be builders rather than built messages.
        if (smartFormulaComponentBuilder_ != null) {
          return smartFormulaComponentBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(smartFormulaComponent_);
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public SmartGroupFormulaComponent.Builder addSmartFormulaComponentBuilder() {
        // Appends a new empty component and returns its builder. Edits to that builder appear in
        // the list when this Builder builds.
        return getSmartFormulaComponentFieldBuilder().addBuilder(
            SmartGroupFormulaComponent.getDefaultInstance());
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public SmartGroupFormulaComponent.Builder addSmartFormulaComponentBuilder(
          int index) {
        return getSmartFormulaComponentFieldBuilder().addBuilder(
            index, SmartGroupFormulaComponent.getDefaultInstance());
      }
      /**
       * <code>repeated .resource.SmartGroupFormulaComponent smartFormulaComponent = 1;</code>
       */
      public List<SmartGroupFormulaComponent.Builder> 
           getSmartFormulaComponentBuilderList() {
        // Returns builders for all elements, which also switches this field into field-builder
        // mode.
        return getSmartFormulaComponentFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilderV3<
          SmartGroupFormulaComponent, SmartGroupFormulaComponent.Builder, SmartGroupFormulaComponentOrBuilder> 
          getSmartFormulaComponentFieldBuilder() {
        if (smartFormulaComponentBuilder_ == null) {
          // Hands over the current list together with whether it is owned, so the field builder
          // knows if it may change the list or must copy it first; it also passes this Builder's
          // parent hook and clean state.
          smartFormulaComponentBuilder_ = new RepeatedFieldBuilderV3<
              SmartGroupFormulaComponent, SmartGroupFormulaComponent.Builder, SmartGroupFormulaComponentOrBuilder>(
                  smartFormulaComponent_,
                  ((bitField0_ & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          // The plain list is dropped so that nothing reads a stale copy; every accessor checks
          // the field builder first.
          smartFormulaComponent_ = null;
        }
        return smartFormulaComponentBuilder_;
      }

      private List<SmartGroupFormula> subSmartFormula_ =
        Collections.emptyList();
      /**
       * The same copy-on-write guard as for components, using ownership bit 0x2.
       */
      private void ensureSubSmartFormulaIsMutable() {
        if (!((bitField0_ & 0x00000002) != 0)) {
          subSmartFormula_ = new ArrayList<SmartGroupFormula>(subSmartFormula_);
          bitField0_ |= 0x00000002;
         }
      }

      private RepeatedFieldBuilderV3<
          SmartGroupFormula, SmartGroupFormula.Builder, SmartGroupFormulaOrBuilder> subSmartFormulaBuilder_;

      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public List<SmartGroupFormula> getSubSmartFormulaList() {
        // Read-only view in plain mode; in field-builder mode the list comes from the field
        // builder.
        if (subSmartFormulaBuilder_ == null) {
          return Collections.unmodifiableList(subSmartFormula_);
        } else {
          return subSmartFormulaBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public int getSubSmartFormulaCount() {
        if (subSmartFormulaBuilder_ == null) {
          return subSmartFormula_.size();
        } else {
          return subSmartFormulaBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public SmartGroupFormula getSubSmartFormula(int index) {
        if (subSmartFormulaBuilder_ == null) {
          return subSmartFormula_.get(index);
        } else {
          return subSmartFormulaBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder setSubSmartFormula(
          int index, SmartGroupFormula value) {
        if (subSmartFormulaBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSubSmartFormulaIsMutable();
          subSmartFormula_.set(index, value);
          onChanged();
        } else {
          subSmartFormulaBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder setSubSmartFormula(
          int index, SmartGroupFormula.Builder builderForValue) {
        if (subSmartFormulaBuilder_ == null) {
          ensureSubSmartFormulaIsMutable();
          // The builder's build throws if any component inside the sub-formula tree is missing a
          // required enum.
          subSmartFormula_.set(index, builderForValue.build());
          onChanged();
        } else {
          subSmartFormulaBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder addSubSmartFormula(SmartGroupFormula value) {
        if (subSmartFormulaBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSubSmartFormulaIsMutable();
          subSmartFormula_.add(value);
          onChanged();
        } else {
          subSmartFormulaBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder addSubSmartFormula(
          int index, SmartGroupFormula value) {
        if (subSmartFormulaBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSubSmartFormulaIsMutable();
          subSmartFormula_.add(index, value);
          onChanged();
        } else {
          subSmartFormulaBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder addSubSmartFormula(
          SmartGroupFormula.Builder builderForValue) {
        if (subSmartFormulaBuilder_ == null) {
          ensureSubSmartFormulaIsMutable();
          subSmartFormula_.add(builderForValue.build());
          onChanged();
        } else {
          subSmartFormulaBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder addSubSmartFormula(
          int index, SmartGroupFormula.Builder builderForValue) {
        if (subSmartFormulaBuilder_ == null) {
          ensureSubSmartFormulaIsMutable();
          subSmartFormula_.add(index, builderForValue.build());
          onChanged();
        } else {
          subSmartFormulaBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder addAllSubSmartFormula(
          Iterable<? extends SmartGroupFormula> values) {
        if (subSmartFormulaBuilder_ == null) {
          ensureSubSmartFormulaIsMutable();
          AbstractMessageLite.Builder.addAll(
              values, subSmartFormula_);
          onChanged();
        } else {
          subSmartFormulaBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder clearSubSmartFormula() {
        if (subSmartFormulaBuilder_ == null) {
          // Replaces rather than empties the list, for the same sharing reason as
          // clearSmartFormulaComponent.
          subSmartFormula_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          subSmartFormulaBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public Builder removeSubSmartFormula(int index) {
        if (subSmartFormulaBuilder_ == null) {
          ensureSubSmartFormulaIsMutable();
          subSmartFormula_.remove(index);
          onChanged();
        } else {
          subSmartFormulaBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public SmartGroupFormula.Builder getSubSmartFormulaBuilder(
          int index) {
        // Switches sub-formulas into field-builder mode and returns a live builder for the child
        // at index.
        return getSubSmartFormulaFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public SmartGroupFormulaOrBuilder getSubSmartFormulaOrBuilder(
          int index) {
        if (subSmartFormulaBuilder_ == null) {
          return subSmartFormula_.get(index);  } else {
          return subSmartFormulaBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public List<? extends SmartGroupFormulaOrBuilder> 
           getSubSmartFormulaOrBuilderList() {
        if (subSmartFormulaBuilder_ != null) {
          return subSmartFormulaBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(subSmartFormula_);
        }
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public SmartGroupFormula.Builder addSubSmartFormulaBuilder() {
        // Appends an empty child formula and returns its builder; the child is complete as long as
        // it gains no incomplete components.
        return getSubSmartFormulaFieldBuilder().addBuilder(
            SmartGroupFormula.getDefaultInstance());
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public SmartGroupFormula.Builder addSubSmartFormulaBuilder(
          int index) {
        return getSubSmartFormulaFieldBuilder().addBuilder(
            index, SmartGroupFormula.getDefaultInstance());
      }
      /**
       * <code>repeated .resource.SmartGroupFormula subSmartFormula = 2;</code>
       */
      public List<SmartGroupFormula.Builder> 
           getSubSmartFormulaBuilderList() {
        return getSubSmartFormulaFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilderV3<
          SmartGroupFormula, SmartGroupFormula.Builder, SmartGroupFormulaOrBuilder> 
          getSubSmartFormulaFieldBuilder() {
        if (subSmartFormulaBuilder_ == null) {
          // Seeds the field builder with the current sub-formula list and its ownership bit, then
          // drops the plain reference.
          subSmartFormulaBuilder_ = new RepeatedFieldBuilderV3<
              SmartGroupFormula, SmartGroupFormula.Builder, SmartGroupFormulaOrBuilder>(
                  subSmartFormula_,
                  ((bitField0_ & 0x00000002) != 0),
                  getParentForChildren(),
                  isClean());
          subSmartFormula_ = null;
        }
        return subSmartFormulaBuilder_;
      }

      /**
       * Raw operator number, 0 when unset; bit 0x4 records presence separately.
       */
      private int smartFormulaOperator_ = 0;
      /**
       * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
       */
      public boolean hasSmartFormulaOperator() {
        return ((bitField0_ & 0x00000004) != 0);
      }
      /**
       * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
       */
      public PBSmartGroupFormulaOperations getSmartFormulaOperator() {
        PBSmartGroupFormulaOperations result = PBSmartGroupFormulaOperations.valueOf(smartFormulaOperator_);
        // Falls back to IAM_VALIDATION_OPERATOR for an unset or unrecognized number; use
        // hasSmartFormulaOperator to tell the two apart.
        return result == null ? PBSmartGroupFormulaOperations.IAM_VALIDATION_OPERATOR : result;
      }
      /**
       * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
       */
      public Builder setSmartFormulaOperator(PBSmartGroupFormulaOperations value) {
        // Null is rejected; otherwise the enum's wire number is stored and presence is marked.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        smartFormulaOperator_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>optional .resource.SmartGroupFormula.PBSmartGroupFormulaOperations smartFormulaOperator = 3;</code>
       */
      public Builder clearSmartFormulaOperator() {
        // Clears presence and resets the raw value to 0, matching a freshly made Builder.
        bitField0_ = (bitField0_ & ~0x00000004);
        smartFormulaOperator_ = 0;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        // These overrides only narrow the return type to this Builder.
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:resource.SmartGroupFormula)
    }

    // @@protoc_insertion_point(class_scope:resource.SmartGroupFormula)
    private static final SmartGroupFormula DEFAULT_INSTANCE;
    static {
      // Default instance: both lists empty and the operator unset. It is returned in place of an
      // absent nested formula and is the starting point of newBuilder.
      DEFAULT_INSTANCE = new SmartGroupFormula();
    }

    public static SmartGroupFormula getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parses into a fresh Builder and returns buildPartial without checking required fields; the
     * base parser's parseFrom methods add that check. On any failure, the exception carries
     * whatever was read so far as its unfinished message.
     */
    @Deprecated public static final Parser<SmartGroupFormula>
        PARSER = new AbstractParser<SmartGroupFormula>() {
      @Override
      public SmartGroupFormula parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // A missing required field found during parsing is reported as a parse error, again with
          // the partial result attached.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // Plain I/O failures are wrapped as InvalidProtocolBufferException, with the partial
          // result attached.
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    /**
     * Public accessor for PARSER, since the field itself is marked deprecated for direct use.
     */
    public static Parser<SmartGroupFormula> parser() {
      return PARSER;
    }

    @Override
    public Parser<SmartGroupFormula> getParserForType() {
      return PARSER;
    }

    @Override
    public SmartGroupFormula getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view shared by the component message and its Builder: a required field selector, the
   * string operands and a required comparator.
   */
  public interface SmartGroupFormulaComponentOrBuilder extends
      // @@protoc_insertion_point(interface_extends:resource.SmartGroupFormulaComponent)
      MessageOrBuilder {

    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
     */
    boolean hasSmartField();
    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
     */
    SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields getSmartField();

    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    List<String>
        getSmartFieldValueList();
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    int getSmartFieldValueCount();
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    String getSmartFieldValue(int index);
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    ByteString
        getSmartFieldValueBytes(int index);

    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
     */
    boolean hasFormulaComparator();
    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
     */
    SmartGroupFormulaComponent.PBSmartGroupFormulaComparators getFormulaComparator();
  }
  /**
   * Protobuf type {@code resource.SmartGroupFormulaComponent}
   */
  public  static final class SmartGroupFormulaComponent extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:resource.SmartGroupFormulaComponent)
      SmartGroupFormulaComponentOrBuilder {
  /**
   * One component: a selector from PBSmartGroupFormulaIAMFields, a list of string operands and a
   * comparator from PBSmartGroupFormulaComparators. smartField and formulaComparator are both
   * required, so isInitialized stays false until both are set.
   */
  private static final long serialVersionUID = 0L;
    // Use SmartGroupFormulaComponent.newBuilder() to construct.
    private SmartGroupFormulaComponent(GeneratedMessageV3.Builder<?> builder) {
      // Called only from Builder.buildPartial, which then assigns every field and the presence
      // bits.
      super(builder);
    }
    private SmartGroupFormulaComponent() {
      // Both enum fields start at raw 0 with their presence bits clear; the operand list starts as
      // the shared empty LazyStringArrayList.
      smartField_ = 0;
      smartFieldValue_ = LazyStringArrayList.EMPTY;
      formulaComparator_ = 0;
    }

    @Override
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new SmartGroupFormulaComponent();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Descriptor at index 0 of the file, as fetched in the static block.
      return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaComponent_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaComponent_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SmartGroupFormulaComponent.class, Builder.class);
    }

    /**
     * Protobuf enum {@code resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators}
     */
    public enum PBSmartGroupFormulaComparators
        implements ProtocolMessageEnum {
      /**
       * <code>EQUALS = 0;</code>
       */
      EQUALS(0),
      /**
       * <code>NOT_EQUALS = 1;</code>
       */
      NOT_EQUALS(1),
      /**
       * <code>STARTS_WITH = 2;</code>
       */
      STARTS_WITH(2),
      /**
       * <code>ENDS_WITH = 3;</code>
       */
      ENDS_WITH(3),
      /**
       * <code>CONTAINS = 4;</code>
       */
      CONTAINS(4),
      /**
       * <code>NOT_CONTAINS = 5;</code>
       */
      NOT_CONTAINS(5),
      /**
       * <code>GREATER_THAN = 6;</code>
       */
      GREATER_THAN(6),
      /**
       * <code>LESS_THAN = 7;</code>
       */
      LESS_THAN(7),
      /**
       * <code>GREATER_EQUALS = 8;</code>
       */
      GREATER_EQUALS(8),
      /**
       * <code>LESS_EQUALS = 9;</code>
       */
      LESS_EQUALS(9),
      /**
       * <code>NOT_IN = 10;</code>
       */
      NOT_IN(10),
      /**
       * <code>IN = 11;</code>
       */
      IN(11),
      /**
       * <code>LIKE = 12;</code>
       */
      LIKE(12),
      /**
       * <code>NOT_LIKE = 13;</code>
       */
      NOT_LIKE(13),
      /**
       * <code>BETWEEN = 14;</code>
       */
      BETWEEN(14),
      /**
       * <code>NOT_BETWEEN = 15;</code>
       */
      NOT_BETWEEN(15),
      /**
       * Sixteen comparators numbered 0 to 15 in declaration order, so each constant's ordinal
       * equals its wire number. forNumber and getValueDescriptor both rely on this order matching
       * the schema.
       */
      ;

      /**
       * <code>EQUALS = 0;</code>
       */
      public static final int EQUALS_VALUE = 0;
      /**
       * <code>NOT_EQUALS = 1;</code>
       */
      public static final int NOT_EQUALS_VALUE = 1;
      /**
       * <code>STARTS_WITH = 2;</code>
       */
      public static final int STARTS_WITH_VALUE = 2;
      /**
       * <code>ENDS_WITH = 3;</code>
       */
      public static final int ENDS_WITH_VALUE = 3;
      /**
       * <code>CONTAINS = 4;</code>
       */
      public static final int CONTAINS_VALUE = 4;
      /**
       * <code>NOT_CONTAINS = 5;</code>
       */
      public static final int NOT_CONTAINS_VALUE = 5;
      /**
       * <code>GREATER_THAN = 6;</code>
       */
      public static final int GREATER_THAN_VALUE = 6;
      /**
       * <code>LESS_THAN = 7;</code>
       */
      public static final int LESS_THAN_VALUE = 7;
      /**
       * <code>GREATER_EQUALS = 8;</code>
       */
      public static final int GREATER_EQUALS_VALUE = 8;
      /**
       * <code>LESS_EQUALS = 9;</code>
       */
      public static final int LESS_EQUALS_VALUE = 9;
      /**
       * <code>NOT_IN = 10;</code>
       */
      public static final int NOT_IN_VALUE = 10;
      /**
       * <code>IN = 11;</code>
       */
      public static final int IN_VALUE = 11;
      /**
       * <code>LIKE = 12;</code>
       */
      public static final int LIKE_VALUE = 12;
      /**
       * <code>NOT_LIKE = 13;</code>
       */
      public static final int NOT_LIKE_VALUE = 13;
      /**
       * <code>BETWEEN = 14;</code>
       */
      public static final int BETWEEN_VALUE = 14;
      /**
       * <code>NOT_BETWEEN = 15;</code>
       */
      public static final int NOT_BETWEEN_VALUE = 15;


      /**
       * Wire number stored in formulaComparator_.
       */
      public final int getNumber() {
        return value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static PBSmartGroupFormulaComparators valueOf(int value) {
        return forNumber(value);
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       */
      public static PBSmartGroupFormulaComparators forNumber(int value) {
        // Numbers above 15 or below 0 map to null. Parsing stores such a number as an unknown
        // field, and getFormulaComparator reports EQUALS in its place.
        switch (value) {
          case 0: return EQUALS;
          case 1: return NOT_EQUALS;
          case 2: return STARTS_WITH;
          case 3: return ENDS_WITH;
          case 4: return CONTAINS;
          case 5: return NOT_CONTAINS;
          case 6: return GREATER_THAN;
          case 7: return LESS_THAN;
          case 8: return GREATER_EQUALS;
          case 9: return LESS_EQUALS;
          case 10: return NOT_IN;
          case 11: return IN;
          case 12: return LIKE;
          case 13: return NOT_LIKE;
          case 14: return BETWEEN;
          case 15: return NOT_BETWEEN;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<PBSmartGroupFormulaComparators>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          PBSmartGroupFormulaComparators> internalValueMap =
            new Internal.EnumLiteMap<PBSmartGroupFormulaComparators>() {
              public PBSmartGroupFormulaComparators findValueByNumber(int number) {
                return PBSmartGroupFormulaComparators.forNumber(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        // Ordinal indexing works here because the numbering runs from 0 with no gaps.
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // First of the two enums nested in the component's descriptor; the selector enum is index
        // 1.
        return SmartGroupFormulaComponent.getDescriptor().getEnumTypes().get(0);
      }

      private static final PBSmartGroupFormulaComparators[] VALUES = values();

      public static PBSmartGroupFormulaComparators valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        // The position index selects the constant; for this enum it equals the wire number.
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private PBSmartGroupFormulaComparators(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators)
    }

    /**
     * Protobuf enum {@code resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields}
     */
    public enum PBSmartGroupFormulaIAMFields
        implements ProtocolMessageEnum {
      /**
       * <code>COUNTRY_CODE = 0;</code>
       */
      COUNTRY_CODE(0),
      /**
       * <code>LANGUAGE_CODE = 1;</code>
       */
      LANGUAGE_CODE(1),
      /**
       * <code>TIMEZONE = 2;</code>
       */
      TIMEZONE(2),
      /**
       * <code>CREATED_TIME = 3;</code>
       */
      CREATED_TIME(3),
      /**
       * Four selectors numbered 0 to 3. Any other number read from the wire is kept as an unknown
       * field, and getSmartField then reports COUNTRY_CODE.
       */
      ;

      /**
       * <code>COUNTRY_CODE = 0;</code>
       */
      public static final int COUNTRY_CODE_VALUE = 0;
      /**
       * <code>LANGUAGE_CODE = 1;</code>
       */
      public static final int LANGUAGE_CODE_VALUE = 1;
      /**
       * <code>TIMEZONE = 2;</code>
       */
      public static final int TIMEZONE_VALUE = 2;
      /**
       * <code>CREATED_TIME = 3;</code>
       */
      public static final int CREATED_TIME_VALUE = 3;


      public final int getNumber() {
        return value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static PBSmartGroupFormulaIAMFields valueOf(int value) {
        return forNumber(value);
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       */
      public static PBSmartGroupFormulaIAMFields forNumber(int value) {
        // Only 0 to 3 map to a constant; everything else yields null.
        switch (value) {
          case 0: return COUNTRY_CODE;
          case 1: return LANGUAGE_CODE;
          case 2: return TIMEZONE;
          case 3: return CREATED_TIME;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<PBSmartGroupFormulaIAMFields>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          PBSmartGroupFormulaIAMFields> internalValueMap =
            new Internal.EnumLiteMap<PBSmartGroupFormulaIAMFields>() {
              public PBSmartGroupFormulaIAMFields findValueByNumber(int number) {
                return PBSmartGroupFormulaIAMFields.forNumber(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // Second enum of the component's descriptor.
        return SmartGroupFormulaComponent.getDescriptor().getEnumTypes().get(1);
      }

      private static final PBSmartGroupFormulaIAMFields[] VALUES = values();

      public static PBSmartGroupFormulaIAMFields valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        // Position index within this enum, after the type check above.
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private PBSmartGroupFormulaIAMFields(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields)
    }

    /**
     * Message presence bits: 0x1 for smartField and 0x2 for formulaComparator. The Builder uses
     * 0x4 for the comparator, because its 0x2 marks the operand list as owned.
     */
    private int bitField0_;
    public static final int SMARTFIELD_FIELD_NUMBER = 1;
    private int smartField_;
    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
     */
    public boolean hasSmartField() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
     */
    public PBSmartGroupFormulaIAMFields getSmartField() {
      PBSmartGroupFormulaIAMFields result = PBSmartGroupFormulaIAMFields.valueOf(smartField_);
      // Falls back to COUNTRY_CODE when the field is unset or unrecognized, so check hasSmartField
      // to tell an explicit COUNTRY_CODE apart.
      return result == null ? PBSmartGroupFormulaIAMFields.COUNTRY_CODE : result;
    }

    public static final int SMARTFIELDVALUE_FIELD_NUMBER = 2;
    /**
     * Lazy list that stores each element either as a String or as the raw ByteString read from the
     * wire; conversion happens on access.
     */
    private LazyStringList smartFieldValue_;
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    public ProtocolStringList
        getSmartFieldValueList() {
      // Returned directly. After buildPartial it is either an unmodifiable view or the shared
      // empty list.
      return smartFieldValue_;
    }
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    public int getSmartFieldValueCount() {
      return smartFieldValue_.size();
    }
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    public String getSmartFieldValue(int index) {
      // Decodes the element as UTF-8 if it was stored as bytes.
      return smartFieldValue_.get(index);
    }
    /**
     * <code>repeated string smartFieldValue = 2;</code>
     */
    public ByteString
        getSmartFieldValueBytes(int index) {
      // Encodes the element as UTF-8 if it was stored as a String.
      return smartFieldValue_.getByteString(index);
    }

    public static final int FORMULACOMPARATOR_FIELD_NUMBER = 3;
    private int formulaComparator_;
    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
     */
    public boolean hasFormulaComparator() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
     */
    public PBSmartGroupFormulaComparators getFormulaComparator() {
      PBSmartGroupFormulaComparators result = PBSmartGroupFormulaComparators.valueOf(formulaComparator_);
      // Returns EQUALS when the field is unset or unrecognized; hasFormulaComparator tells the
      // cases apart.
      return result == null ? PBSmartGroupFormulaComparators.EQUALS : result;
    }

    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // Both required enums must be present; the operand list may be empty.
      if (!hasSmartField()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasFormulaComparator()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Writes fields in order 1, 2, 3. getRaw yields the stored String or ByteString, so no
      // conversion is forced, and each string becomes its own field-2 record.
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeEnum(1, smartField_);
      }
      for (int i = 0; i < smartFieldValue_.size(); i++) {
        GeneratedMessageV3.writeString(output, 2, smartFieldValue_.getRaw(i));
      }
      if (((bitField0_ & 0x00000002) != 0)) {
        output.writeEnum(3, formulaComparator_);
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) != 0)) {
        size += CodedOutputStream
          .computeEnumSize(1, smartField_);
      }
      {
        // Each string costs its length varint plus its UTF-8 bytes, and also one tag byte, because
        // tag 18 fits in a single byte. For operands ["ab", "c"] the data size is (1+2)+(1+1)=5,
        // plus 2 tag bytes, for a total of 7.
        int dataSize = 0;
        for (int i = 0; i < smartFieldValue_.size(); i++) {
          dataSize += computeStringSizeNoTag(smartFieldValue_.getRaw(i));
        }
        size += dataSize;
        size += 1 * getSmartFieldValueList().size();
      }
      // A comparator of NOT_BETWEEN (15) costs two bytes: tag 24 and a one-byte varint.
      if (((bitField0_ & 0x00000002) != 0)) {
        size += CodedOutputStream
          .computeEnumSize(3, formulaComparator_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof SmartGroupFormulaComponent)) {
        return super.equals(obj);
      }
      SmartGroupFormulaComponent other = (SmartGroupFormulaComponent) obj;

      // The required enums compare presence first and then raw numbers; the operand list compares
      // as an ordered list of strings.
      if (hasSmartField() != other.hasSmartField()) return false;
      if (hasSmartField()) {
        if (smartField_ != other.smartField_) return false;
      }
      if (!getSmartFieldValueList()
          .equals(other.getSmartFieldValueList())) return false;
      if (hasFormulaComparator() != other.hasFormulaComparator()) return false;
      if (hasFormulaComparator()) {
        if (formulaComparator_ != other.formulaComparator_) return false;
      }
      // Unknown fields, such as an unrecognized comparator number, also take part in equality.
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Same mixing scheme as the formula: descriptor, then each present field with its number,
      // then unknown fields.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasSmartField()) {
        hash = (37 * hash) + SMARTFIELD_FIELD_NUMBER;
        hash = (53 * hash) + smartField_;
      }
      if (getSmartFieldValueCount() > 0) {
        hash = (37 * hash) + SMARTFIELDVALUE_FIELD_NUMBER;
        hash = (53 * hash) + getSmartFieldValueList().hashCode();
      }
      if (hasFormulaComparator()) {
        hash = (37 * hash) + FORMULACOMPARATOR_FIELD_NUMBER;
        hash = (53 * hash) + formulaComparator_;
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * These entry points check initialization and throw InvalidProtocolBufferException if
     * smartField or formulaComparator is absent.
     */
    public static SmartGroupFormulaComponent parseFrom(ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormulaComponent parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormulaComponent parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormulaComponent parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormulaComponent parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormulaComponent parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormulaComponent parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SmartGroupFormulaComponent parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads one length-prefixed component from a stream that may hold several.
     */
    public static SmartGroupFormulaComponent parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static SmartGroupFormulaComponent parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SmartGroupFormulaComponent parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SmartGroupFormulaComponent parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // A fresh empty Builder, with all three bits clear.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SmartGroupFormulaComponent prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // Only a non-default message needs merging into the new Builder.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code resource.SmartGroupFormulaComponent}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:resource.SmartGroupFormulaComponent)
        SmartGroupFormulaComponentOrBuilder {
      /**
       * Mutable counterpart of SmartGroupFormulaComponent. Bit layout: 0x1 means smartField is
       * present, 0x2 means smartFieldValue is owned and mutable, and 0x4 means formulaComparator
       * is present. buildPartial maps 0x1 to message bit 0x1 and 0x4 to message bit 0x2.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaComponent_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaComponent_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SmartGroupFormulaComponent.class, Builder.class);
      }

      // Construct using com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaComponent.newBuilder()
      private Builder() {

      }

      private Builder(
          BuilderParent parent) {
        super(parent);

      }
      @Override
      public Builder clear() {
        // Restores every field to its default and clears all three bits. The operand list is
        // replaced by the shared empty list rather than emptied in place.
        super.clear();
        smartField_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        smartFieldValue_ = LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        formulaComparator_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaComponent_descriptor;
      }

      @Override
      public SmartGroupFormulaComponent getDefaultInstanceForType() {
        return SmartGroupFormulaComponent.getDefaultInstance();
      }

      @Override
      public SmartGroupFormulaComponent build() {
        // Throws UninitializedMessageException if either required enum is missing.
        SmartGroupFormulaComponent result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public SmartGroupFormulaComponent buildPartial() {
        // Copies the enum raw values unconditionally and translates the presence bits. An owned
        // operand list is frozen with getUnmodifiableView and its ownership bit dropped, so the
        // next add on this Builder copies the list instead of changing the built message. For
        // example, builder bits 0x7 give message bits 0x3.
        SmartGroupFormulaComponent result = new SmartGroupFormulaComponent(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          to_bitField0_ |= 0x00000001;
        }
        result.smartField_ = smartField_;
        if (((bitField0_ & 0x00000002) != 0)) {
          smartFieldValue_ = smartFieldValue_.getUnmodifiableView();
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.smartFieldValue_ = smartFieldValue_;
        if (((from_bitField0_ & 0x00000004) != 0)) {
          to_bitField0_ |= 0x00000002;
        }
        result.formulaComparator_ = formulaComparator_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return (Builder) super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A component of this exact type takes the typed merge; anything else goes through
        // reflection.
        if (other instanceof SmartGroupFormulaComponent) {
          return mergeFrom((SmartGroupFormulaComponent)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SmartGroupFormulaComponent other) {
        if (other == SmartGroupFormulaComponent.getDefaultInstance()) return this;
        // Set enums in the other message overwrite this Builder's values. Strings append, and when
        // this list is empty the other's list is adopted without copying and the ownership bit is
        // cleared.
        if (other.hasSmartField()) {
          setSmartField(other.getSmartField());
        }
        if (!other.smartFieldValue_.isEmpty()) {
          if (smartFieldValue_.isEmpty()) {
            smartFieldValue_ = other.smartFieldValue_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureSmartFieldValueIsMutable();
            smartFieldValue_.addAll(other.smartFieldValue_);
          }
          onChanged();
        }
        if (other.hasFormulaComparator()) {
          setFormulaComparator(other.getFormulaComparator());
        }
        // Unknown fields from the other component are merged in as well.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // Not memoized: it checks both required enums each time.
        if (!hasSmartField()) {
          return false;
        }
        if (!hasFormulaComparator()) {
          return false;
        }
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          // Tag 8 is field 1 as a varint, tag 18 is field 2 length-delimited, and tag 24 is field
          // 3 varint; tag 0 marks end of input.
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                // An unknown selector number goes to the unknown field set and leaves smartField
                // unset. A component whose only selector is unrecognized therefore fails the
                // required-field check when read through parseFrom.
                int tmpRaw = input.readEnum();
                PBSmartGroupFormulaIAMFields tmpValue =
                    PBSmartGroupFormulaIAMFields.forNumber(tmpRaw);
                if (tmpValue == null) {
                  mergeUnknownVarintField(1, tmpRaw);
                } else {
                  smartField_ = tmpRaw;
                  bitField0_ |= 0x00000001;
                }
                break;
              } // case 8
              case 18: {
                // Strings are stored as raw bytes without UTF-8 validation; decoding happens on
                // first String access.
                ByteString bs = input.readBytes();
                ensureSmartFieldValueIsMutable();
                smartFieldValue_.add(bs);
                break;
              } // case 18
              case 24: {
                int tmpRaw = input.readEnum();
                PBSmartGroupFormulaComparators tmpValue =
                    PBSmartGroupFormulaComparators.forNumber(tmpRaw);
                // An unknown comparator number is handled like an unknown selector, leaving the
                // required comparator unset.
                if (tmpValue == null) {
                  mergeUnknownVarintField(3, tmpRaw);
                } else {
                  formulaComparator_ = tmpRaw;
                  bitField0_ |= 0x00000004;
                }
                break;
              } // case 24
              default: {
                // Unrecognized fields are stored; a false return means an end-group tag ended this
                // message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          throw e.unwrapIOException();
        } finally {
          // Notifies any parent Builder even when parsing throws.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder bits: 0x1 for the selector, 0x2 for operand-list ownership, 0x4 for the
       * comparator.
       */
      private int bitField0_;

      private int smartField_ = 0;
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
       */
      public boolean hasSmartField() {
        return ((bitField0_ & 0x00000001) != 0);
      }
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
       */
      public PBSmartGroupFormulaIAMFields getSmartField() {
        PBSmartGroupFormulaIAMFields result = PBSmartGroupFormulaIAMFields.valueOf(smartField_);
        return result == null ? PBSmartGroupFormulaIAMFields.COUNTRY_CODE : result;
      }
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
       */
      public Builder setSmartField(PBSmartGroupFormulaIAMFields value) {
        // Null is rejected; otherwise the selector's wire number is stored and presence is marked.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        smartField_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields smartField = 1;</code>
       */
      public Builder clearSmartField() {
        // Clears presence and resets the raw value to 0.
        bitField0_ = (bitField0_ & ~0x00000001);
        smartField_ = 0;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty lazy list; ensureSmartFieldValueIsMutable replaces it with a
       * private copy before the first write.
       */
      private LazyStringList smartFieldValue_ = LazyStringArrayList.EMPTY;
      private void ensureSmartFieldValueIsMutable() {
        // While bit 0x2 is clear the list may be shared with a built component or be the empty
        // singleton, so it is copied before any change.
        if (!((bitField0_ & 0x00000002) != 0)) {
          smartFieldValue_ = new LazyStringArrayList(smartFieldValue_);
          bitField0_ |= 0x00000002;
        }
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public ProtocolStringList
          getSmartFieldValueList() {
        // Returns a read-only view, so callers cannot change the list without going through the
        // ownership check.
        return smartFieldValue_.getUnmodifiableView();
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public int getSmartFieldValueCount() {
        return smartFieldValue_.size();
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public String getSmartFieldValue(int index) {
        return smartFieldValue_.get(index);
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public ByteString
          getSmartFieldValueBytes(int index) {
        return smartFieldValue_.getByteString(index);
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public Builder setSmartFieldValue(
          int index, String value) {
        // Null is rejected before the list is copied or changed.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureSmartFieldValueIsMutable();
        smartFieldValue_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public Builder addSmartFieldValue(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureSmartFieldValueIsMutable();
        smartFieldValue_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public Builder addAllSmartFieldValue(
          Iterable<String> values) {
        ensureSmartFieldValueIsMutable();
        // Appends every element of values to the now-private list through the runtime helper.
        AbstractMessageLite.Builder.addAll(
            values, smartFieldValue_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public Builder clearSmartFieldValue() {
        // Replaces rather than empties the list, since it may be shared with a built component.
        smartFieldValue_ = LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string smartFieldValue = 2;</code>
       */
      public Builder addSmartFieldValueBytes(
          ByteString value) {
        // Raw bytes are added without any UTF-8 check; they are decoded when read as a String.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureSmartFieldValueIsMutable();
        smartFieldValue_.add(value);
        onChanged();
        return this;
      }

      private int formulaComparator_ = 0;
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
       */
      public boolean hasFormulaComparator() {
        return ((bitField0_ & 0x00000004) != 0);
      }
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
       */
      public PBSmartGroupFormulaComparators getFormulaComparator() {
        PBSmartGroupFormulaComparators result = PBSmartGroupFormulaComparators.valueOf(formulaComparator_);
        return result == null ? PBSmartGroupFormulaComparators.EQUALS : result;
      }
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
       */
      public Builder setFormulaComparator(PBSmartGroupFormulaComparators value) {
        // Null is rejected; otherwise the comparator's wire number is stored and bit 0x4 is set.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        formulaComparator_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>required .resource.SmartGroupFormulaComponent.PBSmartGroupFormulaComparators formulaComparator = 3;</code>
       */
      public Builder clearFormulaComparator() {
        // Clears presence and resets the raw value to 0, which reads back as EQUALS.
        bitField0_ = (bitField0_ & ~0x00000004);
        formulaComparator_ = 0;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:resource.SmartGroupFormulaComponent)
    }

    // @@protoc_insertion_point(class_scope:resource.SmartGroupFormulaComponent)
    private static final SmartGroupFormulaComponent DEFAULT_INSTANCE;
    static {
      // Default instance: both enums unset and no operands. It fails isInitialized, because both
      // required fields are absent.
      DEFAULT_INSTANCE = new SmartGroupFormulaComponent();
    }

    public static SmartGroupFormulaComponent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Same partial-parse contract as the formula parser: no required-field check here, and the
     * partial component is attached to any thrown exception.
     */
    @Deprecated public static final Parser<SmartGroupFormulaComponent>
        PARSER = new AbstractParser<SmartGroupFormulaComponent>() {
      @Override
      public SmartGroupFormulaComponent parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    public static Parser<SmartGroupFormulaComponent> parser() {
      return PARSER;
    }

    @Override
    public Parser<SmartGroupFormulaComponent> getParserForType() {
      return PARSER;
    }

    @Override
    public SmartGroupFormulaComponent getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view shared by the role mapper message and its Builder. The change type is required; the
   * formula, role, name and id are optional.
   */
  public interface SmartGroupFormulaRoleMapperOrBuilder extends
      // @@protoc_insertion_point(interface_extends:resource.SmartGroupFormulaRoleMapper)
      MessageOrBuilder {

    /**
     * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
     */
    boolean hasSmartFormula();
    /**
     * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
     */
    SmartGroupFormula getSmartFormula();
    /**
     * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
     */
    SmartGroupFormulaOrBuilder getSmartFormulaOrBuilder();

    /**
     * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
     */
    boolean hasMemberRole();
    /**
     * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
     */
    SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles getMemberRole();

    /**
     * <code>optional string smartFormulaName = 3;</code>
     */
    boolean hasSmartFormulaName();
    /**
     * <code>optional string smartFormulaName = 3;</code>
     */
    String getSmartFormulaName();
    /**
     * <code>optional string smartFormulaName = 3;</code>
     */
    ByteString
        getSmartFormulaNameBytes();

    /**
     * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
     */
    boolean hasSmartFormulaChangeType();
    /**
     * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
     */
    SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType getSmartFormulaChangeType();

    /**
     * <code>optional string smartFormulaId = 5;</code>
     */
    boolean hasSmartFormulaId();
    /**
     * <code>optional string smartFormulaId = 5;</code>
     */
    String getSmartFormulaId();
    /**
     * <code>optional string smartFormulaId = 5;</code>
     */
    ByteString
        getSmartFormulaIdBytes();
  }
  /**
   * Protobuf type {@code resource.SmartGroupFormulaRoleMapper}
   */
  public  static final class SmartGroupFormulaRoleMapper extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:resource.SmartGroupFormulaRoleMapper)
      SmartGroupFormulaRoleMapperOrBuilder {
  /**
   * Pairs an optional formula with an optional member role, optional name and id strings, and a
   * required change type. Unlike the other two messages, all five presence bits have the same
   * positions in the message and its Builder: 0x1 formula, 0x2 role, 0x4 name, 0x8 change type,
   * 0x10 id.
   */
  private static final long serialVersionUID = 0L;
    // Use SmartGroupFormulaRoleMapper.newBuilder() to construct.
    private SmartGroupFormulaRoleMapper(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * The change type defaults to raw 1 (POST) because its enum has no constant numbered 0. The
     * strings default to empty, and the formula reference stays null.
     */
    private SmartGroupFormulaRoleMapper() {
      memberRole_ = 0;
      smartFormulaName_ = "";
      smartFormulaChangeType_ = 1;
      smartFormulaId_ = "";
    }

    @Override
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new SmartGroupFormulaRoleMapper();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Descriptor at index 2 of the file.
      return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaRoleMapper_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaRoleMapper_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SmartGroupFormulaRoleMapper.class, Builder.class);
    }

    /**
     * Protobuf enum {@code resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles}
     */
    public enum PBUnifiedGroupMemberRoles
        implements ProtocolMessageEnum {
      /**
       * <code>VIEWER = 0;</code>
       */
      VIEWER(0),
      /**
       * <code>MEMBER = 1;</code>
       */
      MEMBER(1),
      /**
       * <code>MODERATOR = 2;</code>
       */
      MODERATOR(2),
      /**
       * <code>ADMIN = 3;</code>
       */
      ADMIN(3),
      /**
       * Roles numbered 0 to 3; getMemberRole reports VIEWER for an unset or unrecognized number.
       */
      ;

      /**
       * <code>VIEWER = 0;</code>
       */
      public static final int VIEWER_VALUE = 0;
      /**
       * <code>MEMBER = 1;</code>
       */
      public static final int MEMBER_VALUE = 1;
      /**
       * <code>MODERATOR = 2;</code>
       */
      public static final int MODERATOR_VALUE = 2;
      /**
       * <code>ADMIN = 3;</code>
       */
      public static final int ADMIN_VALUE = 3;


      public final int getNumber() {
        return value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static PBUnifiedGroupMemberRoles valueOf(int value) {
        return forNumber(value);
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       */
      public static PBUnifiedGroupMemberRoles forNumber(int value) {
        // Only 0 to 3 map to a role; other numbers yield null.
        switch (value) {
          case 0: return VIEWER;
          case 1: return MEMBER;
          case 2: return MODERATOR;
          case 3: return ADMIN;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<PBUnifiedGroupMemberRoles>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          PBUnifiedGroupMemberRoles> internalValueMap =
            new Internal.EnumLiteMap<PBUnifiedGroupMemberRoles>() {
              public PBUnifiedGroupMemberRoles findValueByNumber(int number) {
                return PBUnifiedGroupMemberRoles.forNumber(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // First enum nested in the role mapper's descriptor.
        return SmartGroupFormulaRoleMapper.getDescriptor().getEnumTypes().get(0);
      }

      private static final PBUnifiedGroupMemberRoles[] VALUES = values();

      public static PBUnifiedGroupMemberRoles valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private PBUnifiedGroupMemberRoles(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles)
    }

    /**
     * Protobuf enum {@code resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType}
     */
    public enum PBSmartGroupFormulaChangeType
        implements ProtocolMessageEnum {
      /**
       * <code>POST = 1;</code>
       */
      POST(1),
      /**
       * <code>PUT = 2;</code>
       */
      PUT(2),
      /**
       * <code>DELETE = 3;</code>
       */
      DELETE(3),
      /**
       * <code>NOCHANGE = 4;</code>
       */
      NOCHANGE(4),
      /**
       * Numbering starts at 1, so ordinal and wire number differ by one: POST has ordinal 0 and
       * number 1. getValueDescriptor and valueOf(descriptor) use positions, while getNumber and
       * forNumber use wire numbers.
       */
      ;

      /**
       * <code>POST = 1;</code>
       */
      public static final int POST_VALUE = 1;
      /**
       * <code>PUT = 2;</code>
       */
      public static final int PUT_VALUE = 2;
      /**
       * <code>DELETE = 3;</code>
       */
      public static final int DELETE_VALUE = 3;
      /**
       * <code>NOCHANGE = 4;</code>
       */
      public static final int NOCHANGE_VALUE = 4;


      public final int getNumber() {
        return value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static PBSmartGroupFormulaChangeType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       */
      public static PBSmartGroupFormulaChangeType forNumber(int value) {
        // 0 maps to null, so a raw 0 read from the wire is treated as an unknown value.
        switch (value) {
          case 1: return POST;
          case 2: return PUT;
          case 3: return DELETE;
          case 4: return NOCHANGE;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<PBSmartGroupFormulaChangeType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          PBSmartGroupFormulaChangeType> internalValueMap =
            new Internal.EnumLiteMap<PBSmartGroupFormulaChangeType>() {
              public PBSmartGroupFormulaChangeType findValueByNumber(int number) {
                return PBSmartGroupFormulaChangeType.forNumber(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        // The ordinal indexes the schema's value list; for example, DELETE is ordinal 2 but number
        // 3.
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // Second enum of the role mapper's descriptor.
        return SmartGroupFormulaRoleMapper.getDescriptor().getEnumTypes().get(1);
      }

      private static final PBSmartGroupFormulaChangeType[] VALUES = values();

      public static PBSmartGroupFormulaChangeType valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        // The descriptor's index is a position, so index 0 gives POST (number 1).
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private PBSmartGroupFormulaChangeType(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType)
    }

    /**
     * Presence bits for fields 1 to 5 at 0x1, 0x2, 0x4, 0x8 and 0x10.
     */
    private int bitField0_;
    public static final int SMARTFORMULA_FIELD_NUMBER = 1;
    /**
     * Null when unset; the getters substitute the formula's default instance, so callers never
     * receive null.
     */
    private SmartGroupFormula smartFormula_;
    /**
     * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
     */
    public boolean hasSmartFormula() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
     */
    public SmartGroupFormula getSmartFormula() {
      return smartFormula_ == null ? SmartGroupFormula.getDefaultInstance() : smartFormula_;
    }
    /**
     * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
     */
    public SmartGroupFormulaOrBuilder getSmartFormulaOrBuilder() {
      return smartFormula_ == null ? SmartGroupFormula.getDefaultInstance() : smartFormula_;
    }

    public static final int MEMBERROLE_FIELD_NUMBER = 2;
    private int memberRole_;
    /**
     * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
     */
    public boolean hasMemberRole() {
      // An unset role and an explicit VIEWER both store 0; only this bit tells them apart.
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
     */
    public PBUnifiedGroupMemberRoles getMemberRole() {
      PBUnifiedGroupMemberRoles result = PBUnifiedGroupMemberRoles.valueOf(memberRole_);
      // Falls back to VIEWER for an unset or unrecognized role.
      return result == null ? PBUnifiedGroupMemberRoles.VIEWER : result;
    }

    public static final int SMARTFORMULANAME_FIELD_NUMBER = 3;
    /**
     * Holds either a String or the raw ByteString read from the wire. It is volatile, so a
     * conversion cached by one thread becomes visible to others without locking.
     */
    private volatile Object smartFormulaName_;
    /**
     * <code>optional string smartFormulaName = 3;</code>
     */
    public boolean hasSmartFormulaName() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>optional string smartFormulaName = 3;</code>
     */
    public String getSmartFormulaName() {
      // A String is returned as is. Bytes are decoded, and the decoded String replaces them only
      // if the bytes were valid UTF-8; invalid bytes stay stored so writeTo reproduces them
      // exactly, and each call decodes them again.
      Object ref = smartFormulaName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          smartFormulaName_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string smartFormulaName = 3;</code>
     */
    public ByteString
        getSmartFormulaNameBytes() {
      // The reverse cache: a stored String is encoded once, and the ByteString is kept for later
      // serialization.
      Object ref = smartFormulaName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        smartFormulaName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int SMARTFORMULACHANGETYPE_FIELD_NUMBER = 4;
    private int smartFormulaChangeType_;
    /**
     * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
     */
    public boolean hasSmartFormulaChangeType() {
      // Required field: isInitialized fails while this bit is clear.
      return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
     */
    public PBSmartGroupFormulaChangeType getSmartFormulaChangeType() {
      PBSmartGroupFormulaChangeType result = PBSmartGroupFormulaChangeType.valueOf(smartFormulaChangeType_);
      // Falls back to POST for an unset or unrecognized change type, which matches the raw default
      // of 1.
      return result == null ? PBSmartGroupFormulaChangeType.POST : result;
    }

    public static final int SMARTFORMULAID_FIELD_NUMBER = 5;
    private volatile Object smartFormulaId_;
    /**
     * <code>optional string smartFormulaId = 5;</code>
     */
    public boolean hasSmartFormulaId() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <code>optional string smartFormulaId = 5;</code>
     */
    public String getSmartFormulaId() {
      // Same lazy String and ByteString conversion as for the name.
      Object ref = smartFormulaId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          smartFormulaId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string smartFormulaId = 5;</code>
     */
    public ByteString
        getSmartFormulaIdBytes() {
      // Caches the UTF-8 encoding of a stored String for reuse when writing.
      Object ref = smartFormulaId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        smartFormulaId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Three-state cache, as in the other messages: -1 unknown, 0 incomplete, 1 complete.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // The change type is the only required field here. A present formula must also be complete,
      // recursively through its components and sub-formulas; an absent formula is not checked.
      if (!hasSmartFormulaChangeType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (hasSmartFormula()) {
        if (!getSmartFormula().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Each field is written only when its presence bit is set, in field order 1 to 5. The
      // formula goes out through getSmartFormula as a nested length-delimited message.
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeMessage(1, getSmartFormula());
      }
      if (((bitField0_ & 0x00000002) != 0)) {
        output.writeEnum(2, memberRole_);
      }
      if (((bitField0_ & 0x00000004) != 0)) {
        // writeString accepts either stored form, String or ByteString.
        GeneratedMessageV3.writeString(output, 3, smartFormulaName_);
      }
      if (((bitField0_ & 0x00000008) != 0)) {
        output.writeEnum(4, smartFormulaChangeType_);
      }
      if (((bitField0_ & 0x00000010) != 0)) {
        GeneratedMessageV3.writeString(output, 5, smartFormulaId_);
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) != 0)) {
        // The nested formula's size includes its tag, length prefix and its own cached size.
        size += CodedOutputStream
          .computeMessageSize(1, getSmartFormula());
      }
      if (((bitField0_ & 0x00000002) != 0)) {
        size += CodedOutputStream
          .computeEnumSize(2, memberRole_);
      }
      if (((bitField0_ & 0x00000004) != 0)) {
        // computeStringSize likewise accepts either form; no UTF-8 encoding is needed when the
        // value is already a ByteString.
        size += GeneratedMessageV3.computeStringSize(3, smartFormulaName_);
      }
      if (((bitField0_ & 0x00000008) != 0)) {
        size += CodedOutputStream
          .computeEnumSize(4, smartFormulaChangeType_);
      }
      if (((bitField0_ & 0x00000010) != 0)) {
        size += GeneratedMessageV3.computeStringSize(5, smartFormulaId_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof SmartGroupFormulaRoleMapper)) {
        return super.equals(obj);
      }
      SmartGroupFormulaRoleMapper other = (SmartGroupFormulaRoleMapper) obj;

      // Compares presence and then value for each field. The strings are compared through their
      // getters, so a name stored as bytes equals the same name stored as a String.
      if (hasSmartFormula() != other.hasSmartFormula()) return false;
      if (hasSmartFormula()) {
        if (!getSmartFormula()
            .equals(other.getSmartFormula())) return false;
      }
      if (hasMemberRole() != other.hasMemberRole()) return false;
      if (hasMemberRole()) {
        if (memberRole_ != other.memberRole_) return false;
      }
      if (hasSmartFormulaName() != other.hasSmartFormulaName()) return false;
      if (hasSmartFormulaName()) {
        if (!getSmartFormulaName()
            .equals(other.getSmartFormulaName())) return false;
      }
      if (hasSmartFormulaChangeType() != other.hasSmartFormulaChangeType()) return false;
      if (hasSmartFormulaChangeType()) {
        if (smartFormulaChangeType_ != other.smartFormulaChangeType_) return false;
      }
      if (hasSmartFormulaId() != other.hasSmartFormulaId()) return false;
      if (hasSmartFormulaId()) {
        if (!getSmartFormulaId()
            .equals(other.getSmartFormulaId())) return false;
      }
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // Mixes in the descriptor, each present field with its number, and then the unknown fields.
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasSmartFormula()) {
        hash = (37 * hash) + SMARTFORMULA_FIELD_NUMBER;
        hash = (53 * hash) + getSmartFormula().hashCode();
      }
      if (hasMemberRole()) {
        hash = (37 * hash) + MEMBERROLE_FIELD_NUMBER;
        hash = (53 * hash) + memberRole_;
      }
      if (hasSmartFormulaName()) {
        hash = (37 * hash) + SMARTFORMULANAME_FIELD_NUMBER;
        hash = (53 * hash) + getSmartFormulaName().hashCode();
      }
      if (hasSmartFormulaChangeType()) {
        hash = (37 * hash) + SMARTFORMULACHANGETYPE_FIELD_NUMBER;
        hash = (53 * hash) + smartFormulaChangeType_;
      }
      if (hasSmartFormulaId()) {
        hash = (37 * hash) + SMARTFORMULAID_FIELD_NUMBER;
        hash = (53 * hash) + getSmartFormulaId().hashCode();
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * These throw InvalidProtocolBufferException when smartFormulaChangeType is absent, or when a
     * present formula has a component missing a required enum.
     */
    public static SmartGroupFormulaRoleMapper parseFrom(ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads one length-prefixed role mapper from a stream that may hold several.
     */
    public static SmartGroupFormulaRoleMapper parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static SmartGroupFormulaRoleMapper parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SmartGroupFormulaRoleMapper parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Starts from an empty Builder, in which the change type holds raw 1 but is not yet marked
      // present.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SmartGroupFormulaRoleMapper prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code resource.SmartGroupFormulaRoleMapper}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:resource.SmartGroupFormulaRoleMapper)
        SmartGroupFormulaRoleMapperOrBuilder {
      /**
       * Mutable counterpart of SmartGroupFormulaRoleMapper. The nested formula is held directly in
       * smartFormula_ until a builder for it is requested; from then on it lives in a
       * SingleFieldBuilderV3 and smartFormula_ is null.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaRoleMapper_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaRoleMapper_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SmartGroupFormulaRoleMapper.class, Builder.class);
      }

      // Construct using com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper.newBuilder()
      private Builder() {
        // Delegates to maybeForceBuilderInitialization, which creates the nested field builder
        // only when the runtime flag asks for it.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Creates the nested field builder eagerly only when the runtime's alwaysUseFieldBuilders
       * flag is set; otherwise it is made on demand.
       */
      private void maybeForceBuilderInitialization() {
        if (SmartGroupFormulaRoleMapper.alwaysUseFieldBuilders) {
          getSmartFormulaFieldBuilder();
        }
      }
      @Override
      public Builder clear() {
        // Restores the defaults: the formula becomes null or a cleared field builder, the role 0,
        // the strings empty and the change type 1. Every presence bit is cleared.
        super.clear();
        if (smartFormulaBuilder_ == null) {
          smartFormula_ = null;
        } else {
          smartFormulaBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        memberRole_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        smartFormulaName_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        smartFormulaChangeType_ = 1;
        bitField0_ = (bitField0_ & ~0x00000008);
        smartFormulaId_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return SmartGroupFormulaProto.internal_static_resource_SmartGroupFormulaRoleMapper_descriptor;
      }

      @Override
      public SmartGroupFormulaRoleMapper getDefaultInstanceForType() {
        return SmartGroupFormulaRoleMapper.getDefaultInstance();
      }

      @Override
      public SmartGroupFormulaRoleMapper build() {
        // Throws if the change type is unset or a present formula is incomplete.
        SmartGroupFormulaRoleMapper result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public SmartGroupFormulaRoleMapper buildPartial() {
        // Bits map one to one. The formula is copied only when present, taken from the field
        // builder if one exists. The other fields are copied raw even when unset, so their
        // defaults carry over while the cleared bit marks them absent.
        SmartGroupFormulaRoleMapper result = new SmartGroupFormulaRoleMapper(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          if (smartFormulaBuilder_ == null) {
            result.smartFormula_ = smartFormula_;
          } else {
            result.smartFormula_ = smartFormulaBuilder_.build();
          }
          to_bitField0_ |= 0x00000001;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          to_bitField0_ |= 0x00000002;
        }
        result.memberRole_ = memberRole_;
        if (((from_bitField0_ & 0x00000004) != 0)) {
          to_bitField0_ |= 0x00000004;
        }
        result.smartFormulaName_ = smartFormulaName_;
        if (((from_bitField0_ & 0x00000008) != 0)) {
          to_bitField0_ |= 0x00000008;
        }
        result.smartFormulaChangeType_ = smartFormulaChangeType_;
        if (((from_bitField0_ & 0x00000010) != 0)) {
          to_bitField0_ |= 0x00000010;
        }
        result.smartFormulaId_ = smartFormulaId_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return (Builder) super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A role mapper of this exact type takes the typed merge; anything else goes through
        // reflection.
        if (other instanceof SmartGroupFormulaRoleMapper) {
          return mergeFrom((SmartGroupFormulaRoleMapper)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SmartGroupFormulaRoleMapper other) {
        // Present fields in the other message overwrite this Builder's values, except the formula,
        // which merges into any formula already here. Strings are copied in whatever form the
        // other message holds them, String or bytes, without conversion.
        if (other == SmartGroupFormulaRoleMapper.getDefaultInstance()) return this;
        if (other.hasSmartFormula()) {
          mergeSmartFormula(other.getSmartFormula());
        }
        if (other.hasMemberRole()) {
          setMemberRole(other.getMemberRole());
        }
        if (other.hasSmartFormulaName()) {
          bitField0_ |= 0x00000004;
          smartFormulaName_ = other.smartFormulaName_;
          onChanged();
        }
        if (other.hasSmartFormulaChangeType()) {
          setSmartFormulaChangeType(other.getSmartFormulaChangeType());
        }
        if (other.hasSmartFormulaId()) {
          bitField0_ |= 0x00000010;
          smartFormulaId_ = other.smartFormulaId_;
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // Not memoized; it checks the required change type and, if present, the nested formula
        // tree.
        if (!hasSmartFormulaChangeType()) {
          return false;
        }
        if (hasSmartFormula()) {
          if (!getSmartFormula().isInitialized()) {
            return false;
          }
        }
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected before any input is read.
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
              case 10: {
                // Reads the nested formula straight into the field builder's builder, so a second
                // occurrence of field 1 in the input merges into the first rather than replacing
                // it.
                input.readMessage(
                    getSmartFormulaFieldBuilder().getBuilder(),
                    extensionRegistry);
                bitField0_ |= 0x00000001;
                break;
              } // case 10
              case 16: {
                // Tag 16 is field 2 as a varint; an unknown role number is kept as an unknown
                // field, leaving the role unset.
                int tmpRaw = input.readEnum();
                PBUnifiedGroupMemberRoles tmpValue =
                    PBUnifiedGroupMemberRoles.forNumber(tmpRaw);
                if (tmpValue == null) {
                  mergeUnknownVarintField(2, tmpRaw);
                } else {
                  memberRole_ = tmpRaw;
                  bitField0_ |= 0x00000002;
                }
                break;
              } // case 16
              case 26: {
                // Tag 26 is field 3, length-delimited; the name is stored as raw bytes without
                // UTF-8 validation.
                smartFormulaName_ = input.readBytes();
                bitField0_ |= 0x00000004;
                break;
              } // case 26
              case 32: {
                // A raw 0 or any number above 4 is not a change type: it goes to the unknown
                // fields, and the required field stays unset unless a later valid field 4 follows.
                // Without one, a checking parse fails.
                int tmpRaw = input.readEnum();
                PBSmartGroupFormulaChangeType tmpValue =
                    PBSmartGroupFormulaChangeType.forNumber(tmpRaw);
                if (tmpValue == null) {
                  mergeUnknownVarintField(4, tmpRaw);
                } else {
                  smartFormulaChangeType_ = tmpRaw;
                  bitField0_ |= 0x00000008;
                }
                break;
              } // case 32
              case 42: {
                // Tag 42 is field 5, length-delimited; the id is stored as raw bytes.
                smartFormulaId_ = input.readBytes();
                bitField0_ |= 0x00000010;
                break;
              } // case 42
              default: {
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          throw e.unwrapIOException();
        } finally {
          // Notifies any parent Builder even when parsing throws.
          onChanged();
        } // finally
        return this;
      }
      private int bitField0_;

      /**
       * Plain storage for the nested formula, used until getSmartFormulaFieldBuilder moves it into
       * smartFormulaBuilder_.
       */
      private SmartGroupFormula smartFormula_;
      private SingleFieldBuilderV3<
          SmartGroupFormula, SmartGroupFormula.Builder, SmartGroupFormulaOrBuilder> smartFormulaBuilder_;
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public boolean hasSmartFormula() {
        return ((bitField0_ & 0x00000001) != 0);
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public SmartGroupFormula getSmartFormula() {
        if (smartFormulaBuilder_ == null) {
          // Returns the default formula when none is set, never null.
          return smartFormula_ == null ? SmartGroupFormula.getDefaultInstance() : smartFormula_;
        } else {
          return smartFormulaBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public Builder setSmartFormula(SmartGroupFormula value) {
        // In plain mode the value replaces any previous formula, and null throws. Presence is set
        // in both modes.
        if (smartFormulaBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          smartFormula_ = value;
          onChanged();
        } else {
          smartFormulaBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public Builder setSmartFormula(
          SmartGroupFormula.Builder builderForValue) {
        if (smartFormulaBuilder_ == null) {
          // The passed builder is built at once, so it must be complete; build throws
          // UninitializedMessageException otherwise.
          smartFormula_ = builderForValue.build();
          onChanged();
        } else {
          smartFormulaBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public Builder mergeSmartFormula(SmartGroupFormula value) {
        // Merges only into a formula that is present and is not the shared default; with no
        // formula yet, value is stored as is. Otherwise a new formula is built from the current
        // one merged with value, which appends both lists and takes value's operator if set.
        // buildPartial allows an incomplete result.
        if (smartFormulaBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0) &&
              smartFormula_ != null &&
              smartFormula_ != SmartGroupFormula.getDefaultInstance()) {
            smartFormula_ =
              SmartGroupFormula.newBuilder(smartFormula_).mergeFrom(value).buildPartial();
          } else {
            smartFormula_ = value;
          }
          onChanged();
        } else {
          smartFormulaBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public Builder clearSmartFormula() {
        // Drops the formula in either mode and clears its presence bit.
        if (smartFormulaBuilder_ == null) {
          smartFormula_ = null;
          onChanged();
        } else {
          smartFormulaBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public SmartGroupFormula.Builder getSmartFormulaBuilder() {
        // Marks the formula present before any edit, so even an untouched builder makes the
        // formula serialize as an empty nested message.
        bitField0_ |= 0x00000001;
        onChanged();
        return getSmartFormulaFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      public SmartGroupFormulaOrBuilder getSmartFormulaOrBuilder() {
        if (smartFormulaBuilder_ != null) {
          // In field-builder mode this may return the open builder rather than a built formula.
          return smartFormulaBuilder_.getMessageOrBuilder();
        } else {
          return smartFormula_ == null ?
              SmartGroupFormula.getDefaultInstance() : smartFormula_;
        }
      }
      /**
       * <code>optional .resource.SmartGroupFormula smartFormula = 1;</code>
       */
      private SingleFieldBuilderV3<
          SmartGroupFormula, SmartGroupFormula.Builder, SmartGroupFormulaOrBuilder> 
          getSmartFormulaFieldBuilder() {
        // Seeds the field builder with the current formula, or the default instance when none is
        // set, then drops the plain reference.
        if (smartFormulaBuilder_ == null) {
          smartFormulaBuilder_ = new SingleFieldBuilderV3<
              SmartGroupFormula, SmartGroupFormula.Builder, SmartGroupFormulaOrBuilder>(
                  getSmartFormula(),
                  getParentForChildren(),
                  isClean());
          smartFormula_ = null;
        }
        return smartFormulaBuilder_;
      }

      private int memberRole_ = 0;
      /**
       * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
       */
      public boolean hasMemberRole() {
        return ((bitField0_ & 0x00000002) != 0);
      }
      /**
       * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
       */
      public PBUnifiedGroupMemberRoles getMemberRole() {
        PBUnifiedGroupMemberRoles result = PBUnifiedGroupMemberRoles.valueOf(memberRole_);
        return result == null ? PBUnifiedGroupMemberRoles.VIEWER : result;
      }
      /**
       * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
       */
      public Builder setMemberRole(PBUnifiedGroupMemberRoles value) {
        // Null is rejected; otherwise the role's wire number is stored and bit 0x2 is set.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        memberRole_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>optional .resource.SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles memberRole = 2;</code>
       */
      public Builder clearMemberRole() {
        // Clears presence and resets the raw value to 0, which reads back as VIEWER.
        bitField0_ = (bitField0_ & ~0x00000002);
        memberRole_ = 0;
        onChanged();
        return this;
      }

      /**
       * String or raw ByteString, converted lazily in the getters below.
       */
      private Object smartFormulaName_ = "";
      /**
       * <code>optional string smartFormulaName = 3;</code>
       */
      public boolean hasSmartFormulaName() {
        return ((bitField0_ & 0x00000004) != 0);
      }
      /**
       * <code>optional string smartFormulaName = 3;</code>
       */
      public String getSmartFormulaName() {
        // Decodes stored bytes, and caches the String only if the bytes were valid UTF-8.
        Object ref = smartFormulaName_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            smartFormulaName_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string smartFormulaName = 3;</code>
       */
      public ByteString
          getSmartFormulaNameBytes() {
        // Encodes a stored String once and keeps the bytes for later use.
        Object ref = smartFormulaName_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          smartFormulaName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string smartFormulaName = 3;</code>
       */
      public Builder setSmartFormulaName(
          String value) {
        // Null is rejected before presence is marked.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        smartFormulaName_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string smartFormulaName = 3;</code>
       */
      public Builder clearSmartFormulaName() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Resets to the default instance's value, the empty string, with presence cleared.
        smartFormulaName_ = getDefaultInstance().getSmartFormulaName();
        onChanged();
        return this;
      }
      /**
       * <code>optional string smartFormulaName = 3;</code>
       */
      public Builder setSmartFormulaNameBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        // Raw bytes are stored without UTF-8 validation.
        smartFormulaName_ = value;
        onChanged();
        return this;
      }

      /**
       * The Builder's default of 1 matches the message constructor and clear.
       */
      private int smartFormulaChangeType_ = 1;
      /**
       * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
       */
      public boolean hasSmartFormulaChangeType() {
        return ((bitField0_ & 0x00000008) != 0);
      }
      /**
       * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
       */
      public PBSmartGroupFormulaChangeType getSmartFormulaChangeType() {
        PBSmartGroupFormulaChangeType result = PBSmartGroupFormulaChangeType.valueOf(smartFormulaChangeType_);
        return result == null ? PBSmartGroupFormulaChangeType.POST : result;
      }
      /**
       * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
       */
      public Builder setSmartFormulaChangeType(PBSmartGroupFormulaChangeType value) {
        // Null is rejected; otherwise the change type's wire number is stored and bit 0x8 is set.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000008;
        smartFormulaChangeType_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>required .resource.SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType smartFormulaChangeType = 4;</code>
       */
      public Builder clearSmartFormulaChangeType() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Clearing restores raw 1 (POST), not 0, and leaves the required field unset.
        smartFormulaChangeType_ = 1;
        onChanged();
        return this;
      }

      private Object smartFormulaId_ = "";
      /**
       * <code>optional string smartFormulaId = 5;</code>
       */
      public boolean hasSmartFormulaId() {
        return ((bitField0_ & 0x00000010) != 0);
      }
      /**
       * <code>optional string smartFormulaId = 5;</code>
       */
      public String getSmartFormulaId() {
        Object ref = smartFormulaId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            smartFormulaId_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string smartFormulaId = 5;</code>
       */
      public ByteString
          getSmartFormulaIdBytes() {
        Object ref = smartFormulaId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          smartFormulaId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string smartFormulaId = 5;</code>
       */
      public Builder setSmartFormulaId(
          String value) {
        // Null is rejected before presence is marked.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        smartFormulaId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string smartFormulaId = 5;</code>
       */
      public Builder clearSmartFormulaId() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Resets the id to the default instance's empty string and clears bit 0x10.
        smartFormulaId_ = getDefaultInstance().getSmartFormulaId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string smartFormulaId = 5;</code>
       */
      public Builder setSmartFormulaIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        // Raw bytes are stored without UTF-8 validation.
        smartFormulaId_ = value;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:resource.SmartGroupFormulaRoleMapper)
    }

    // @@protoc_insertion_point(class_scope:resource.SmartGroupFormulaRoleMapper)
    private static final SmartGroupFormulaRoleMapper DEFAULT_INSTANCE;
    static {
      // Default instance: no formula, role 0, empty strings, change type raw 1, all bits clear. It
      // fails isInitialized because the change type is absent.
      DEFAULT_INSTANCE = new SmartGroupFormulaRoleMapper();
    }

    public static SmartGroupFormulaRoleMapper getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Same partial-parse contract as the other parsers: no required-field check here, and the
     * partial result is attached to any thrown exception.
     */
    @Deprecated public static final Parser<SmartGroupFormulaRoleMapper>
        PARSER = new AbstractParser<SmartGroupFormulaRoleMapper>() {
      @Override
      public SmartGroupFormulaRoleMapper parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    public static Parser<SmartGroupFormulaRoleMapper> parser() {
      return PARSER;
    }

    @Override
    public Parser<SmartGroupFormulaRoleMapper> getParserForType() {
      return PARSER;
    }

    @Override
    public SmartGroupFormulaRoleMapper getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Returns the file descriptor built in the static block. Each nested getDescriptor reaches its
   * own descriptor through the static fields that were set from it.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }

  // @@protoc_insertion_point(outer_class_scope)
}
