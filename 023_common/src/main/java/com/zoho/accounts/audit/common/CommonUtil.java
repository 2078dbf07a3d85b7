/*
 * Static helpers shared across the audit code: validity checks that treat null, "" and the text
 * "null" alike, conversion of string settings into typed values, stream reading, quiet close and
 * flush, URL and log formatting, and deployment details read from Configuration and system
 * properties. Many helpers build on isValid, and RESTUtil uses these methods for headers, for
 * stripping query strings from its logs and for reading responses. The only shared state is the
 * logger, but several methods change the map or JSONObject passed to them and return that same
 * object.
 */
package com.zoho.accounts.audit.common;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.conf.Configuration;
import com.zoho.logs.logclient.LogClientThreadLocal;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	
	private static final Logger LOGGER = Logger.getLogger(CommonUtil.class.getName());
	
	/**
	 * Throws IllegalArgumentException with msg whenever isValid rejects the value, so the text
	 * "null" fails as well as null and "".
	 */
	public static String requireNonNull(String value, String msg) {
		if(!CommonUtil.isValid(value)) {
			throw new IllegalArgumentException(msg);
		}
		return value;
	}
	
	/**
	 * Returns defaultValue in the three cases isValid rejects; any other value passes through,
	 * including an empty collection.
	 */
	public static Object isValidOrDefault(Object value, Object defaultValue) {
		if(!CommonUtil.isValid(value)) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * The checks use equals against String literals, so a non-String value is rejected only when
	 * it is null, unless its own equals accepts a String.
	 */
	public static boolean isValid(Object value) {
		return (value == null || value.equals("null") || value.equals("")) ? false : true;
	}
	
	public static boolean isNotNull(Object value) {
		return (value != null);
	}
	
	public static boolean isNotEmptyString(Object value) {
		return (value != null && !value.equals("")) ;
	}
	
	public static boolean isValidMap(Map<?, ?> value) {
		return (value != null && !value.isEmpty()) ;
	}
	
	public static boolean isValidJSON(JSONObject value) {
		return (value != null && value.length() > 0) ;
	}
	
	public static boolean isValidJSONArray(JSONArray value) {
		return (value != null && value.length() > 0);
	}
	
	public static <T> boolean isValidCollection(Collection<T> value) {
		return value != null && !value.isEmpty() && value.size() > 0;
	}
	
	public static boolean isValidArray(Object[] val){
		return val != null && val.length > 0 ;
	}	
		
	/**
	 * Keeps the elements of source that are absent from matcher, and the set collapses repeats;
	 * e.g. source [a, b, b, c] with matcher [c] gives {a, b}, in no fixed order.
	 */
	public static Set<String> removeDuplicate(Iterable<String> source, Collection<String> matcher){
		Set<String> uniq = new HashSet<>();
		for (String cs : source) {
			if(!matcher.contains(cs)){
				uniq.add(cs);
			}
		}
		return uniq;
	}
	
	/**
	 * Only a JSONException counts as invalid; text that parses as a JSON array or a scalar is also
	 * rejected, because the constructor expects an object.
	 */
	public static boolean isValidJSONStringObject(String expectedValue) {
		try {
			new JSONObject(expectedValue);
			return true;
		} catch(JSONException jsonEx) {
			return false;
		}
	}
	
	/**
	 * Accepts ASCII digits only, with no sign, no decimal point and no length limit, so "-1" fails
	 * while a 30-digit string passes; compare isLong.
	 */
	public static boolean isPlainNum(String value){
		return value != null && ( !value.isEmpty() ) && value.matches("^[0-9]+$");
	}
	
	/**
	 * Null maps to -1, and any other non-Integer is parsed from its toString; e.g. Long 5 gives 5,
	 * but Double 5.0 gives "5.0" and a NumberFormatException.
	 */
	public static int getIntValue(Object val) {
		return val == null ? -1 : val instanceof Integer ? (Integer) val : Integer.parseInt(val.toString());
	}
	
	/**
	 * The cast is unchecked, so a wrong type surfaces as a ClassCastException where the caller
	 * assigns the result, not here.
	 */
	public static <T> T getOrDefault(Object val,T defVal) {
		return val != null ? (T) val : defVal;
	}
	
	/**
	 * Null input becomes the literal "null". Encoding is form style, so a space becomes "+". Any
	 * exception is logged and yields null.
	 */
	public static String encode(String input) {
		String output = null;
		try {
			output = input == null ? "null" : URLEncoder.encode(input, "UTF-8");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in encoding", e);
		}
		return output;
	}
	
	/**
	 * A space is added before an item only once the builder is non-empty, so leading items that
	 * print as "" add no separator; e.g. ("", "a", "b") gives "a b". Null items print as "null".
	 */
	public static String getLogMessage(Object... logs) {
		StringBuilder logMsg = new StringBuilder("");
		for (Object log : logs) {
			if(logMsg.length() != 0) {
				logMsg.append(" ");
			}
			logMsg.append(log);
		}
		return logMsg.toString();
	}
	
	/**
	 * MessageFormat rules apply: single quotes escape text, so a literal apostrophe must be
	 * doubled, and numbers are formatted by locale.
	 */
	public static String formatString(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}
	
	/**
	 * Splits at the first '?' only, so "h/p?a=1?b" gives "h/p"; RESTUtil uses this to keep query
	 * strings out of WARNING logs.
	 */
	public static String getUrlWithoutParams(String url) {
		if(isValid(url)) {
			return url.split("\\?", 2)[0];
		}
		return url;
	}
	
	public static String getLocalHostAddress() {
		String ipAddress = "localhost";
		try{
			ipAddress = InetAddress.getLocalHost().getHostAddress();
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Excpetion in Local Host Address", e);
		}
		return ipAddress;
	}
	
	 /**
	  * Decodes with the platform default charset, unlike RESTUtil, which takes the charset from
	  * the response.
	  */
	 public static String readAsStringFromStream(InputStream is) throws IOException{
			byte[] bytes = readFromStream(is);
			return new String(bytes);
	 }
	 
	 /**
	  * Reads in 100 KB chunks until end of stream and keeps everything in memory; the caller must
	  * close the stream.
	  */
	 public static byte[] readFromStream(InputStream is) throws IOException{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[100*1024];
			int readed = -1;
			while((readed = is.read(buffer)) >= 0){
				bos.write(buffer, 0, readed);
			}
			return bos.toByteArray();
	 }
	/**
	 * Ignores null, and logs and swallows close failures at INFO, so it can be called in cleanup
	 * paths without another try block.
	 */
	public static void safeClose(Closeable closeable) {
		try {
			if(closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Closing Exception", e);
		}
	}
	
	public static void safeFlush(Flushable flushable) {
		try {
			if(flushable != null) {
				flushable.flush();
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Closing Exception", e);
		}
	}
	
	/**
	 * Puts "SystemAuth " plus the result of SecurityUtil.sign() under ZS-SystemAuthorization,
	 * either into the given map or into a new one when map is null; exceptions from signing
	 * propagate.
	 */
	public static Map<String, String> getISCSignatureHeader(Map<String, String> map) throws Exception {
		return getHeaders("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign(), map);
	}
	

		/**
		 * Changes and returns the caller's map; an existing entry with the same name is replaced.
		 */
		public static Map<String, String> getHeaders(String name, String value, Map<String, String> map) {
			if(map == null) {
				map = new HashMap<>();
			}
			
			map.put(name, value);
			
			return map;
		}
		
		/**
		 * The runtime type of defaultVal picks the target type; e.g. "42" with default 0 gives
		 * Integer 42, and with a Boolean default any text other than a case-insensitive "true"
		 * gives false. A default of another type, or null, returns the string unchanged, and parse
		 * failures throw.
		 */
		public static Object convertValue(String value, Object defaultVal) {
			if (value == null) {
				return value;
			}
			if (defaultVal instanceof String) {
				return (String) value;
			} else if (defaultVal instanceof Integer) {
				return Integer.parseInt(value);
			} else if(defaultVal instanceof Boolean) {
				return Boolean.valueOf(value);
			} else if(defaultVal instanceof Long) {
				return Long.parseLong(value);
			} else if(defaultVal instanceof Float) {
				return Float.parseFloat(value);
			} else if(defaultVal instanceof Double) {
				return Double.parseDouble(value);
			} else if(defaultVal instanceof Pattern) {
				return Pattern.compile(value);
			} else if(defaultVal instanceof List || defaultVal instanceof Set) {
				// Items are not trimmed, so "1, 2" with an Integer default throws on " 2".
				String[] splittedValues = value.split(",");
				Collection defaultValColl = (Collection) defaultVal;
				List convertedList = null;
				// The element type comes from the default's first element; an empty default, or
				// elements other than Integer or Long, leave convertedList null, and the items
				// stay strings.
				if(defaultValColl.size() > 0) {
					Object firstVal = defaultValColl.iterator().next();
					if(firstVal instanceof Integer) {
						List<Integer> converted = new ArrayList<>();
						for (String val : splittedValues) {
							converted.add(Integer.parseInt(val));
						}
						convertedList = converted;
					} else if(firstVal instanceof Long) {
						List<Long> converted = new ArrayList<>();
						for (String val : splittedValues) {
							converted.add(Long.parseLong(val));
						}
						convertedList = converted;
					}
				}
				if(convertedList == null) {
					// Arrays.asList gives a fixed-size list, so callers cannot add to it or remove
					// from it.
					convertedList = Arrays.asList(splittedValues);
				}
				// E.g. "3,1,3" with a default Set of Longs becomes the HashSet {1, 3}.
				if(convertedList != null && defaultVal instanceof Set) {
					return new HashSet(convertedList);
				}
				return convertedList;
			} else if(defaultVal instanceof JSONObject) {
				return new JSONObject(value);
			}
			return value;
		}
		
	/**
	 * RESTUtil sends the constant's name() as the HTTP method.
	 */
	public enum Operation {
		HEAD, GET, POST, PUT, DELETE;
	}
	/**
	 * Unlike isPlainNum, this accepts a sign and rejects values outside the long range; e.g. "-5"
	 * is true and "99999999999999999999" is false.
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
	 * Falls back to "zcp.group.name" when "zcp.group" is null, empty or "null"; the fallback
	 * itself may be null.
	 */
	public static String getZACGridName() {
		String gridName = Configuration.getString("zcp.group");
		if (!isValid(gridName)) {
			gridName = Configuration.getString("zcp.group.name");
		}
		return gridName;
	}
	public static String getOriginatedDeployment() {
		return isValid(Configuration.getString("de.name")) ? Configuration.getString("de.name").toUpperCase()
				: null;
	}
	
	/**
	 * Returns "RO" only when the system property app.readonly.mode equals "true", ignoring case;
	 * when the property is absent or has any other value, the result is "RW".
	 */
	public static String getDeploymentType() {
		if("true".equalsIgnoreCase(System.getProperty("app.readonly.mode", "false"))){
			return "RO";
		}
		return "RW";
	}
	
	/**
	 * Changes and returns the same object; with org.json, a null OriginatedDeployment removes that
	 * key instead of storing a null.
	 */
	public static JSONObject addBasicInfo(JSONObject json) {
		if (null != json) {
			json.put("DT", CommonUtil.getDeploymentType());
			json.put("OriginatedDeployment", CommonUtil.getOriginatedDeployment());
		}
		return json;
	}
	
	/**
	 * The id is read from a thread-local, so the result depends on the calling thread.
	 */
	public static String getRequestId() {
		return LogClientThreadLocal.getRequestID();
	}
	
	/**
	 * Walks the object recursively and deletes each key named in keysToRemove at any depth,
	 * including in objects held directly in arrays; arrays nested inside arrays are not entered.
	 * Null or empty objects are left untouched.
	 */
	public static void removeKeys(JSONObject jsonObject, String... keysToRemove) {
        if (CommonUtil.isValidJSON(jsonObject)) {
            Iterator<String> keys = jsonObject.keys();
            
            while (keys.hasNext()) {
                String key = keys.next();
                
                for (String removeKey : keysToRemove) {
                    if (key.equals(removeKey)) {
                        keys.remove();
                        break;
                    }
                }
                
                // After a removal, opt returns null, so the walk never descends into a removed
                // value.
                Object value = jsonObject.opt(key);
                
                if (value instanceof JSONObject) {
                    removeKeys((JSONObject) value, keysToRemove);
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        Object arrayItem = array.get(i);
                        if (arrayItem instanceof JSONObject) {
                            removeKeys((JSONObject) arrayItem, keysToRemove);
                        }
                    }
                }
            }
        }
    }
}
