/*
 * Reads the scheduler-specific claims of a token that the parent class has already parsed. Call
 * initialize before getClientType, getUserTicket or validateJWTForService, since those read fields
 * that initSchedulerDetails fills; until then clientType is 0 and userTicket is null.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthJWTDecoder;
import com.zoho.accounts.internal.util.AccountsInternalConst;

public class SchedulerJWTDecoder extends OAuthJWTDecoder {

	private int clientType;
	private String userTicket;
	
	public SchedulerJWTDecoder(String token) throws IAMException {
		super(token);
	}

	public void initialize() {
		initSchedulerDetails();
		initZidTypeAndZid();
	}
	
	public boolean validateJWTForService(String serviceId) throws IAMException {
		// The creator writes the audience lowercased, so pass the service id in lower case for the
		// containment test to match.
		return (clientType ==  AccountsInternalConst.OAuthConstants.OAuthClientType.SCHEDULER_INTERNAL.getType()) && getPayload().getAudience().contains(serviceId);
	}
	
	public void initSchedulerDetails() {
		// getClaim is passed 1 as its second argument, and a claim that is not an Integer fails
		// this cast.
		clientType = (Integer) getClaim(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(), 1);
		userTicket = (String) getClaim(JWTUtil.OAuthJWTConstants.USER_TICKET.getName(), null);
	}
	
	public String getClientZID() {
		return getPayload().getAuthorizedParty();
	}
	
	public int getClientType() {
		return clientType;
	}
	
	public String getUserTicket() {
		return userTicket;
	}
	
	public String getUserAgent() {
		// The user agent and IP address are read from the claims on every call rather than cached
		// in fields.
		return (String) getClaim(JWTUtil.OAuthJWTConstants.USER_AGENT.getName(), null);
	}
	
	public String getIpAddress() {
		return (String) getClaim(JWTUtil.OAuthJWTConstants.IP_ADDRESS.getName(), null);
	}
	
}
