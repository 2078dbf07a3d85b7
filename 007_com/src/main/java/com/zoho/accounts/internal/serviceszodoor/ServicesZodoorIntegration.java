/*
 * Contract for starting a service integration for one member, returning JSON.
 */
package com.zoho.accounts.internal.serviceszodoor;

import org.json.JSONObject;

public interface ServicesZodoorIntegration {
    public JSONObject initServiceIntegration(int orgtypeint, String email, String adminZuid, String memberZuid, String zoid)throws Exception;
}
