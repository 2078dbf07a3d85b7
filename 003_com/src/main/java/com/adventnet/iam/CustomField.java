package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CustomField class used to create custom data type fields
 */
public class CustomField extends VO{
   

    private String cfName = null;
    private Object cfValue = null;
    private Object cfDefaultValue = null;
    private DataTypes cfDataType = null;
    private String columnIdentifier = null;
    
    /**
     * CustomField Data Type
     *
     */
    public static enum DataTypes {

        /**
         * Each constant carries the fully qualified Java class name of its type, which getTypeName
         * returns, e.g. LONG gives "java.lang.Long".
         */
        STRING(String.class.getName()), LONG(Long.class.getName()), BOOLEAN(Boolean.class.getName()), DOUBLE(Double.class.getName()), INTEGER(Integer.class.getName());

        private final String dtName;

        DataTypes(String dtName) {
            this.dtName = dtName;
        }
        /**
         * returns the datatype name.
         * @return datatype name
         */
        public String getTypeName() {
            return dtName;
        }
        
        public static DataTypes getType(String type) {
            if (IAMUtil.isValid(type)) {
                try {
                    // Matching ignores case, so "long" and "Long" both give LONG. An unknown name
                    // is logged and yields null rather than an exception.
                    return DataTypes.valueOf(type.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(CustomField.class.getName()).log(Level.WARNING, "Unknown CustomField DataType " + type, e);
                }
            }
            return null;
        }
    };

    public CustomField() {
    }

    /**
     * Used to construct CustomField VO from existing data map
     * @param map Data Map
     */
    public CustomField(Map<String, Object> map) {
        super(map);
        this.initialize(map);
    }

    /**
     * Used to construct new CustomField VO using field name and value
     * @param customFieldName  CustomField Name
     * @param customFieldValue CustomField Value
     */
    public CustomField(String customFieldName, Object customFieldValue) {
        Map<String, Object> map = new HashMap(4);
        map.put("cfName", customFieldName);
        map.put("cfValue", customFieldValue);
        this.initialize(map);
    }

    /**
     * Used to construct new CustomField VO using field name, default value and datatype
     * @param customFieldName          CustomField name
     * @param customFieldDefaultValue  CustomField Default Value
     * @param customFieldDataTypes     DataType of VO
     * @see com.adventnet.iam.CustomField.DataTypes
     */
    public CustomField(String customFieldName, Object customFieldDefaultValue, DataTypes customFieldDataTypes) {
        Map<String, Object> map = new HashMap(4);
        map.put("cfName", customFieldName);
        map.put("cfDefaultValue", customFieldDefaultValue);
        // The type is stored by enum name so that getType in initialize reads it back to the same
        // constant.
        map.put("cfType", customFieldDataTypes != null ? customFieldDataTypes.name() : null);
        this.initialize(map);
    }

    @Override
    public void initialize(Map<String, Object> map) {
        super.initialize(map);
        this.cfName = (String) map.get("cfName");
        this.cfValue = map.get("cfValue");
        this.cfDefaultValue = map.get("cfDefaultValue");
        // A missing or unknown cfType leaves the data type null, and the value getters then return
        // stored values unconverted.
        this.cfDataType = DataTypes.getType((String) map.get("cfType"));
        // The column identifier can only be set from a map, through the "ci" key.
        this.columnIdentifier = (String)map.get("ci");
    }

    /**
     * Returns the Data in desired field Type
     * @param data Value
     * @param dt Desired Data Type
     * @return Data converted to the desired type, or the given data if it cannot be converted
     */
    public Object convertDataToDesiredType(Object data, DataTypes dt) {
        // Data that IAMUtil.isValid rejects, or a null type, is returned unchanged. A failed
        // conversion is logged and also returns the original data, so callers never see the
        // exception.
        if (IAMUtil.isValid(data) && dt != null) {
            try {
                switch (dt) {
                    case STRING:
                        return getString(data);
                    case LONG:
                        return getLong(data);
                    case BOOLEAN:
                        return getBoolean(data);
                    case DOUBLE:
                        return getDouble(data);
                    case INTEGER:
                        return getInteger(data);
                }
            } catch (Exception e) {
                Logger.getLogger(CustomField.class.getName()).log(Level.WARNING, "Exception while converting CustomField Data to desired DataType : " + dt.getTypeName(), e);
            }
        }
        return data;
    }

    /**
     * Returns CustomField Name.
     * @return CustomField Name
     */
    public String getCustomFieldName() {
        return this.cfName;
    }

    /**
     * Set CustomField Name.
     * @param cfName CustomField Name
     */
    public void setCustomFieldName(String cfName) {
        this.cfName = cfName;
    }

    /**
     * Returns CustomField Value in same type as data type.
     * @return CustomField Value
     */
    public Object getCustomFieldValue() {
        // Conversion runs on every read. The stored value keeps whatever type it was set with.
        return convertDataToDesiredType(this.cfValue, this.cfDataType);
    }

    /**
     * Set CustomField Value
     * @param cfValue CustomField Value or null
     */
    public void setCustomFieldValue(Object cfValue) {
        this.cfValue = cfValue;
    }

    /**
     * Returns CustomField Default Value in same type as data type.
     * @return CustomField Default Value
     */
    public Object getCustomFieldDefaultValue() {
        return convertDataToDesiredType(this.cfDefaultValue, this.cfDataType);
    }

    /**
     * Set CustomField Default Value
     * @param cfDefaultValue CustomField Default Value or null
     */
    public void setCustomFieldDefaultValue(Object cfDefaultValue) {
        this.cfDefaultValue = cfDefaultValue;
    }

    /**
     * Returns CustomField Value or Default Value in same type as data type.
     * @return CustomField Value or Default Value
     */
    public Object getCustomFieldValueOrDefaultValue() {
        // The choice depends on the raw value being non-null. A value that fails conversion is
        // still returned in place of the default.
        return (cfValue != null) ? this.getCustomFieldValue() : this.getCustomFieldDefaultValue();
    }

    /**
     * Returns CustomField Data Type
     * @return CustomField Data Type
     */
    public DataTypes getCustomFieldDataType() {
        return this.cfDataType;
    }

    /**
     * Set CustomField Data Type
     * @param ctDataType CustomField Data Type
     */
    public void setCustomFiledDataType(DataTypes ctDataType) {
        this.cfDataType = ctDataType;
    }

    /**
     * Returns Service Specific Column Identifier
     * @return Service Specific Column Identifier
     */
    public String getColumnIdentifier(){
        return this.columnIdentifier;
    }
    
    /**
     * gets Map data of CustomField
     * @return data map
     */
    @Override
    public Map<String, Object> getData() {
        // Keys match those read by initialize, and values are the raw unconverted fields.
        Map<String, Object> map = new HashMap();
        map.put("cfName", cfName);
        map.put("cfValue", cfValue);
        map.put("cfDefaultValue", cfDefaultValue);
        map.put("cfType", this.cfDataType != null ? this.cfDataType.name() : null);
        map.put("ci",this.columnIdentifier);
        return map;
    }
}
