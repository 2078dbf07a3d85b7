/*
 * Stand-in for the security filter library's IAMSecurityException, which no registry serves.
 * Written from its callers: a request refused, with its error code and, where given, the URI,
 * remote address and referrer of the request in its message.
 */
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {

    private final String errorCode;

    public IAMSecurityException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public IAMSecurityException(String errorCode, String uri, String remoteAddr, String referrer) {
        super(errorCode + " uri=" + uri + " remoteAddr=" + remoteAddr + " referrer=" + referrer); //No I18N
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
