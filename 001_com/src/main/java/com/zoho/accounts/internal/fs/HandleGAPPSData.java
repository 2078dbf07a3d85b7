package com.zoho.accounts.internal.fs;

/**
 * Sign-in with a Google Apps (hosted domain) account: the same OAuth 2 provider, endpoints and
 * user data as a Google account, so it is handled as one.
 */
public class HandleGAPPSData extends HandleGoogleData {
}
