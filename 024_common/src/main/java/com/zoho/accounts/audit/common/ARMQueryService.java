/*
 * Defines a single query method that takes and returns empty marker types, leaving the query,
 * response and criteria shapes to implementers.
 */
package com.zoho.accounts.audit.common;

/**
 * <h1>Service to help executing ARMQuery</h1>
 */
public interface ARMQueryService {

    ARMQueryResponse executeQuery(ARMSelectQuery armQuery) throws ARMException;

    interface ARMSelectQuery{

    }

    interface  ARMQueryResponse{

    }

    interface ARMCriteria{

    }
}
