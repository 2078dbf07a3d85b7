/*
 * Arg wraps one method argument as a map of order, type and value, so that it can travel as data
 * and later be turned back into a Java value. The (order, arg) constructor builds that map. It
 * keeps the class name of protocol-buffer messages, Base16-encodes byte arrays, and stores a null
 * argument as the text "null" with type "unknown". initialize reads the map into fields and wraps
 * each element of an array or collection in its own Arg. getValue converts the stored value
 * according to the recorded type and unwraps nested Args recursively.
 */
package com.adventnet.iam;

import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.protobuf.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <blockquote>
 * VO DATA STRUCTURE
 * <pre>
 * {
 *     order: &lt;positive integer&gt;,
 *     type:  &lt;data_type&gt;,
 *     value: &lt;data&gt;
 * }
 * </pre>
 * </blockquote>
 */

public class Arg extends VO {

    /**
     * Type tag for byte arrays, whose value travels as Base16 text; initialize decodes that text
     * back to byte[].
     */
    public static final String BYTE_ARRAY_IN_BASE16 = "BYTE_ARRAY_IN_BASE16";
    public static final String IAM3_PROTO_OBJECT= "IAM3_PROTO_OBJECT";
    String type         = null;
    int    order;
    Object value        = null;
    /**
     * getValue checks _void and _null before any type, so either flag makes it return null.
     * initialize sets _null when given a null map, and only setVoid sets _void.
     */
    boolean _void       = false;
    boolean _null       = false;

    public Arg () {

    }

    public Arg (Map<String, Object> data) {
        super(data);
        initialize(data);
    }

    /**
     * Constructor.
     *
     * @param order  order of argument in method signature
     * @param arg    value of argument - can be any primitive,
     *                                   native collections(Map/Collection),
     *                                   IAM-Protocol buffer object,
     *                                   byte array
     */
    public Arg (int order, Object arg) {
        // The map built here goes through the same initialize as a received map, so both paths
        // fill the fields in the same way.
        Map<String, Object> data = new HashMap<>();
        data.put("order",  order);
        if (arg == null) {
            data.put("value", "null");
            data.put("type", "unknown");
        } else if (arg instanceof Message) { //protocol-buffer class
            data.put("value",  arg);
            // getValue needs this class name to find the message class's static newBuilder.
            data.put("_classname",  arg.getClass().getName());
            data.put("type",   IAM3_PROTO_OBJECT);
        } else if (arg instanceof byte[]) { //byte array
            data.put("value", IAMUtil.BASE16_ENCODE((byte[]) arg));
            data.put("type", BYTE_ARRAY_IN_BASE16);

        } else {
            data.put("value", arg);
            if(arg instanceof User) {
                // Only User values get this current-time entry. initialize skips "cct" when
                // picking the value.
                data.put("cct",System.currentTimeMillis());
            }
            data.put("type", arg.getClass().getName());
        }
        initialize(data);
    }

    public boolean isVoid () {
        return _void;
    }

    public void setVoid () {
        this._void = true;
    }

    public boolean isNull () {
        return this._null;
    }

    public void setNull () {
        this._null = true;
    }

    @Override
    public void initialize (Map<String, Object> data) {


        if (data == null) {
            setNull();
            return;
        }
        // The map must hold "type" and "order"; if either is missing, toString fails with a
        // NullPointerException.
        type  = data.get("type").toString();
        order = getInteger(data.get("order").toString());
        // the value is taken from the last key other than type, order, JSONClassName and the
        // message class and call time that go with some values
        Set<String> iterator = data.keySet();
        Object valueData   = null;

        // For {type, order, value} only "value" passes this filter. If several keys pass, the last
        // one in the key set's iteration order wins.
        for (String valKey : iterator) {
            if(!"type".equals(valKey)&&!"order".equals(valKey)&&!"JSONClassName".equals(valKey)&&!"_classname".equals(valKey)&&!"cct".equals(valKey)){
                valueData = data.get(valKey);
            }
        }
        if (int.class.getName().equals(type)    ||
                long.class.getName().equals(type)   ||
                Integer.class.getName().equals(type)||
                Long.class.getName().equals(type)   ||
                String.class.getName().equals(type) ||
                valueData instanceof XMLData   ||
                valueData instanceof Message) {
            value = valueData;

        } else if (valueData instanceof Object[]) {
            Object[] values   = (Object[]) valueData;
            Object[] newValue = new Object[values.length];
            int index = 0;
            for (Object obj: values) {
                newValue[index] = new Arg(index, obj);
                index++;
            }
            value = newValue;

        } else if (valueData instanceof Collection) {
            Collection values   = (Collection) valueData;
            // The size only sets the initial capacity; the list starts empty and is filled below.
            Collection newValue = new ArrayList(values.size()); // empty but preserved size
            int index = 0;
            for (Object obj : values) {
                newValue.add(new Arg(index, obj));
                index ++;
            }
            value = newValue;

        } else if (BYTE_ARRAY_IN_BASE16.equals(type)) {
            // After decoding, value holds the byte[] itself, and getValue returns it unchanged.
            value = IAMUtil.BASE16_DECODE((String) valueData);

        } else {
            value = valueData;
        }
        super.initialize(data);
    }

    /**
     * Returns the value of the argument
     *
     * @return Object  value of argument
     */
    public Object getValue () throws Exception {

        if (isNull() || isVoid()) {
            return null;
        }

        // Numbers and booleans are parsed again from their text, so a value "42" with type "int"
        // yields Integer 42.
        if (int.class.getName().equals(type)    ||
                Integer.class.getName().equals(type)) {
            return Integer.parseInt(value.toString());
        }

        if (long.class.getName().equals(type) ||
                Long.class.getName().equals(type)) {
            return Long.parseLong(value.toString());
        }

        if (double.class.getName().equals(type) ||
                Double.class.getName().equals(type)) {
            return Double.parseDouble(value.toString());
        }

        if (boolean.class.getName().equals(type) ||
                Boolean.class.getName().equals(type)) {
            return Boolean.parseBoolean(value.toString());
        }

        if (String.class.getName().equals(type)) {
            return value;
        }

        if (MemCacheKey.class.getName().equals(type)) {
            // A cache key travels as its text (its toString()), from which it is made again.
            return new MemCacheKey(value.toString());
        }

        if (JSONObject.class.getName().equals(type)) {
            return new JSONObject((String)value);
        }

        if (value instanceof Arg) {
            return ((Arg)value).getValue();
        }

        if(value instanceof XMLData){
            return value;
        }

        if (IAM3_PROTO_OBJECT.equals(type)) {
            // The builder comes from calling newBuilder by reflection, and the decoded bytes are
            // merged into it. This path reads value as the Base16 text of the serialized message.
            String className = (String) data.get("_classname");
            Class<Message> clz = (Class<Message>) Class.forName(className);
            Method m = clz.getDeclaredMethod("newBuilder");
            Message.Builder builder = (Message.Builder) m.invoke(clz);
            return builder.mergeFrom(IAMUtil.BASE16_DECODE((String)value)).build();
        }

        if (BYTE_ARRAY_IN_BASE16.equals(type)) {
            return value;
        }

        if (value != null && value.getClass().isArray()) {
            // Each element is unwrapped in turn, and the new Object[] is cast to the class named
            // by type.
            Arg[] values   = (Arg[]) value;
            Object[] toreturn = new Object[values.length];
            int index = 0;
            for (Arg val : values) {
                toreturn[index] = val.getValue();
                index++;
            }
            return Class.forName(type).cast(toreturn);

        } else if (value instanceof Collection) {
            Collection<Arg> values = (Collection<Arg>) value;
            // The result is always a new ArrayList of the unwrapped values, whatever kind of
            // collection was stored.
            Collection toreturn = new ArrayList();
            for (Arg arg : values) {
                toreturn.add(arg.getValue());
            }
            return toreturn;

        }
        return value;
    }
}
