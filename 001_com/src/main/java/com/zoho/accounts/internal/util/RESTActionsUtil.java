/*
 * Builds small JSON response strings holding a "status" and a "message" key; the three static
 * methods differ only in the status value, and each logs any failure through the shared logger and
 * still returns whatever the object held.
 */
package com.zoho.accounts.internal.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RESTActionsUtil {
	
	public static final Logger LOGGER = Logger.getLogger(RESTActionsUtil.class.getName());

	/**
	 * For "x" this returns {"status":"error","message":"x"}; org.json drops a key put with null,
	 * so a null message leaves only the status.
	 */
	public static String sendErrorResponse(String message){
		JSONObject json = new JSONObject();
		try {
			json.put("status", "error");
			json.put("message", message);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while setting error response, message: "+message,e);
		}
		return json.toString();
	}
	
	/**
	 * Same shape as the error response, with status "success".
	 */
	public static String sendSuccessResponse(String message){
		JSONObject json = new JSONObject();
		try {
			json.put("status", "success");
			json.put("message", message);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while setting success response, message: "+message,e);
		}
		return json.toString();
	}

	/**
	 * Uses status "exception" and otherwise builds the same shape as the error and success
	 * responses.
	 */
	public static String sendExceptionResponse(String message){
		JSONObject json = new JSONObject();
		try {
			json.put("status", "exception");
			json.put("message", message);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while setting exception response, message: "+message,e);
		}
		return json.toString();
	}
}
