/*
 * Stand-in for the security filter library's SecurityResponseWrapper (com.adventnet.iam.security),
 * which no registry serves: the response that the filter hands on; the program's wrapper extends
 * it to see what is written.
 */
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SecurityResponseWrapper extends HttpServletResponseWrapper {

    public SecurityResponseWrapper(HttpServletResponse response) {
        super(response);
    }
}
