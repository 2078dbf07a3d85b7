package com.adventnet.iam.api.internal;

/**
 * Internal auth domain API: implementations must also provide every cache lookup declared in
 * AuthDomainInternalAPIAgentCache.
 */
public interface AuthDomainInternalAPI extends AuthDomainInternalAPIAgentCache {
}
