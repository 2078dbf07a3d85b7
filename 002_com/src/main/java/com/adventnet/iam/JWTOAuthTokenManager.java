/*
 * Validates OAuth access tokens that arrive as signed JWTs and turns their claims into the
 * OAuthToken and OAuthTokenForService objects used by the NormalOAuthTokenManager flow.
 * getTicketObj first runs validateJWT, which strips the ticket's prefix, decodes the JWT, checks
 * it for serviceName, and keeps the decoded form and any jti id in instance fields. loadTicketObj,
 * loadServiceBasedInfo, auditRelatedInfo, isCacheExpired and the cache-key methods all read those
 * fields, so validateJWT or setDecodedJWT must run before them. Cache keys are the jti id, or the
 * client and zid pair, followed by "_jwt" and, for invoker calls, "_int". The static clearCache
 * builds the same key form from a base key.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthJWTDecoder;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the OAuthJWT Token.
 *
 */
public class JWTOAuthTokenManager extends NormalOAuthTokenManager
{
	/**
	 * The ticket keeps its four-character prefix; validateJWT and getCachableToken drop it before
	 * decoding.
	 */
	public JWTOAuthTokenManager(String ticket) {
		super(ticket);
	}

	static final Logger LOGGER = Logger.getLogger(JWTOAuthTokenManager.class.getName());

	/**
	 * Suffix added by both getCachableToken and getCachableTicketForClearCache, so keys built at
	 * load time and at clear time match.
	 */
	private static final String CACHEBALE_EXTENSION = "_jwt";
	
	/**
	 * Set only after validation passes or through setDecodedJWT; while it is null, validateJWT
	 * decodes again and getCachableToken decodes without validating.
	 */
	OAuthJWTDecoder decodedJWT = null;

	/**
	 * Built once by getCachableToken and reused on later calls.
	 */
	private String cachableToken = null;
	
	/**
	 * The token's jti id, or null when it has none; it decides whether loadTicketObj asks the
	 * server and which cache key is used.
	 */
	private String jtiID = null;

	@Override
	public OAuthToken getTicketObj() throws IAMException
	{
		// Runs first so the decoded claims are ready before the superclass builds the token.
		validateJWT();
		
		final OAuthToken oauth = super.getTicketObj();
		
		if(oauth != null)
		{
			// The returned token carries this request's full ticket, prefix included.
			oauth.setOAuthToken(ticket);
		}
		
		return oauth;
	}
	
	public void validateJWT() throws IAMException 
	{
		// Already decoded, either by an earlier call or by setDecodedJWT, so decoding and
		// validation are skipped.
		if(decodedJWT != null)
		{
			return;
		}
	
		// Drops the four-character prefix, e.g. "jwt_aaa.bbb.ccc" becomes "aaa.bbb.ccc".
		final String oauthJwt = ticket.substring("jwt_".length());

		final OAuthJWTDecoder decodedJWT = new OAuthJWTDecoder(oauthJwt);

		try 
		{ 
			if(decodedJWT.validateJWT(serviceName)) 
			{
				this.decodedJWT = decodedJWT;
			}
			
			if(IAMUtil.isValid(decodedJWT.getPayload().getJWTID())) 
			{
				this.jtiID = decodedJWT.getPayload().getJWTID();
			}
		} 
		catch(IAMException e)
		{
			LOGGER.log(Level.INFO,"jwt token validation failed, IAMException {0}",new Object[]{e});
			// Errors whose code contains "JWT" become an INVALID_OAUTHTOKEN security exception
			// carrying the request URI, remote IP and Referer; other IAM errors are rethrown as
			// they are.
			if(e.getErrorCode().contains("JWT"))
			{
				throw new IAMSecurityException("INVALID_OAUTHTOKEN", getRequestURI(),getRemoteIp(),getHeader("Referer"));
			}
			else
			{
				throw e;
			}
		}
	}
	
	@Override
	public OAuthToken loadTicketObj() throws IAMException 
	{
		//validate just for safe check
		validateJWT();

		// A missing session id claim reads as "". The token built next gets it only when
		// IAMUtil.isValid accepts it (else null). It also gets the expiry claim in seconds turned
		// into milliseconds (100 becomes 100000) and a client type of 1 when that claim is
		// missing.
		final String sessionId = decodedJWT.getClaim(JWTUtil.OAuthJWTConstants.REF_SESS_ID.getName(),"");

		//create JWT type OAuthToken
		final OAuthToken oauthToken = new OAuthToken( decodedJWT.getZidType(),decodedJWT.getZid(),decodedJWT.getPayload().getAuthorizedParty(),null,ticket,(decodedJWT.getPayload().getExpiresAt() * 1000L),decodedJWT.getClaim(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(),1),IAMUtil.isValid(sessionId) ? sessionId : null,decodedJWT.getOrgType(),-1L);
		
		oauthToken.setSessionUniqueID(sessionId);
		
		oauthToken.setOrgType(decodedJWT.getOrgType());
		
		// Tokens without a jti id skip the server check and count as valid.
		boolean isJTIValid = true;

		//check whether jti id is valid.
		if(this.jtiID != null)
		{
			// The server checks the jti id against the authorized party (the client), using the
			// API for clientPortalZaid.
			isJTIValid = IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).isJTIIDValid(decodedJWT.getPayload().getAuthorizedParty(),jtiID);
		}
		
		if(!isJTIValid) 
		{
			LOGGER.log(Level.INFO,"The jti id for jwt access token is invalid, clientZid {0}, JTI ID {1}",new Object[]{decodedJWT.getPayload().getAuthorizedParty(),jtiID});
			throw new IAMSecurityException("INVALID_OAUTHTOKEN");
		}
		
		// Each subject type is loaded and must exist and be enabled; types with no case here pass
		// without a lookup.
		switch(oauthToken.getZIDType()) 
		{
			case USER:
				User user = null;
				//IAM - user null check, account closed etc validation
				if((user=getUser(oauthToken.getUserZID(),clientPortalZaid)) == null || user.isClosed())
				{
					throw new IAMSecurityException("INVALID_TICKET");
				}
				if(!user.isActive())
				{
					throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
				}

				// When a client portal zaid is set, the user must belong to it, compared ignoring
				// case.
				if(IAMUtil.isValid(clientPortalZaid) && !user.getZaid().equalsIgnoreCase(clientPortalZaid))
				{
					throw new IAMException(IAMException.IAMErrorCode.JR105);
				}
				oauthToken.setUser(user);
				break;
			case APPACCOUNT:
				// The subject zid is parsed as a long, so a non-numeric zid throws
				// NumberFormatException; the same holds for service orgs.
				final AppAccount appaccount = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(oauthToken.getOrgType(),Long.parseLong(oauthToken.getUserZID()));
				if(appaccount == null)
				{
					throw new IAMSecurityException("INVALID_TICKET");
				}
				if(!appaccount.isEnabled()) 
				{
					throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
				}
				oauthToken.setAppAccount(appaccount);
				break;
			case SERVICEORG:
				final ServiceOrg sOrg = IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(oauthToken.getOrgType(),Long.parseLong(oauthToken.getUserZID()));

				if(sOrg == null)
				{
					throw new IAMSecurityException("INVALID_TICKET");
				}

				if(!sOrg.isEnabled()) 
				{
					throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
				}
				oauthToken.setServiceOrg(sOrg);
				break;
			default:
				break;
		}

		// A missing claim reads as -1, which leaves the verification mode unset.
		int vMode = decodedJWT.getClaim(JWTUtil.OAuthJWTConstants.DEVICE_VERIFICATION_MODE.getName(),-1);
		if(vMode != -1)
		{
			oauthToken.setvMode(AccountsConstants.DeviceVerificationMode.getMode(vMode));
		}
		
		oauthToken.setValidatedTime(System.currentTimeMillis());  //IN MILLISECOND
		
		return oauthToken;
	}
	
	@Override
	protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
	{
		// Scopes come from the JWT claims for serviceName rather than from a server lookup.
		final OAuthTokenForService serviceToken = new OAuthTokenForService();
		serviceToken.setScope(decodedJWT.getScopes(serviceName));

		Map<String,String> user_orgInfo = null;

		if((user_orgInfo = decodedJWT.getUserOrgInfo(serviceName)) != null)
		{
			// The zid type is stored in the claim as an integer string and parsed into its
			// ZIDType.
			serviceToken.setOrgUserZid(OAuthToken.ZIDType.getzidType(Integer.parseInt(user_orgInfo.get(JWTUtil.OAuthJWTConstants.ORG_USER_ZID_TYPE.getName()))),user_orgInfo.get(JWTUtil.OAuthJWTConstants.ORG_USER_ZID.getName()));

			if(user_orgInfo.containsKey(JWTUtil.OAuthJWTConstants.APPLICATION_BASED.getName())) 
			{
				// An APPLICATION_BASED entry is passed to setOrgUserZid as well, after the org
				// user zid.
				serviceToken.setOrgUserZid(OAuthToken.ZIDType.APPLICATION_BASED,user_orgInfo.get(JWTUtil.OAuthJWTConstants.APPLICATION_BASED.getName()));
			}
		}

		return serviceToken;
	}

	/**
	 * Method will return the cachable token.
	 * The jti id is used if available, else the client zid and the zid joined by '_'.
	 * The cacheable extension is appended.
	 * 
	 * If isInvokerIAM2Call  append invoker
	 * @return String
	 */
	@Override
	public String getCachableToken()
	{
		// Examples: jti "abc" gives "abc_jwt", or "abc_jwt_int" for invoker calls; with no jti,
		// client "1000" and zid "55" give "1000_55_jwt".
		if(this.cachableToken == null) 
		{
			String cachableToken = ticket;

			if(decodedJWT != null)
			{
				cachableToken = (jtiID != null) ? jtiID : new StringBuilder(decodedJWT.getPayload().getAuthorizedParty()).append("_").append(decodedJWT.getZid()).toString();
			}
			else
			{
				// Not yet validated: the ticket is decoded only to build the key, and if that
				// fails the raw ticket is used as the base.
				try 
				{
					final String oauthJwt = ticket.substring("jwt_".length());
					final OAuthJWTDecoder decodedJWT = new OAuthJWTDecoder(oauthJwt);
					
					cachableToken = IAMUtil.isValid(decodedJWT.getPayload().getJWTID()) ? decodedJWT.getPayload().getJWTID() : new StringBuilder(decodedJWT.getPayload().getAuthorizedParty()).append("_").append(decodedJWT.getZid()).toString();
				} 
				catch (Exception e) 
				{
					LOGGER.log(Level.SEVERE,"Exception while creating cachableToken ",e);
				}
			}
			this.cachableToken = new StringBuilder(cachableToken).append(getCacheableExtension()).toString();

			if(isInvokerIAM2Call)
			{
				this.cachableToken = new StringBuilder(this.cachableToken).append("_int").toString();
			}
		}


		return this.cachableToken;
	}
	
	@Override
	public void auditRelatedInfo(VO ticketObj)
	{
			try
			{
				// Audits only tokens that carry a jti id and whose ticket was validated; IAM
				// errors are logged, not thrown.
				if(IAMUtil.isValid(decodedJWT.getPayload().getJWTID()) && isTicketValidated()) 
				{
					AccountsConstants.OAuthAgentAuditType jwtAuditType = AccountsConstants.OAuthAgentAuditType.JWT_Normal;

					String deviceId = null;
					OAuthToken oauth = (OAuthToken)ticketObj;
					
					if(oauth.getDeviceDetails() != null) 
					{
						deviceId = oauth.getDeviceDetails().getMdmToken();
					}
					
					IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).auditServerLessValidates(serviceName,decodedJWT.getPayload().getAuthorizedParty(),decodedJWT.getClaim(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(),1),decodedJWT.getZid(),decodedJWT.getPayload().getJWTID(),jwtAuditType,getRemoteIp(),getHeader("User-Agent"),decodedJWT.getZidType().getZidTypeAsInt(),vMode,deviceId);
				}
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.SEVERE,"Exception while auditing jti Id",e);
			}
	}

	/**
	 * Only tokens carrying a jti id use the regular cache expiry.
	 */
	@Override
	public boolean isCacheExpired(long startTime)
	{
		//without a jti id the cache entry never expires
		if(decodedJWT != null && decodedJWT.getPayload().getJWTID() != null) 
		{
			return super.isCacheExpired(startTime);
		}
		else 
		{
			return false;
		}
	}

	public OAuthJWTDecoder getDecodedJWT()
	{
		return decodedJWT;
	}

	/**
	 * Hands in a JWT that was already decoded and validated, so that validateJWT takes it as it is.
	 */
	public void setDecodedJWT(OAuthJWTDecoder decodedJWT)
	{
		this.decodedJWT = decodedJWT;
		if(decodedJWT != null && IAMUtil.isValid(decodedJWT.getPayload().getJWTID()))
		{
			this.jtiID = decodedJWT.getPayload().getJWTID();
		}
	}

	/**
	 * Method will return the jti id of oauth access token.
	 * @return JTI ID of JWT Access Token.
	 */
	public String getJTIID() 
	{
		return jtiID;
	}

	@Override
	public String getCacheableExtension()
	{
		return CACHEBALE_EXTENSION;
	}

	/**
	 * Method will return the auditable ticket.
	 * The jti id is returned if available, else the auditable ticket of the super class.
	 * @return String
	 */
	@Override
	public String getAuditableTicket()
	{
		// Also guards against a JWT that was never decoded.
		if(IAMUtil.isValid(decodedJWT) && IAMUtil.isValid(decodedJWT.getPayload().getJWTID())) 
		{
			return decodedJWT.getPayload().getJWTID();
		}
		
		return super.getAuditableTicket();
	}

	public static String getCachableTicketForClearCache(String ticket,boolean isInvokerIAM2Used)
	{
		// Expects the base key (jti id or client_zid), e.g. "abc" with invoker use gives
		// "abc_jwt_int", matching getCachableToken.
		StringBuilder cachedToken = new StringBuilder(ticket).append(CACHEBALE_EXTENSION);
		
		if(isInvokerIAM2Used)
		{
			cachedToken.append("_int");
		}
		return cachedToken.toString();
	}

	public static void clearCache(String ticket, boolean isInvokerIAM2Used)
	{
		final String cachedToken = JWTOAuthTokenManager.getCachableTicketForClearCache(ticket,isInvokerIAM2Used);
		NormalOAuthTokenManager.clearCache(cachedToken);
		// The email org token map is cleared too, when it exists.
		if(EMAIL_ORGOAUTHTOKEN != null)
		{
			EMAIL_ORGOAUTHTOKEN.remove(cachedToken);
		}
	}
}
