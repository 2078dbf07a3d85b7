/*
 * Contract for error types that expose a name and a description.
 */
package com.zoho.accounts.audit.common;

public interface ErrorCode {
	String getName();
	String getDescription();
}
