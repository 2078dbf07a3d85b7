/*
 * Static helpers for the audit code: validity checks that treat null, empty and the literal string
 * "null" as missing, string and stream utilities, typed conversion of configuration strings,
 * deployment details read from configuration and system properties, signed request headers,
 * reflective instance creation, jar manifest reading and hash-based shard selection. Most methods
 * stand alone, but a few chain together: requireNonNull, isValidOrDefault and several others build
 * on isValid, getISCSignatureHeader on getHeaders, addBasicInfo on the two deployment getters,
 * readJarManifest on safeClose, and getShardNumberBasedonKey on getMurMurNumber. The logger is the
 * only state the class holds.
 */
package com.zoho.accounts.audit.common;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.conf.Configuration;
import com.zoho.jedis.v448.util.MurmurHash;
import com.zoho.logs.logclient.LogClientThreadLocal;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    private static final Logger LOGGER = Logger.getLogger(CommonUtil.class.getName());

    /**
     * Rejects by the isValid rule, so "" and "null" fail as well as null, and the failure is an
     * IllegalArgumentException carrying msg rather than a NullPointerException.
     */
    public static <T> T requireNonNull(T value, String msg) {
        if(!isValid(value)) {
            throw new IllegalArgumentException(msg);
        }
        return value;
    }

    public static Object isValidOrDefault(Object value, Object defaultValue) {
        if(!isValid(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Compares with equals against strings, so only a String equal to "" or "null" is rejected;
     * any other non-null object passes, including an empty collection or map.
     */
    public static boolean isValid(Object value) {
        return value != null && !(value.equals("null")) && !(value.equals(""));
    }

    /**
     * Unlike isValid, the literal string "null" counts as present here.
     */
    public static boolean isNotEmptyString(Object value) {
        return value != null && !(value.equals(""));
    }

    public static boolean isValidMap(Map<?, ?> value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isValidJSON(JSONObject value) {
        return value != null && value.length() > 0;
    }

    public static boolean isValidJSONArray(JSONArray value) {
        return value != null && value.length() > 0;
    }

    public static <T> boolean isValidCollection(Collection<T> value) {
        return value != null && !value.isEmpty() && value.size() > 0;
    }

    public static boolean isValidArray(Object[] val){
        return val != null && val.length > 0;
    }

    /**
     * Returns the elements of source that are absent from matcher, with duplicates dropped and
     * order lost: source [a, b, a, c] with matcher [b] gives {a, c}.
     */
    public static Set<String> removeDuplicate(Iterable<String> source, Collection<String> matcher){
        Set<String> uniq = new HashSet<>();
        for(String cs:source){
            if(!matcher.contains(cs)){
                uniq.add(cs);
            }
        }
        return uniq;
    }
    public static boolean isValidJSONStringObject(String expectedValue){
        try {
            new JSONObject(expectedValue);
            return true;
        } catch (JSONException jsonEx) {
            return false;
        }
    }
    public static boolean isValidJSONArrayStringObject(String expectedValue){
        try {
            new JSONArray(expectedValue);
            return true;
        } catch (JSONException jsonEx) {
            return false;
        }
    }

    /**
     * Accepts only ASCII digits with no sign or spaces, so "007" passes and "-1" or "1.5" fail.
     */
    public static boolean isPlainNum(String value){
        return value!= null && !value.isEmpty() && value.matches("^[0-9]+$");
    }

    /**
     * Null maps to -1, which cannot be told apart from a real -1. An Integer is unboxed, and
     * anything else is parsed from its toString, so "abc" throws NumberFormatException.
     */
    public static int getIntValue(Object val){
        return (val == null) ? -1 : (val instanceof Integer) ? (Integer) val : Integer.parseInt(val.toString());
    }

    /**
     * The cast is unchecked, so a value of the wrong type only fails with ClassCastException where
     * the caller uses it.
     */
    public static <T> T getOrDefault(Object val, T defVal){
        return (val != null) ? (T) val : defVal;
    }

    /**
     * Null becomes the text "null", and a space encodes as "+". If encoding throws, the exception
     * is logged and null is returned.
     */
    public static String encode(String input) {
        String output = null;
        try {
            output = ((input == null) ? "null" : URLEncoder.encode(input, "UTF-8"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in encoding", e);
        }
        return output;
    }

    /**
     * Joins the items with single spaces, and null items print as "null": ("a", 1, null) gives "a
     * 1 null".
     */
    public static String getLogMessage(Object... logs) {
        StringBuilder logMsg = new StringBuilder("");
        for (Object log : logs) {
            if (logMsg.length() != 0) {
                logMsg.append(" ");
            }
            logMsg.append(log);
        }
        return logMsg.toString();
    }

    /**
     * <h1>Message Formatter</h1>
     * <p>Java message formatter which support placeholder index values</p>
     * <p>Message param "Hello {0} {1} !!!" O/P for param(0,"n") - Hello 0 n !!!</p>
     * <p>Message param "Hello {1} {0} !!!" O/P for param(0,"n") - Hello n 0 !!!</p>
     * @param pattern Formatter for message
     * @param args param values to be added in pattern
     * @return formatted message
     */
    public static String formatString(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    /**
     * Keeps only the text before the first "?", so "a/b?x=1?y" gives "a/b". Null, "" and "null"
     * are returned unchanged.
     */
    public static String getUrlWithoutParams(String url){
        if(isValid(url)){
            return url.split("\\?",2)[0];
        }
        return url;
    }

    /**
     * Falls back to "localhost" when the local address lookup throws.
     */
    public static String getLocalHostAddress(){
        String ipAddress = "localhost";
        try {
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"Excpetion in Local Host Address",e);
        }
        return ipAddress;
    }

    /**
     * Decodes with the platform default charset, so non-ASCII text can come out differently on
     * hosts with different defaults.
     */
    public static String readAsStringFromStream(InputStream is) throws IOException {
        byte[] bytes = readFromStream(is);
        return new String(bytes);
    }

    /**
     * Copies in chunks of up to 100 KB until read signals end of stream with -1; the stream is
     * left open for the caller to close.
     */
    public static  byte[] readFromStream(InputStream is)throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer=new byte[1024*100];
        int readed =-1;
        while ((readed = is.read(buffer)) >= 0){
            bos.write(buffer, 0, readed);
        }
        return bos.toByteArray();
    }

    /**
     * Ignores null and logs any close failure at INFO instead of throwing, so a cleanup path
     * cannot replace an earlier exception.
     */
    public static void safeClose(Closeable closeable) {
        try {
            if(closeable != null) {
                closeable.close();
            }
        } catch(Exception e) {
            LOGGER.log(Level.INFO,"Closing Exception", e);
        }
    }

    public static void safeFlush(Flushable flushable){
        try {
            if(flushable != null) {
            	flushable.flush();
            }
        } catch(Exception e) {
            LOGGER.log(Level.INFO,"Closing Exception",e);
        }
    }
    /**
     * Puts the system authorization header, the prefix followed by a fresh signature, into the
     * given map or a new one; any exception from signing propagates.
     */
    public static Map<String,String> getISCSignatureHeader(Map<String, String> map) throws Exception{
        return getHeaders(ARMAgent.SYSTEM_AUTHORIZATION, ARMAgent.AUTHHEADER_VALUE_PREFIX
                + SecurityUtil.sign(), map);
    }
    /**
     * Mutates and returns the caller's map when one is given, replacing any earlier value under
     * the same name.
     */
    public static Map<String,String> getHeaders(String name,String value,Map<String,String> map){
        if(map == null) {
            map = new HashMap<>();
        }
        map.put(name, value);
        return map;
    }

    /**
     * Picks the target type from the runtime type of defaultVal and parses value into it; parse
     * errors propagate to the caller. For example, "5" with default 0 gives Integer 5, and "true"
     * with default false gives Boolean true. A null value returns null whatever the default.
     */
    public static Object convertValue(String value,Object defaultVal){
    	if(value == null){
    		return value;
    	}
    	if(defaultVal instanceof String){
        	return value;
        }
        else if(defaultVal instanceof Integer){
        	return Integer.parseInt(value);
        }
        else if(defaultVal instanceof Boolean){
        	return Boolean.valueOf(value);
        }
        else if(defaultVal instanceof Long){
        	return Long.parseLong(value);
        }
        else if(defaultVal instanceof Float) {
        	return Float.parseFloat(value);
        }
        else if(defaultVal instanceof Double) {
        	return Double.parseDouble(value);
        }
        else if(defaultVal instanceof Pattern){
        	return Pattern.compile(value);
        }
        else if(defaultVal instanceof List || defaultVal instanceof Set){
        	// Splits on bare commas without trimming, and trailing empty pieces are dropped:
        	// "a,b," gives [a, b], while "1, 2" with an Integer default fails on " 2".
        	String[] splittedValues = value.split(",");
        	List<?> convertedList = null;
            Collection<?> defaultValColl = (Collection<?>)defaultVal;
            // The element type comes from the first element of the default collection: "1,2" with
            // default [5] gives Integers [1, 2], and an empty default or a non-numeric first
            // element leaves the pieces as Strings.
            if(defaultValColl.size() > 0){
            	Object firstVal = defaultValColl.iterator().next();
            	if(firstVal instanceof Integer){
            		List<Integer> converted = new ArrayList<>();
            		for(String val: splittedValues){
            			converted.add(Integer.parseInt(val));
            		}
            		convertedList = converted;
            	}
            	else if(firstVal instanceof Long){
            		List<Long> converted = new ArrayList<>();
            		for(String val: splittedValues){
            			converted.add(Long.parseLong(val));
            		}
            		convertedList = converted;
            	}
            }
            if(convertedList == null){
            	// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from
            	// the returned List.
            	convertedList = Arrays.asList(splittedValues);
            }
            if(convertedList != null && defaultVal instanceof Set){
            	return new HashSet<>(convertedList);
            }
        	return convertedList;
        }
        else if(defaultVal instanceof JSONObject){
        	return new JSONObject(value);
        }
        else{
        	return value;
        }
    }

    public enum Operation{
        HEAD, GET, POST, PUT, DELETE
    }

    /**
     * Unlike isPlainNum, this accepts a leading sign, and it returns false on overflow, so
     * "9223372036854775808" is rejected.
     */
    public static boolean isLong(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * Falls back to the second key only when the first is missing, empty or "null"; the result may
     * still be invalid if both are unset.
     */
    public static String getZACGridName(){
        String gridName = Configuration.getString("zcp.group");
        if(!isValid(gridName)){
            gridName = Configuration.getString("zcp.group.name");
        }
        return gridName;
    }

    /**
     * Returns the deployment name upper-cased, or null when it is not configured.
     */
    public static String getOriginatedDeployment(){
        return isValid(Configuration.getString("de.name")) ? Configuration.getString("de.name").toUpperCase() : null;
    }

    public static String getDeploymentType(){
        // Only a case-insensitive "true" gives read-only; an unset property defaults to "false"
        // and so gives "RW".
        if( "true".equalsIgnoreCase(System.getProperty("app.readonly.mode","false")) ){
            return "RO";
        }
        return "RW";
    }

    /**
     * Mutates the given object in place. With org.json, putting a null value removes the key, so
     * OriginatedDeployment is absent when no deployment name is configured.
     */
    public static JSONObject addBasicInfo(JSONObject json){
        if(json != null){
            json.put("DT", getDeploymentType());
            json.put("OriginatedDeployment", getOriginatedDeployment());
        }
        return json;
    }

    public static String getRequestId(){
        return LogClientThreadLocal.getRequestID();
    }
    /**
     * Removes every key whose name exactly equals one of keysToRemove, at any depth. It recurses
     * into nested objects and into objects held directly in arrays, but not into arrays nested
     * inside arrays.
     */
    public static void removeKeys(JSONObject jsonObject, String... keysToRemove) {
        if(isValidJSON(jsonObject)){
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                for(String removeKey:keysToRemove){
                    if (key.equals(removeKey)) {
                        keys.remove();
                        break;
                    }
                }
                // After a removal this lookup returns null, so a removed subtree is not walked.
                Object value = jsonObject.opt(key);
                if(value instanceof JSONObject){
                    removeKeys((JSONObject) value,keysToRemove);
                }else if(value instanceof JSONArray){
                    JSONArray array = (JSONArray) value;
                    for(int i=0;i < array.length();i++){
                        Object arrayItem = array.get(i);
                        if(arrayItem instanceof JSONObject){
                            removeKeys((JSONObject) arrayItem,keysToRemove);
                        }
                    }
                }
            }
        }
    }
    /**
     * Lower-cases the input, splits it on single whitespace characters and capitalises each word,
     * so runs of spaces and tabs collapse to one space: "hELLO  wORLD" gives "Hello World".
     */
    public static String toTitleCase(String input) {
        if(!isValid(input)){
            return input;
        }
        String[] words = input.toLowerCase().split("\\s");
        StringBuilder titleCase = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) { // Ensure that the word is not empty
                titleCase.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    titleCase.append(word.substring(1));
                }
                titleCase.append(" ");
            }
        }
        return titleCase.toString().trim();
    }

    /**
     * Finds the constructor by the exact runtime classes of params, so a constructor declared with
     * an interface or a primitive such as int does not match an Integer argument. That failure,
     * like any other here, is logged and rethrown as RuntimeException.
     */
    public static <T> T safeCreateInstance(String clzName,Object... params) {
        try {
            Class<?> clz = Class.forName(clzName);
            Object instance = null;
            Constructor<?> constructor = null;
            if(isValidArray(params)){
                Class<?>[] clzes = new Class[params.length];
                for(int itr=0; itr < params.length; itr++){
                    Object param = params[itr];
                    clzes[itr] = param.getClass();
                }
                constructor = clz.getDeclaredConstructor(clzes);
            }else{
                constructor = clz.getDeclaredConstructor();
            }
            // Records the accessibility flag it found so that the finally block can restore it
            // after the private constructor has been opened for the call.
            boolean oldVal = constructor.canAccess(null);
            try{
                constructor.setAccessible(true);
                if(isValidArray(params)){
                    instance = constructor.newInstance(params);
                }else{
                    instance = constructor.newInstance();
                }
            }finally {
                constructor.setAccessible(oldVal);
            }
            return (T) instance;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in Loading Class: "+clzName, e);
            throw new RuntimeException("Exception in Loading Class: "+clzName, e);
        }
    }

    /**
     * Fills in only the keys the caller has already put into lblCollector, overwriting their
     * values with the matching main manifest attributes; failures to open or read the jar are
     * logged and leave the map unchanged.
     */
    public static void readJarManifest(Class<?> clzFromJar, Map<String,String> lblCollector) {
        String className = clzFromJar.getSimpleName() + ".class";
        URL clzURL = clzFromJar.getResource(className);
        String jarURL = clzURL.toString();
        if (jarURL.startsWith("jar:file:")) { 
            int endIndex = jarURL.indexOf("!");
            // Nine is the length of "jar:file:", so "jar:file:/p/x.jar!/pkg/C.class" becomes
            // "/p/x.jar".
            jarURL = jarURL.substring(9, endIndex); 
        }
        JarFile jar = null;
        try{
            jar = new JarFile(jarURL);
            Manifest manifest = jar.getManifest();
            Attributes manifestAttrs = manifest.getMainAttributes();
            Set<Object> manifestAttrKeys = manifestAttrs.keySet();
            for (Object label : manifestAttrKeys) {
                String lblName = String.valueOf(label);
                if (lblCollector.containsKey(lblName)) {
                    String val = manifestAttrs.getValue(lblName);
                    lblCollector.put(lblName, val);
                }
            }
        }catch (Exception e){
            LOGGER.log(Level.WARNING,"Exception in Reading Jar",e);
        }finally {
            safeClose(jar);
        }
    }

    /**
     * Returns -1 for invalid input or a hashing failure. The bytes use the default charset, and
     * Math.abs of Long.MIN_VALUE stays negative, so the result is not guaranteed to be
     * non-negative.
     */
    public static long getMurMurNumber(String number){
        long murmurNum = -1;
        try{
            if(isValid(number)) {
                murmurNum = Math.abs(MurmurHash.hash64A(number.getBytes(), 0));
            }
        }catch (Exception e){
            LOGGER.log(Level.WARNING,"Exception in murmur Hashing", e);
        }
        return murmurNum;
    }

    /**
     * Maps a key to a shard in the range 0 to shardDivisions - 1, so a hash of 10 with 4 divisions
     * gives 2. A hash that is not positive gives -1, and zero divisions throws
     * ArithmeticException, which is caught and also gives -1.
     */
    public static int getShardNumberBasedonKey(String key, int shardDivisions){
        int shardNum = -1;
        try{
            long murmurNum = getMurMurNumber(key);
            if(murmurNum > 0){
                shardNum = (int) (murmurNum % shardDivisions);
            }else {
                LOGGER.log(Level.WARNING, "ERROR:murmured number is not positive murmur-{0} zaid-{1}",
                        new Object[]{murmurNum, key});
            }
        }catch (Exception e){
            LOGGER.log(Level.WARNING,"Exception while getting shard number",e);
        }
        return shardNum;
    }
}
