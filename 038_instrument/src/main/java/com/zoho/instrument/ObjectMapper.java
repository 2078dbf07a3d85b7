/*
 * Holds static registries that link each call type's Call class, string code, numeric database
 * call type and display name, and that look up CallConf by id, code or XML tag. addMappings fills
 * the class, code and display-name maps; the three CallConf maps are package-visible and are only
 * read in this class. createCall uses the code-to-class map to instantiate a fresh Call from the
 * type code stored in a marshalled call map. The int constants name the numeric call type ids.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ObjectMapper {
    /**
     * Numeric call type ids; the values 14 to 19 are not used.
     */
    public static final int APP_CALL_TYPE = 0;
    public static final int HTTP_CALL_TYPE = 1;
    public static final int DNS_CALL_TYPE = 2;
    public static final int DFS_CALL_TYPE = 3;
    public static final int SQL_CALL_TYPE = 4;
    public static final int CONNECTION_CALL_TYPE = 5;
    public static final int HTTPS_CALL_TYPE = 6;
    public static final int REQ_CALL_TYPE = 7;
    public static final int MEM_CALL_TYPE = 8;
    public static final int RED_CALL_TYPE = 9;
    public static final int REDIS_CONNECTION_CALL_TYPE = 10;
    public static final int MEM_CONNECTION_CALL_TYPE = 11;
    public static final int HTTP_CONNECTION_CALL_TYPE = 12;
    public static final int CASSANDRA_CALL_TYPE = 13;
    public static final int ANTI_VIRUS = 20;
    public static final int KAFKA = 21;
    public static final int RSERVER = 22;
    public static final int PSERVER = 23;
    public static final int MPSERVER = 24;
    public static final int XMPPSERVER = 25;
    public static final int IRSERVER = 26;
    public static final int DAVSERVER = 27;
    public static final int AWSSERVER = 28;
    public static final int ACSSERVER = 29;
    public static final int NRSERVER = 30;
    public static final int HBASE = 31;
    public static final int BLUR = 32;
    public static final int RABBITMQ = 33;
    public static final int ANTI_VIRUS_CONNECTION = 34;
    public static final int KAFKA_CONNECTION = 35;
    public static final int HBASE_CONNECTION = 36;
    public static final int RABBITMQ_CONNECTION = 37;
    public static final int ZK = 38;
    public static final int ZK_CONNECTION = 39;
    public static final int REXEC = 40;
    public static final int TCB = 41;
    public static final int QUEUE = 42;
    public static final int NETWORK = 43;
    public static final int BUSINESS = 44;
    public static final int FILE = 45;
    public static final int SFFAILURE = 46;
    public static final int GENERICCALL = 47;
    public static final int TARANTOOL = 48;
    public static final int MALWARE = 49;
    public static final int L3_CALL = 50;
    public static final int MALWARE_CONNECTION = 51;
    public static final int PGSQL = 52;
    public static final int PGSQL_CONNECTION = 53;
    public static final int CSTORE = 54;
    public static final int CSTORE_CONNECTION = 55;
    public static final int UNKNOWN_SQL = 56;
    public static final int UNKNOWN_SQL_CONNECTION = 57;
    public static final int VECTORWISE = 58;
    public static final int VECTORWISE_CONNECTION = 59;
	public static final int PRESTO = 60;
    public static final int PRESTO_CONNECTION = 61;
    public static final int HDFS_CALL_TYPE = 62;
	
	
	
    /**
     * getTotalNoCallTypes is the size of this map, so it counts distinct call ids only.
     */
    static Map<Integer, CallConf> callIdVsCallConf = new HashMap<Integer, CallConf>();
    static Map<String, CallConf> callCodeVsCallConf = new HashMap<String, CallConf>();
    static Map<String, CallConf> xmlTagVsCallConf = new HashMap<String, CallConf>();
    /**
     * Maps each code to its class and dbCallType; a later addMappings with the same code replaces
     * both.
     */
    private static Map<String, Attachment> callCodeVsDBCallType = new HashMap<String, Attachment>();
    /**
     * Keeps the first code registered for each class; a later addMappings for the same class with
     * a different code leaves this entry unchanged.
     */
    private static Map<Class, String> classVsCallCode = new HashMap<Class, String>();
    /**
     * Keys are the int dbCallType widened to long, so lookups must use Long keys; an Integer key
     * never matches.
     */
    private static Map<Long, String> dbCallTypeVsDisplayName = new HashMap<Long, String>();
    private static Map<String, String> displayNameVsCallCode = new HashMap<String, String>();

    static int getTotalNoCallTypes() {
        return callIdVsCallConf.size();
    }

    static CallConf getCallConfByCallId(int callId) {
        return callIdVsCallConf.get(callId);
    }

    static CallConf getCallConfByCallCode(String callCode) {
        return callCodeVsCallConf.get(callCode);
    }

    static CallConf getCallConfByXmlTag(String xmlTag) {
        return xmlTagVsCallConf.get(xmlTag);
    }

    public static void addMappings(Class callClazz, String code, Integer dbCallType, String displayName) {
        String callCode = classVsCallCode.get(callClazz);
        // For example, addMappings(A, "x", ...) followed by addMappings(A, "y", ...) leaves
        // getCodeForClass(A) as "x", while code "y" still maps back to A through
        // callCodeVsDBCallType.
        if (callCode == null) {
            classVsCallCode.put(callClazz, code);
        }
        // Passing dbCallType to the int parameter unboxes it, so a null dbCallType throws here,
        // after classVsCallCode may already have been updated.
        callCodeVsDBCallType.put(code, new Attachment(callClazz, dbCallType));
        dbCallTypeVsDisplayName.put((long) dbCallType, displayName);
        // A display name maps to the last code registered with it.
        displayNameVsCallCode.put(displayName, code);
    }

    public static String getCodeForName(String displayName) {
        return displayNameVsCallCode.get(displayName);
    }

    public static String getCodeForClass(Class clazz) {
        return classVsCallCode.get(clazz);
    }

    private static Class getClass(String callType) throws Exception {
        Attachment attachment = callCodeVsDBCallType.get(callType);
        // An unregistered code gives a null attachment, and reading clazz then throws a
        // NullPointerException.
        return attachment.clazz;
    }

    static Call createCall(Map callMap) throws Exception {
        Class clazz = getClass((String) callMap.get(Call.CallMarshallerUtil.CALL_TYPE));
        // Class.newInstance needs an accessible no-argument constructor; the Call it returns has
        // only default state.
        Call call = (Call) clazz.newInstance();
        return call;
    }

    static class Attachment {
        Class clazz = null;
        int dbCallType = 0;

        Attachment(Class clazz, int dbCallType) {
            this.clazz = clazz;
            this.dbCallType = dbCallType;
        }
    }

    public static int getDBCallType(String callType) {
        // As in getClass, an unregistered code throws a NullPointerException here.
        return (callCodeVsDBCallType.get(callType)).dbCallType;
    }

    public static Map<Long, String> getDisplayNameMap() {
        // Returns the map itself, not a copy, so callers see later registrations and can change
        // its contents.
        return dbCallTypeVsDisplayName;
    }

    public static Set<String> getCodeSet() {
        // keySet is a view backed by the map, so it reflects codes added later.
        return callCodeVsDBCallType.keySet();
    }

}
