/*
 * Stand-in for the security filter library's ResponseHeaderRule (com.adventnet.iam.security), which
 * no registry serves: one header that the security configuration has the filter set on responses.
 */
package com.adventnet.iam.security;

public class ResponseHeaderRule {

    private final String headerName;
    private final String headerValue;

    ResponseHeaderRule(String headerName, String headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getHeaderValue() {
        return headerValue;
    }
}
