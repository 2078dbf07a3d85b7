package com.zoho.resource;

/**
 * An error code that a ResourceException carries: its code (the constant's name) and description.
 * ResourceException.ResourceErrorCode and IAMException.IAMErrorCode implement it.
 */
public interface ErrorCode {

	String getErrorCode();

	String getDescription();
}
