/*
 * Maps each console error code constant to the uppercase message string it reports, which
 * getErrorMessage returns; the outer class holds nothing but this enum.
 */
package com.zoho.accounts.apiconsole.exception;

public class APIConsoleException {

    public enum ErrorCode {

        unconfirmed_user("UNCONFIRMED_USER"),
        restricted("CLIENT_CREATION_RESTRICTED"),

        ;

        private String errorMessage = null;

        ErrorCode(String errorMessage){
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

    }

}
