/*
 * Supplies the REST framework's helpers: localized messages, conversion of protobuf messages to
 * JSON, node identifiers looked up by reflection, and cookie writing. deserialize and
 * deserializeFieldValue call each other, so nested messages become nested JSON objects to any
 * depth. Failures in message and identifier lookup are logged and return null rather than
 * throwing.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTHandler;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTCookie;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.Message;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICRESTHandlerImpl extends ICRESTHandler
{
    private static final Logger LOGGER = Logger.getLogger(ICRESTHandlerImpl.class.getName());
	
	public String getI18nMessage(HttpServletRequest request,String key, Object... params) throws ICRESTException
	{
		// A null request falls back to the current request, which supplies the locale.
		request =request!=null?request:(HttpServletRequest)IAMUtil.getCurrentRequest();
		String message= null;
		try {
			message = I18NUtil.getICRESTFromatMessage(Util.getLocale(request),key,params);						// No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while getting the message",e);
		}
		return message;
	}
	
	/**
	 * Only the fields returned by getAllFields are written, each under its field name. The input
	 * must be a Message; any other type throws ClassCastException, which the JSONException handler
	 * does not catch.
	 */
	@Override
	public JSONObject deserialize(Object message) throws ICRESTException
	{
		if (message == null)
		{
			return null;
		}
		try
		{
			JSONObject json = new JSONObject();
			Map<Descriptors.FieldDescriptor, Object> allFields = ((Message) message).getAllFields();
			for (Map.Entry<Descriptors.FieldDescriptor, Object> e : allFields.entrySet())
			{
				Descriptors.FieldDescriptor fd = e.getKey();
				Object value = e.getValue();
				Descriptors.FieldDescriptor.JavaType javaType = fd.getJavaType();
				// Repeated fields become a JSONArray with each element converted by its field's
				// Java type.
				if (fd.isRepeated())
				{
					List<Object> repeatedValues = (List<Object>) value;
					JSONArray jsonArray = new JSONArray();
					for (Object o : repeatedValues)
					{
						jsonArray.put(deserializeFieldValue(javaType, o));
					}
					value = jsonArray;
				}
				else
				{
					value = deserializeFieldValue(javaType, value);
				}
				json.put(fd.getName(), value);
			}
			return json;
		}
		catch (JSONException ex)
		{
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, ex);
		}
	}
	
	/**
	 * Calls the static method named getCurrentUser followed by the identifier on
	 * DynamicResourceIdentifier, passing the current user; for example "Foo" calls
	 * getCurrentUserFoo(User). If no such method exists, or the call fails, the error is logged
	 * and null is returned.
	 */
	public String getNodeIdentifier(String identfier)
	{
		User user= IAMUtil.getCurrentUser();
		String result = null;
		try {
			Method method = DynamicResourceIdentifier.class.getDeclaredMethod("getCurrentUser"+identfier, User.class); 
			if(method!=null)
			{
				result = (String)method.invoke(null, user);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while getting the identifier from the user",e);
		}
		return result;
	}
	
	/**
	 * Byte strings are decoded as UTF-8 text and nested messages are converted by recursion; any
	 * other value is returned unchanged.
	 */
	private Object deserializeFieldValue(Descriptors.FieldDescriptor.JavaType jt, Object value)throws ICRESTException
	{
		if (jt == Descriptors.FieldDescriptor.JavaType.BYTE_STRING)
		{
			return ((ByteString) value).toStringUtf8();
		}
		else if (jt == Descriptors.FieldDescriptor.JavaType.MESSAGE)
		{
			return deserialize((Message) value);
		}
		else
		{
			return value;
		}
	}

	/**
	 * An IAMCookie attached as custom data is written as it is, and the cookie's own fields are
	 * ignored; only without one is a cookie built from those fields.
	 */
	public void setCookie(HttpServletResponse response, ICRESTCookie cookie)
	{
		IAMCookie iamcookie = (IAMCookie) cookie.getCustomCookieData("IAMCookie");
		if(iamcookie != null)
		{
			IAMUtil.addCookie(response, iamcookie);
		}
		else
		{
			// String.valueOf turns an absent browser_time into the text "null" before it is
			// parsed.
			// A remembered cookie is kept until it is removed; any other lasts the browser session.
			long browserTime = IAMUtil.getLong(String.valueOf((Object) cookie.getCustomCookieData("browser_time")));
			IAMUtil.addCookie(response, cookie.getName(), cookie.getValue(),cookie.getDomain(),cookie.getRemember() ? Integer.MAX_VALUE : -1L,cookie.getIsSecure(),cookie.getHtppOnly(),cookie.getHighPriority(), browserTime);
		}
	}
}
