/*
 * Reads and writes msgpack maps that carry a format version under the key -13, and delegates the
 * field layout to MarshallerV0 or MarshallerV1. Writing always stamps version 1. Reading picks the
 * decoder from the stored version and treats a map without the key as version 0.
 */
package com.zoho.instrument;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.type.IntegerValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.ValueFactory;

public class Marshaller {
    static final Integer VERSION = -13;

    public static Object unmarshall(InputStream is) throws Exception {
        MessagePack messagePack = new MessagePack();
        // Assumes the next value in the stream is a map; any other value fails the cast.
        MapValue mapValue = (MapValue)messagePack.read(is);

        int version = checkVersion(mapValue);

        return unmarshall(mapValue, version);
    }

    public static Map marshall(Object obj) throws Exception{
        Map map = MarshallerV1.marshall(obj);  // preparing map for V1
        map.put(VERSION, 1);                   // VERSION - 1
        return map;
    }


    public static void writeDataToOutputStream(Map map, OutputStream out) throws Exception{
        MessagePack messagePack = new MessagePack();
        messagePack.write(out , map);
    }

    private static int checkVersion(MapValue mapValue) {
        // The key is looked up as a msgpack integer, which matches the Integer key that marshall
        // puts in. A non-integer value under that key fails the cast.
        IntegerValue val = (IntegerValue) mapValue.get(ValueFactory.createIntegerValue(VERSION));  // to check whether the VERSION is v1 or v0
        if(val == null) {
            return 0;
        }
        else {
            return val.getInt();
        }
    }

    private static Object unmarshall(MapValue mapValue , int version) throws Exception{
        if(version == 0) {
            return MarshallerV0.unmarshall(mapValue);
        }
        // Any version other than 0, including unknown ones, goes to the V1 decoder.
        return MarshallerV1.unmarshall(mapValue);
    }

    public static Integer getPortNo(Request req) {
        return MarshallerV1.getPortNo(req);
    }
}
