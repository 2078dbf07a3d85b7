/*
 * Stand-in for the security filter library's request constants (com.adventnet.iam.security), which
 * no registry serves: the names of the headers that the filter reads.
 */
package com.adventnet.iam.security;

public class RequestConstants {

    public enum HEADER_NAME {
        /** Carries "SystemAuth <signature>" on a call between servers; SecurityUtil checks it. */
        SYSTEM_AUTHORIZATION("ZS-SystemAuthorization"); //No I18N

        private final String value;

        HEADER_NAME(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
