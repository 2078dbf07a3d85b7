/*
 * Provider handler whose two overrides do no work: getDataMap and getResponseFromProvider each
 * return null for any input, so callers get neither a user map nor a provider response from it.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleArattaiData extends FSConsumerInterface
{
    @Override
    public Map<String, String> getDataMap(String respDoc)
    {
        return null;
    }

    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response,JSONObject fsdetails) throws IAMException
    {
        return null;
    }
}
