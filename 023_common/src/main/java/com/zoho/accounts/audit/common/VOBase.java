/*
 * Converts value objects to nested maps, and to JSON text through org.json, then rebuilds them by
 * reflection. serializeObject writes a container map with three parts: the class name, an optional
 * meta map built from @SerializeMetaField fields plus a serialization timestamp, and a data map
 * built from @SerializeField fields. serializeData is applied to each value, which puts arrays and
 * HashSets into wrapper objects and turns enums into prefixed strings. deSerializeData walks that
 * structure back: it builds the named class through its no-argument constructor, applies meta
 * before data, and replaces wrappers with the arrays or sets they hold. The top object's meta map
 * is passed down to nested objects, so their @SkipEqualOuterWrapperField meta entries can be left
 * out when equal and later read from it.
 */
package com.zoho.accounts.audit.common;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic Serialization of Value Object
 */
public abstract class VOBase extends ComparableKey {
    
    /**
     * Initial value of the version meta field of every newly constructed object.
     */
    public static final String CURRENT_VERSION_ID = "1.0";
    
    /**
     * Container key holding the fully qualified class name; deSerializeData treats a map carrying
     * it as an object to rebuild and a map without it as a plain map.
     */
    public static final String CLASSNAME_KEY = "_vo_clz";
    public static final String DATA_KEY = "_vo_data";
    /**
     * Container key for the meta map; it is left out when meta is not requested or CommonUtil
     * rejects the collected meta map.
     */
    public static final String META_KEY = "_vo_meta";
    /**
     * Prefix of every field entry in data and meta maps, so field "version" is stored under
     * "_vo_fn_version".
     */
    private static final String FIELD_KEY_PREFIX = "_vo_fn_";
    
    /**
     * Enum constants are written as marker, class name, marker, constant name, and deSerializeData
     * treats any string starting with the marker as an enum.
     */
    public static final String ENUM_TYPE_KEY_SPLITTER = "_vo_enum_";
    
    /**
     * Used by _initFieldKeyPrefix to record the field that failed before the error is rethrown.
     */
    protected static final Logger LOGGER  = Logger.getLogger(VOBase.class.getName());
    
    /**
     * Fields with this mark are read by collectFieldsWithAnnotation into the data map and written
     * back by _initFieldKeyPrefix; fields declared on the runtime class and on each superclass are
     * included.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface SerializeField {
    }
    
    /**
     * Same handling as SerializeField, but the values go to the meta map instead of the data map.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface SerializeMetaField {
    }
    
    /**
     * On a meta field, lets a nested object omit a value equal to the same entry in the parent
     * meta, and on reading take the parent's value when its own is missing.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface SkipEqualOuterWrapperField {
    }
    
    /**
     * Non Primitive VO fields should have internal wrapper objects, to serialize array and HashSet data type
     */
    public static abstract class VODataWrapper extends VOBase {

        @SerializeField
        protected Object value = null;
        
        /**
         * Fills value from the raw container, serializing each element with the same meta flag and
         * parent meta as the enclosing object.
         */
        abstract void setData (Object data, boolean includeMeta, Map<String, Object> commonParentMeta);
        
        /**
         * Rebuilds the raw container from the deserialized value; deSerializeData replaces the
         * wrapper with this result.
         */
        abstract Object getData ();

        /**
         * Returning null makes _getData keep the collector of annotated fields, so a wrapper's
         * data is only its value field.
         */
        @Override
        protected Map<String, Object> collectData(Map<String, Object> collector) {
            return null;
        }

    }
    
    /**
     * 
     * {@link VOBase.VODataWrapper} class for Array DataType
     *
     */
    public static class VOArrayWrapper extends VODataWrapper {

        /**
         * Elements are read through java.lang.reflect.Array, so primitive arrays are handled too,
         * with their elements boxed.
         */
        @Override
        void setData (Object data, boolean includeMeta, Map<String, Object> commonParentMeta) {
            List<Object> serData = new ArrayList<>();
            Class<?> typeClz = null;
            for (int itr=0; itr<Array.getLength(data); itr++) {
                Object obj = Array.get(data, itr);
                Class<?> ctClz = obj.getClass();
                if (typeClz == null) {
                    typeClz = ctClz;
                }
                else if (typeClz != ctClz) {
                    throw new RuntimeException("Array Value of Different Class Types Present");
                }
                Object seCData = serializeData(obj, includeMeta, commonParentMeta);
                serData.add(seCData);
            }
            // value is set only when CommonUtil accepts the list; otherwise it stays null and
            // getData returns null.
            if (CommonUtil.isValidCollection(serData)) {
                this.value = serData;
            }
        }

        /**
         * The array's component type comes from the first element's runtime class, so an int[]
         * written as boxed Integers comes back as an Integer[], while a String[] comes back as a
         * String[].
         */
        @SuppressWarnings("unchecked")
        @Override
        Object getData() {
            List<Object> listWrapper = (List<Object>)value;
            Object dtAr = null;
            if (CommonUtil.isValidCollection(listWrapper)) {
                Class<?> insType = listWrapper.get(0).getClass();
                dtAr = Array.newInstance(insType, listWrapper.size());
                for (int itr=0; itr<listWrapper.size(); itr++) {
                    Object val = listWrapper.get(itr);
                    Array.set(dtAr, itr, val);
                }
            }
            return dtAr;
        }

        
    }
    
    /**
     * 
     * {@link VOBase.VODataWrapper} class for HashSet DataType
     *
     */
    public static class VOHashSetWrapper extends VODataWrapper {
        
        /**
         * The list follows the set's iteration order; serializeData sends only HashSet instances
         * here, so the cast holds for its calls.
         */
        @Override
        void setData (Object data, boolean includeMeta, Map<String, Object> commonParentMeta) {
            List<Object> serData = new ArrayList<>();
            @SuppressWarnings("unchecked")
            HashSet<Object> setDt = (HashSet<Object>)data;
            for (Object obj : setDt) {
                Object seCData = serializeData(obj, includeMeta, commonParentMeta);
                serData.add(seCData);
            }
            if (CommonUtil.isValidCollection(serData)) {
                this.value = serData;
            }
        }

        /**
         * Copies the deserialized elements into a new HashSet; elements that are equal after
         * deserialization collapse into one.
         */
        @SuppressWarnings("unchecked")
        @Override
        Object getData() {
            List<Object> listWrapper = (List<Object>)value;
            HashSet<Object> dtSet = null;
            if (CommonUtil.isValidCollection(listWrapper)) {
                dtSet = new HashSet<Object>(listWrapper.size());
                dtSet.addAll(listWrapper);
            }
            return dtSet;
        }
        
    }
    
    /**
     * Set at construction and, on deserialization, overwritten from meta because the constructor
     * runs before _initFieldKeyPrefix; a nested object with the same time as its parent omits it.
     */
    @SkipEqualOuterWrapperField
    @SerializeMetaField
    private long createdTime = System.currentTimeMillis();
    
    /**
     * Written to meta unless equal to the parent's version; restored from its own meta or, when
     * missing, the parent's.
     */
    @SkipEqualOuterWrapperField
    @SerializeMetaField
    private String version = CURRENT_VERSION_ID;
    
    /**
     * Stays -1 on objects that were never deserialized; serializing writes the current time into
     * meta but does not change this field.
     */
    private long serializedTime = -1;
    /**
     * Set to the clock time at the end of _initializeMeta, even when no meta was available.
     */
    private long deSerializedTime = -1;
    
    /**
     * A no-argument constructor is required: serializeObject checks for it and deSerializeData
     * calls it reflectively after making it accessible.
     */
    protected VOBase() {
    }
    
    /**
     * Called after the deserialization of VO or DataWrapper Classes <br><br>
     * It could be helpful in case of adding or removing deserialization member variable
     * @param data
     */
    protected void initialize (Map<String, Object> data) {
        
    }
    
    /**
     * Should implement serialization Hook Logic for Internal DataToBeSaved during Serialization <br><br>
     * By default , all {@link SerializeField} annotated member variables will be added as Data
     * @param collector
     * @return
     */
    protected abstract Map<String, Object> collectData (Map<String, Object> collector);
    
    /**
     * Called at deSerialization, at time of deserializing meta data {@link VOBase#META_KEY}.
     * @param meta
     * @param commonParentMeta
     */
    protected void initializeMeta (Map<String, Object> meta, Map<String, Object> commonParentMeta) {
        
    }
    
    /**
     * Should implement serialization Hook Logic for Internal MetaData during Serialization
     * @param commonParentMeta
     * @param collector
     * @return
     */
    protected Map<String, Object> collectMeta (Map<String, Object> commonParentMeta, Map<String, Object> collector) {
        // Default leaves the collector unchanged; entries added through addFielSetKey get the
        // field prefix and a repeated key throws.
        return collector;
    }
    
    @Override
    public int hashVal() {
        // The hash is computed from the string form of serializeObject(false, null), so meta such
        // as createdTime, version and the serialization time does not affect it.
        return serializeObject(false, null).toString().hashCode();
    }
    
    public long getVoCreatedTime () {
        return this.createdTime;
    }
    
    public long getSerializedTime () {
        // Set during deserialization from the stored serializedTime meta entry, or from the
        // parent's when this object's meta lacks it.
        return this.serializedTime;
    }
    
    public long getDeSerializedTime () {
        return this.deSerializedTime;
    }
    
    /**
     * To add Meta Info for Serialization
     * @param commonParentMeta
     * @param collector
     * @return
     */
    private Map<String, Object> _collectMetaInternal(Map<String, Object> commonParentMeta, Map<String, Object> collector) {
        // The parent map is never null here because serializeObject creates one; the top object
        // gets an empty map and always stores the time, and nested objects find the top's entry
        // and skip it.
        if (!commonParentMeta.containsKey(getFieldSetMapKey("serializedTime"))) {
            addFielSetKey(collector, "serializedTime", System.currentTimeMillis());
        }
        return collector;
    }
    
    private Map<String, Object> _getMeta (Map<String, Object> commonParentMeta) {
        // Order matters: annotated meta fields go in first, then the core serializedTime entry,
        // then the subclass hook, and addFielSetKey throws if a later step repeats a key.
        Map<String, Object> metaMap = new HashMap<>(4);
        
        // _metaDataAddition
        collectFieldsWithAnnotation(this, SerializeMetaField.class, metaMap, commonParentMeta);
        
        // collect core meta
        _collectMetaInternal(commonParentMeta, metaMap);
        
        // collect current meta
        collectMeta(commonParentMeta, metaMap);
        
        return metaMap;
    }
    
    private void _initMetaInternal (Map<String, Object> meta, Map<String, Object> commonParentMeta) {

        // Nested objects usually omit serializedTime, so the parent meta supplies it; a number or
        // string is converted to long through parseToPrimitive.
        Object value = meta.get(getFieldSetMapKey("serializedTime"));
        if (value == null && commonParentMeta != null) {
            value = commonParentMeta.get(getFieldSetMapKey("serializedTime"));
        }
        this.serializedTime = parseToPrimitive(long.class, value);
        
    }
    
    private void _initializeMeta (Map<String, Object> meta, Map<String, Object> commonParentMeta) {
        // _metaDataMapSetter
        if (meta==null) {
            meta = commonParentMeta;
            commonParentMeta = null;
        }
        if (meta != null) {
            _initFieldKeyPrefix(this, meta, commonParentMeta, SerializeMetaField.class);
            // _initInternal
            _initMetaInternal(meta, commonParentMeta);
            
            // _initCurrent
            initializeMeta(meta, commonParentMeta);
        }
        // Stamped whether or not any meta was found.
        this.deSerializedTime = System.currentTimeMillis();
    }
    
    private Map<String, Object> _getData () {
        Map<String, Object> collector = new HashMap<>();
        // No parent map is passed, so no data field is skipped; values are still raw here and
        // serializeObject serializes each one.
        collectFieldsWithAnnotation(this, SerializeField.class, collector, null);
        Map<String, Object> collectorSub = collectData(collector);
        // collectData may return a replacement map; null keeps the annotated fields collected
        // above.
        collector = (collectorSub != null) ? collectorSub : collector;
        return collector;
    }
    
    private void _initializeData (Map<String, Object> data) {
        
        // _dataMapSetter
        _initFieldKeyPrefix(this, data, null, SerializeField.class);
        
        // _initCurrent
        initialize(data);
    }
    
    /**
     * Returns a Map representing VO's Container Map, Meta Map & Data Map.</br><br>
     * Can be Recreated by {@link #getInstance(Map)}.</br>
     * @return Map containing Serialized Data of VO
     */
    public Map <String, Object> serializeObject () {
        // Full form with meta; this object acts as the top and its meta becomes the parent map for
        // nested objects.
        return serializeObject(true, null);
    }
    
    /**
     * Returns a Map representing VO's Container Map, Data Map and Optionally Meta Map.</br><br>
     * Can be Recreated by {@link #getInstance(Map)}.</br>
     * This can be used by parent in case of deSerialized Child VO Object as Meta Data 
     * @param commonParentMeta Common Attributes in the Meta of Parent & Child, so that the Child's Meta Object can be compressed
     * @param includeMeta whether to include Meta Data or not
     * @return Map containing Serialized Data of VO
     */
    @SuppressWarnings("unchecked")
    public Map <String, Object> serializeObject (boolean includeMeta, Map<String, Object> commonParentMeta) {
        
        Class<?> clz = getClass();
        String name = clz.getName();
        // Both checks run before any output is built, matching what deSerializeData later needs: a
        // class it can load by name and a no-argument constructor.
        if (clz.isAnonymousClass()) {
            throw new RuntimeException("AnonymousClass is Not Supported: "+name);
        }
        
        try {
            // The constructor is only looked up here, not invoked.
            clz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class Has No Default Constructor, It's Supported for Serialization: "+name, e);
        }
        
        Map <String, Object> obj = new HashMap<>(3);
        obj.put(CLASSNAME_KEY, name);
        
        if (includeMeta) {
            // Without a parent map this object is the top: its meta is collected against an empty
            // map, so nothing is skipped, and is then copied into that map.
            boolean isParentMeta = false;
            if (commonParentMeta == null) {
                commonParentMeta = new HashMap<>();
                isParentMeta = true;
            }
            Map<String, Object> currentMeta = _getMeta(commonParentMeta);
            if (CommonUtil.isValidMap(currentMeta)) {
                obj.put(META_KEY, currentMeta);
            }
            if (isParentMeta) {
                // This copy must happen before the data loop, so nested objects compare their meta
                // against the top's; example: top createdTime 1000 is stored once, and a child
                // with createdTime 1000 omits it.
                commonParentMeta.putAll(currentMeta);
            }
        }
        
        Map<String, Object> dataMap = new HashMap<>();
        Map <String, Object> dataObj = _getData();
        if (dataObj != null) {
            // Each value is serialized with the same meta flag and parent map; fields that were
            // null are absent because collectFieldsWithAnnotation skips them.
            for (String key : dataObj.keySet()) {
                Object data = dataObj.get(key);
                Object seralizedData = serializeData (data, includeMeta, commonParentMeta);
                dataMap.put(key, seralizedData);
            }
        }
        obj.put(DATA_KEY, dataMap);
        
        return obj;
    }
    
    /**
     * To get VO's Container Map, Data Map and Optionally Meta Data in String Representation.</br><br>
     * Can be Recreated by {@link #getInstance(String)}</br>
     * @param includeMeta whether to include Meta Data or not
     * @param identFactor
     * @return String Representation of VO, to recreate VO by {@link #getInstance(String)}
     */
    public String toString (boolean includeMeta, int identFactor) {
        Map <String, Object> data = serializeObject (includeMeta, null);
        // The JSONObject constructor converts the nested maps and lists; identFactor is the indent
        // passed to JSONObject.toString, where 0 gives a single line.
        JSONObject json = new JSONObject(data);
        return json.toString(identFactor);
    }
    
    /**
     * To get VO's Container Map, Data Map and Meta Data in String Representation.</br><br>
     * Can be Recreated by {@link #getInstance(String)}</br>
     * @param identFactor
     * @return String Representation of VO, to recreate VO by {@link #getInstance(String)}
     */
    public String toString (int identFactor) {
    	// Includes meta; because serializedTime is taken from the clock on each call, two calls on
    	// the same object can return different text.
    	return toString (true, identFactor);
    }
    
    /**
     * Returns String Representation of VO, to recreate VO by {@link #getInstance(String)}</br><br>
     * To specify identFactor, use {@link #toString(int)}
     * @return String Representation of VO
     */
    @Override
    public String toString() {
    	// Compact JSON with meta, readable back by getInstance(String).
    	return toString (true, 0);
    }
    
    /**
     * Helper for collectMeta overrides: removes the destination entry when the source has the same
     * non-null value.
     */
    protected static final void checkAndRemoveEqualData (String currentKey, Map<String, Object> source, Map<String, Object> destination) {
        if (isValueEqualsInMap(currentKey, source, destination)) {
            destination.remove(currentKey);
        }
    }
    
    protected static final boolean isValueEqualsInMap (String currentKey, Map<String, Object> source, Map<String, Object> destination) {
        // A null or missing source value always counts as unequal, even when the destination also
        // lacks the key.
        Object srcVal = source.get(currentKey);
        if (srcVal != null) {
            if (srcVal.equals(destination.get(currentKey))) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Serializes a single data object, util method for Client & Internal implementation
     * @param orginalData
     * @return
     */
    public static Object serializeData (Object orginalData) {
        // Uses meta and no parent map, so a value object passed here is serialized as a top object
        // with its own full meta.
        return serializeData (orginalData, true, null);
    }
    
    @SuppressWarnings("unchecked")
    public static Object serializeData (Object orginalData, boolean includeMeta, Map<String, Object> commonParentMeta) {
        Object data = orginalData;
        if (data == null) {
            return data;
        }
        Class<?> objectClz = orginalData.getClass();
        // Enum constants with bodies are anonymous classes, so they are let through and named by
        // their enum type in serializeEnumConstant.
        if (objectClz.isAnonymousClass() && !(orginalData instanceof Enum) ) {
            throw new RuntimeException("AnonymousClass is Not Supported: "+objectClz.getName());
        }
        // Any HashMap, including subclasses such as LinkedHashMap, becomes a new HashMap of
        // serialized values with String keys; other Map types fall to the unknown-class error.
        if ( orginalData instanceof HashMap) {
            // HashMap serialized as normal Map
            Map<String, Object> serData = new HashMap<>();
            Map<String, ?> orgMapData = (Map<String, ?>) orginalData;
            for (String key : orgMapData.keySet()) {
                Object obj = orgMapData.get(key);
                Object seCData = serializeData(obj, includeMeta, commonParentMeta);
                serData.put(key, seCData);
            }
            data = serData;
        }
        else if (orginalData instanceof ArrayList) {
            List<Object> colSerData = new ArrayList<>();
            for (Object obj : (Collection<Object>) orginalData) {
                Object seCData = serializeData(obj, includeMeta, commonParentMeta);
                colSerData.add(seCData);
            }
            data = colSerData;
        }
        else if (orginalData instanceof Enum) {
            data = serializeEnumConstant ((Enum<?>) orginalData);
        }
        else if (isPrimitiveDataTypeClass (objectClz) || orginalData instanceof JSONArray || orginalData instanceof JSONObject) {
            data = orginalData;
        }
        else {
            // To be Wrapped Non Primitive DataTypes
            VODataWrapper dtWrapper = null;
            // Arrays are checked before sets; a LinkedHashSet is a HashSet and so is wrapped,
            // coming back as a plain HashSet.
            if (objectClz.isArray()) {
                dtWrapper = new VOArrayWrapper();
            }
            else if (orginalData instanceof HashSet) {
                dtWrapper = new VOHashSetWrapper();
            }
            if (dtWrapper != null) {
                dtWrapper.setData(orginalData, includeMeta, commonParentMeta);
                data = dtWrapper;
            }
            else if (!(orginalData instanceof VOBase)) {
                throw new RuntimeException("Unknown Class at Serialization: " + objectClz.getName());
            }
        }
        // Wrappers pass through here too, so an array becomes a container map naming
        // VOArrayWrapper with its element list under "_vo_fn_value".
        if (data instanceof VOBase) {
            data = ((VOBase) data).serializeObject(includeMeta, commonParentMeta);
        }
        return data;
    }
    
    /**
     * To get the already created VO object, serialized and converted to String by {@link #toString()}
     * @param <T>
     * @param serData String representation of deserializable VO Data Map
     * @return deSerialized VO
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance (String serData) {
        // JSONObject.toMap turns the text into nested maps and lists; the outer map must carry a
        // class name because it is deserialized as the top.
        JSONObject json = new JSONObject(serData);
        Map<String, Object> serDataMap = json.toMap();
        return (T)deSerializeData (serDataMap, true, null);
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T getInstance (Map<String, Object> serDataMap) {
        // Accepts the map returned by serializeObject; the outer map must name a class.
        return (T)deSerializeData (serDataMap, true, null);
    }
    
    @SuppressWarnings("unchecked")
    public static Object deSerializeData (Object serData, boolean isTop, Map<String, Object> commonParentData) {
        try {
            Object deSerData = serData;
            Class<?> objectClz = serData.getClass();
            
            // Every List, whatever its type, becomes an ArrayList of deserialized elements.
            if (serData instanceof List) {
                List<Object> deSerList = new ArrayList<>();
                for (Object data : (List<?>) serData) {
                    Object deSerListData = deSerializeData (data, false, commonParentData);
                    deSerList.add(deSerListData);
                }
                deSerData = deSerList;
            }
            else if (serData instanceof Map<?, ?>) {
                
                Map <String, Object> dataMap = (Map <String, Object>) serData;
                
                Object voClassName = dataMap.get(CLASSNAME_KEY);
                // The top map must name a class; nested maps without one are plain data maps.
                if (isTop && !CommonUtil.isValid(voClassName)) {
                    throw new RuntimeException("Unknown VOClass at Derialization: " + objectClz.getName());
                }
                
                VOBase voBase = null;
                if (voClassName != null) {
                    try {
                        // The class is loaded through VOBase's class loader without running its
                        // static initializer, and the subtype check comes before the constructor
                        // call, so a class outside the VOBase hierarchy is rejected without being
                        // instantiated.
                        Class<?> voClz = Class.forName((String)voClassName, false, VOBase.class.getClassLoader());
                        if (!VOBase.class.isAssignableFrom(voClz)) {
                            throw new RuntimeException("Unknown VOClass at Derialization: " + voClassName);
                        }
                        Constructor<?> cons = voClz.getDeclaredConstructor();
                        boolean previousVal = cons.isAccessible();
                        try {
                            // Private or protected no-argument constructors work, since
                            // accessibility is switched on for the call and restored in the
                            // finally block.
                            cons.setAccessible(true);
                            voBase = (VOBase)cons.newInstance();
                        } finally {
                            cons.setAccessible(previousVal);
                        }
                    }
                    catch (ClassNotFoundException cnf) {
                        throw new RuntimeException("Unknown VOClass at Derialization: " + voClassName, cnf);
                    }
                    
                    // Meta is applied before data; a missing meta map makes _initializeMeta read
                    // from the parent meta.
                    Map <String, Object> metaMap = (Map <String, Object>) dataMap.get(META_KEY);
                    voBase._initializeMeta(metaMap, commonParentData);
                    
                    // The top object's meta becomes the parent map for all nested values, matching
                    // how serializeObject shared the top's meta; when the top has no meta it stays
                    // null.
                    if (isTop && commonParentData == null) {
                        commonParentData = metaMap;
                    }
                }
                
                // For a value object the fields sit under DATA_KEY; for a plain map the map itself
                // holds the entries.
                Map <String, Object> innerDataMap = (voClassName == null) ? dataMap : (Map <String, Object>) dataMap.get(DATA_KEY);
                Map <String, Object> deSeriableData = new HashMap<>();
                // If a value object's DATA_KEY entry is missing, the object still receives an
                // empty map below.
                if (innerDataMap != null) {
                    for (String key : innerDataMap.keySet()) {
                        Object data = innerDataMap.get(key);
                        Object deData = deSerializeData (data, false, commonParentData);
                        deSeriableData.put(key, deData);
                    }
                    deSerData = deSeriableData;
                }
                
                if (voBase != null) {
                    voBase._initializeData(deSeriableData);
                    deSerData = voBase;
                }
            }
            else if (serData instanceof String && ((String) serData).startsWith(ENUM_TYPE_KEY_SPLITTER)) {
            	deSerData = deSerializeEnumConstant ((String) serData);
            }
            else if (isPrimitiveDataTypeClass(objectClz)) {
                // The value is converted to its own class here; conversion to the target field's
                // type happens later in setValueToField.
                deSerData = parseToPrimitive(objectClz, serData);
            }
            
            // A wrapper already has its value field restored, so it is replaced by the array or
            // HashSet it rebuilds.
            if (deSerData instanceof VODataWrapper) {
                VODataWrapper dataWrapper = (VODataWrapper)deSerData;
                deSerData = dataWrapper.getData();
            }
            return deSerData;
        }
        catch (Throwable e) {    
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the value unchanged when it already has the wrapper type, otherwise parses
     * String.valueOf of it; example: long.class with Integer 42 parses "42" into 42L.
     */
    public static <T> T parseToPrimitive (Class<T> clz, Object obj) {
        Object returnObj = obj;
        if (clz == Integer.class || clz == int.class || clz == BigInteger.class) {
            // A null value becomes the text "null", so numeric targets throw NumberFormatException
            // while a String target yields "null".
            returnObj = (obj instanceof Integer) ? (Integer) obj : Integer.parseInt(String.valueOf(obj));
        }
        else if (clz == Long.class || clz == long.class) {
            returnObj = (obj instanceof Long) ? (Long) obj : Long.parseLong(String.valueOf(obj));
        }
        else if (clz == Double.class || clz == double.class || clz == BigDecimal.class) {
            returnObj = (obj instanceof Double) ? (Double) obj : Double.parseDouble(String.valueOf(obj));
        }
        else if (clz == Float.class || clz == float.class) {
            returnObj = (obj instanceof Float) ? (Float) obj : Float.parseFloat(String.valueOf(obj));
        }
        else if (clz == Boolean.class || clz == boolean.class) {
            // Boolean.parseBoolean gives true only for "true" in any case; any other text, such as
            // "yes", gives false.
            returnObj = (obj instanceof Boolean) ? (Boolean) obj : Boolean.parseBoolean(String.valueOf(obj));
        }
        else if (clz == String.class) {
            returnObj = (obj instanceof String) ? (String) obj : String.valueOf(obj);
        }
        else {
            // Types not listed above, such as char, short, byte and their wrappers, reach this
            // exception.
            throw new IllegalArgumentException("Unknown Primitive Class: "+clz.getName());
        }
        @SuppressWarnings("unchecked")
        T convertedObj = (T)returnObj;
        return convertedObj;
    }
    
    /**
     * To check whether passed Class type is Primitive or its related Wrapper
     * @param clz
     * @return true if Class Type is Primitive or its related Wrapper
     */
    public static boolean isPrimitiveDataTypeClass (Class<?> clz) {
        // Accepts every Java primitive type and String, plus the listed wrappers and big number
        // classes; Short, Byte and Character wrappers are not included.
        return clz.isPrimitive() || clz == String.class || clz == Integer.class || clz == Long.class || clz == BigInteger.class
                || clz == Double.class || clz == Float.class || clz == BigDecimal.class || clz == Boolean.class;
    }
    
    protected static final String getFieldSetMapKey (String fieldName) {
        // Example: "serializedTime" becomes "_vo_fn_serializedTime".
        return FIELD_KEY_PREFIX+fieldName;
    }
    
    protected final Map<String, Object> addFielSetKey (Map<String, Object> map, String fieldName, Object value) {
        String mapKey = getFieldSetMapKey(fieldName);
        // Example: adding "version" twice throws "Field Already Added: version".
        if (map.containsKey(mapKey)) {
            throw new RuntimeException("Field Already Added: "+fieldName);
        }
        map.put(mapKey, value);
        return map;
    }
    
    protected static <T extends Annotation> void _initFieldKeyPrefix (VOBase object, Map<String, Object> data, Map<String, Object> commonParentData, Class<T> annotationClz) {
        
        // Walks the runtime class and then each superclass up to Object, so inherited annotated
        // fields are restored too; same-named fields at different levels share one key.
        Class<?> clz = object.getClass();
        do {
            String fieldName = null;
            try {
                Field[] clzFields = clz.getDeclaredFields();
                if (clzFields!=null) {
                    for (Field field : clzFields) {
                        T annotation = field.getAnnotation(annotationClz);
                        
                        if (annotation != null) {
                            fieldName = field.getName();
                            String mapKey = getFieldSetMapKey(fieldName);
                            
                            Object value = data.get(mapKey);
                            // Only fields marked SkipEqualOuterWrapperField fall back to the
                            // parent map, matching the fields collectFieldsWithAnnotation may
                            // leave out.
                            if (value == null && commonParentData != null) {
                                
                                SkipEqualOuterWrapperField skipField = field.getAnnotation(SkipEqualOuterWrapperField.class);
                                if (skipField != null) {
                                    value = commonParentData.get(mapKey);
                                }
                            }
                            // A null or missing value leaves the field at its constructor value.
                            if (value != null) {
                                setValueToField(object, field, value);
                            }
                            // Reset so the log message names only the field that was being set
                            // when a failure occurs.
                            fieldName = null;
                        }
                    }
                }
                clz = clz.getSuperclass();
            } catch (Throwable th) {
                // The failure is logged at INFO with the field name and then rethrown wrapped.
                LOGGER.log(Level.INFO, "Unable to Set value for Field: "+fieldName, th);
                throw new RuntimeException(th);
            }
        } while(clz != null);
    }
    
    public static void setValueToField (VOBase clzObj, Field field, Object value) throws Exception {
        // Primitive-like field types are converted through parseToPrimitive, e.g. Integer 5 into a
        // long field becomes 5L; other values are set as they are, so a List field receives an
        // ArrayList and a Map field a HashMap.
        boolean previousVal = field.isAccessible();
        try {
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            
            Object castedValue = value;
            if (isPrimitiveDataTypeClass(fieldType)) {
                castedValue = parseToPrimitive(fieldType, value);
            }
            field.set(clzObj, castedValue);
        }
        finally {
            // Restores the field's previous accessibility even if conversion or assignment fails.
            field.setAccessible(previousVal);
        }
    }
    
    public static <T extends Annotation> Map<String, Object> collectFieldsWithAnnotation(VOBase vo, Class<T> annotationClz, Map<String, Object> collector, Map<String, Object> commonParentData) {
        try {
            // Walks the runtime class and each superclass; a subclass field with the same name as
            // a superclass field makes addFielSetKey throw.
            Class<?> currentClz = vo.getClass();
            do {
                Field[] fields = currentClz.getDeclaredFields();
                for (Field field : fields) {
                    T annotation = field.getAnnotation(annotationClz);
                    if (annotation != null) {
                        String fieldName = field.getName();
                        Object value = null;
                        boolean previousAccessible = field.isAccessible();
                        try {
                            field.setAccessible(true);
                            value = field.get(vo);
                        } finally {
                            field.setAccessible(previousAccessible);
                        }
                        // Null field values are never written, so on reading they keep their
                        // constructor values.
                        if (value != null) {
                            boolean addValue = true;
                            if (commonParentData != null) {
                                SkipEqualOuterWrapperField skipAnnotation = field
                                        .getAnnotation(SkipEqualOuterWrapperField.class);
                                if (skipAnnotation != null) {
                                    Object parentObj = commonParentData.get(getFieldSetMapKey(fieldName));
                                    // Example: a child whose version is "1.0" under a parent meta
                                    // holding "1.0" for the same key omits its version entry.
                                    if (value.equals(parentObj)) {
                                        addValue = false;
                                    }
                                }
                            }
                            if (addValue) {
                                vo.addFielSetKey(collector, fieldName, value);
                            }
                        }
                    }
                }
                currentClz = currentClz.getSuperclass();
            } while (currentClz != null);
            return collector;
        } catch (Exception e) {
            // Reflection and duplicate-key failures are rethrown as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
    
    public static String serializeEnumConstant (Enum<?> enm) {
        Class<?> enmClz = enm.getClass();
        String enumClzName = enmClz.getName();
        // A constant with its own body has an anonymous class, so the enclosing enum type is named
        // instead; example: com.example.Color.RED becomes
        // "_vo_enum_com.example.Color_vo_enum_RED".
        if (enmClz.isAnonymousClass()) {
            enumClzName = enmClz.getSuperclass().getName();
        }
        String name = ENUM_TYPE_KEY_SPLITTER + enumClzName + ENUM_TYPE_KEY_SPLITTER + enm.name();
        return name;
    }
    
    public static Enum<?> deSerializeEnumConstant (String enmStr) {
        if (!enmStr.startsWith(ENUM_TYPE_KEY_SPLITTER)) {
            throw new IllegalArgumentException("Input is Not Enum Type: "+enmStr);
        }
        try {
            // Splitting with limit 3 yields an empty leading part, the class name and the constant
            // name.
            String[] parts = enmStr.split(ENUM_TYPE_KEY_SPLITTER, 3); 
            
            Class<?> clz = Class.forName(parts[1], false, VOBase.class.getClassLoader());
            if (!clz.isEnum()) {
                throw new IllegalArgumentException("Input is Not Enum Type: "+enmStr);
            }
            // The constant is found as a declared field, and isEnumConstant rejects other static
            // fields of the enum.
            java.lang.reflect.Field field = clz.getDeclaredField(parts[2]);
            if (!field.isEnumConstant()) {
                throw new IllegalArgumentException("Input is Not Enum Type: "+enmStr);
            }
            Enum<?> enm = (Enum<?>) field.get(null);
            return enm;
        } catch (Exception e) {
            // Every failure in the block, including the checks above, is rethrown wrapped in this
            // IllegalArgumentException.
            throw new IllegalArgumentException("Exception at Initing Enum: "+enmStr, e);
        }
    }
}
