/*
 * Stand-in for the security filter library's request wrapper (com.adventnet.iam.security), which
 * no registry serves: the filtered request that the program's handlers receive.
 */
package com.adventnet.iam.security;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private String remoteUser;
    private String streamContent;

    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * The user that the request acts for from now on, as getRemoteUser gives it.
     */
    public void addRemoteUser(String user) {
        remoteUser = user;
    }

    @Override
    public String getRemoteUser() {
        return remoteUser != null ? remoteUser : super.getRemoteUser();
    }

    /**
     * The request body, read once.
     */
    public synchronized String getFilteredStreamContent() {
        if (streamContent == null) {
            try {
                streamContent = new String(getRequest().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return streamContent;
    }
}
