package com.zoho.resource.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.MessageOrBuilder;

public class RESTUtil
{
	private static final Logger LOGGER = Logger.getLogger(RESTUtil.class.getName());

	private static final Pattern IP_ADDRESS = Pattern.compile("^(\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*)$"); //No I18N

	private static volatile boolean templateInitialized;

	/**
	 * Gives the SQL table that holds the rows of a resource table of a service. Every table enum
	 * of the resource holders passes its service ("accounts"), its resource table (table(), in
	 * lower case) and the SQL table that its rows are kept in (an "IAM"-prefixed name written out
	 * by hand, which is not derived from the resource name). The persistence queries are built on
	 * the returned name.
	 */
	public static String checkROTable(String service, String table, String sqlTable)
	{
		return sqlTable;
	}

	/**
	 * Whether the server runs read only (the system property app.readonly.mode is "true", in any
	 * case): writes of resources are then refused.
	 */
	public static boolean isReadOnlyMode()
	{
		return "true".equalsIgnoreCase(System.getProperty("app.readonly.mode", "false")); //No I18N
	}

	/**
	 * Marks the template tables as set up (the service does it once it has started).
	 */
	public static void setIsTemplateInitialized(boolean initialized)
	{
		templateInitialized = initialized;
	}

	/**
	 * Closes closeable, if any, logging instead of throwing a failure to close.
	 */
	public static void safeClose(Closeable closeable)
	{
		if(closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch(IOException e)
		{
			LOGGER.log(Level.FINE, "Exception while closing", e); //No I18N
		}
	}

	/**
	 * url with params (a query string without its '?') appended, after '?' or '&' as url already
	 * holds a query.
	 */
	public static String addParams(String url, String params)
	{
		if(params == null || params.isEmpty())
		{
			return url;
		}
		if(params.startsWith("?") || params.startsWith("&")) //No I18N
		{
			params = params.substring(1);
		}
		return url + (url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + params; //No I18N
	}

	public static boolean isValid(String value)
	{
		return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim()); //No I18N
	}

	public static boolean isValid(Object value)
	{
		return value != null && isValid(value.toString());
	}

	/**
	 * The class of className, loaded by the current thread's class loader.
	 */
	public static Class<?> getClass(String className) throws ClassNotFoundException
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, loader != null ? loader : RESTUtil.class.getClassLoader());
	}

	/**
	 * The address of an IP address literal (v4 or v6); no name is looked up.
	 */
	public static InetAddress getInetAddressByIPAddress(String ipAddress) throws UnknownHostException
	{
		if(ipAddress == null || !IP_ADDRESS.matcher(ipAddress.trim()).matches())
		{
			throw new UnknownHostException("Not an IP address: " + ipAddress); //No I18N
		}
		return InetAddress.getByName(ipAddress.trim());
	}

	/**
	 * The name of the field that holds the rows of a resource in its parent's message: the
	 * resource name in snake case, as the schemas name it (UserEmail gives user_email, OAuthClient
	 * gives o_auth_client).
	 */
	public static String toVariableName(String resourceName)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < resourceName.length(); i++)
		{
			char c = resourceName.charAt(i);
			if(Character.isUpperCase(c))
			{
				if(i > 0)
				{
					sb.append('_');
				}
				sb.append(Character.toLowerCase(c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The value of message's field fieldName; null when the message has no such field or leaves
	 * it unset.
	 */
	public static Object getField(MessageOrBuilder message, String fieldName)
	{
		FieldDescriptor field = message.getDescriptorForType().findFieldByName(fieldName);
		if(field == null || (!field.isRepeated() && !message.hasField(field)))
		{
			return null;
		}
		return message.getField(field);
	}

	/**
	 * Sets (or, for a repeated field, adds) value as builder's field fieldName.
	 */
	public static void setField(Message.Builder builder, String fieldName, Object value)
	{
		FieldDescriptor field = builder.getDescriptorForType().findFieldByName(fieldName);
		if(field == null)
		{
			throw new IllegalArgumentException("No field " + fieldName + " in " + builder.getDescriptorForType().getName()); //No I18N
		}
		if(field.isRepeated())
		{
			builder.addRepeatedField(field, value);
		}
		else
		{
			builder.setField(field, value);
		}
	}

	/**
	 * value as the Java type of a scalar field: numbers and booleans also from their text, a
	 * boolean also from 0 and 1.
	 */
	public static Object convert(FieldDescriptor.JavaType type, Object value)
	{
		if(value == null)
		{
			return null;
		}
		String text = value.toString();
		switch(type)
		{
		case STRING:
			return text;
		case INT:
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim());
		case LONG:
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim());
		case DOUBLE:
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim());
		case FLOAT:
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text.trim());
		case BOOLEAN:
			if(value instanceof Boolean)
			{
				return value;
			}
			if(value instanceof Number)
			{
				return ((Number) value).intValue() != 0;
			}
			if("1".equals(text) || "0".equals(text)) //No I18N
			{
				return "1".equals(text); //No I18N
			}
			if(!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) //No I18N
			{
				throw new IllegalArgumentException("Not a boolean: " + text); //No I18N
			}
			return Boolean.valueOf(text);
		default:
			return value;
		}
	}
}
