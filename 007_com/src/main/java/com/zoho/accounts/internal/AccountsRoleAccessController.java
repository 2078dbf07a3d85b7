/*
 * Decides whether a resource request needs a role-based access check and, when it does, allows or
 * rejects it using role-to-resource rules that are loaded once and then cached. isACCheckNeeded
 * limits the check to non-GET requests on configured root resources that are not exempted by
 * trusted IP, migration mode or URI and space lists. doACCheck walks the resource type and its
 * ancestors and returns as soon as any role grants the method or inherited access; anything not
 * granted ends as a ResourceException. A separate method blocks some changes involving data-center
 * migrated accounts.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.protobuf.Message;
import com.zoho.resource.AccessController;
import com.zoho.resource.AccessControllerData;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class AccountsRoleAccessController extends AccessController
{

	/**
	 * Role name mapped to a map of resource name to its rule; null until the first doACCheck fills
	 * it, and it is not reassigned afterwards.
	 */
	private HashMap<String, HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings>> roleResourceRules = null;
	static final Logger LOGGER = Logger.getLogger(AccountsRoleAccessController.class.getName());

	/**
	 * Returns true only when all of these hold: the method is not GET, a current request exists,
	 * the admin-IP exemption is off or the caller IP is not trusted, the URI is not in migration
	 * mode, ignore.rac is not "true", the request path is whitelisted and not disabled, the space
	 * is not disabled (a null space is matched as the string "null"), and the root resource is in
	 * the configured list, by default the account and app tables.
	 */
	@Override
	public boolean isACCheckNeeded( URI uri , Transferer.Method httpMethod ) throws Exception 
	{
		if(httpMethod != Transferer.Method.GET && IAMUtil.getCurrentRequest() != null
				&& (!"true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.api.auth.adminip.check","true")) || !IAMUtil.isTrustedIP(IAMUtil.getCurrentRequest().getRemoteAddr()))
				&& !isAllowedURI(uri) && !("true".equalsIgnoreCase(uri.getAttribute("ignore.rac") != null ? uri.getAttribute("ignore.rac").toString() :"false")) 
				&& !AccountsUtil.isMatches(AccountsConfiguration.URIS_DISABLE_API_AUTH_CHECK.getValue().toString(), IAMUtil.getCurrentRequest().getRequestURI())
				&& AccountsUtil.isMatches(AccountsConfiguration.URIS_WHITELISTING_API_AUTH_CHECK.getValue().toString(), IAMUtil.getCurrentRequest().getRequestURI())
				&& !AccountsUtil.isMatches(AccountsConfiguration.SPACES_DISABLE_API_AUTH_CHECK.getValue().toString(), uri.getResourceSpace() != null ? uri.getResourceSpace() : "null"))
		{
			if(AccountsUtil.isMatches(AccountsConfiguration.getConfiguration("resources.api.auth.check",
					Accounts.RESOURCE.ACCOUNT.table()+","+AppResource.RESOURCE.APP.table()),uri.getRootResource()))
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * A true migration-mode attribute exempts any resource, while a true X-User-Migration-Mode
	 * header exempts only resource types matching the configured pattern; a missing header gives
	 * Boolean.valueOf(null), which is false.
	 */
	private boolean isAllowedURI(URI uri)
	{
        if(uri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()) != null && Boolean.valueOf(uri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()).toString()) )
        {
            return true;
        }
        if((Boolean.valueOf(uri.getHeader("X-User-Migration-Mode")))&& IAMUtil.isValid(uri.getResourceType()) )
        {
            return Pattern.matches(AccountsConfiguration.URI_USER_MIGRATION_HEADER.getValue().toString(),uri.getResourceType());
        }

        return false;
    }

    /**
     * A normal return means access is granted, and reaching the end of the try block means denial.
     * NoUser rules are checked first for everyone, then each role of the current user.
     */
    @Override
        public void doACCheck(URI uri , Transferer.Method httpMethod) throws ResourceException 
	{
		try 
		{
			List<String> uriResources = new ArrayList<>();
			User currentUser = IAMUtil.getCurrentUser();
			// Follows parent names until one is not valid, so a type whose parent has its own
			// parent yields three lower-cased entries, with the requested type first.
			for(String resource =  uri.getResourceType(); IAMUtil.isValid(resource) ;)
			{
				uriResources.add(resource.toLowerCase()) ;
				ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(resource);
				resource = rmd.getParentResourceName();
			}
			if(roleResourceRules == null)
			{
				// Double-checked initialisation under the class lock, so concurrent first calls
				// load the rules once; the map is filled in a local and assigned only when
				// complete, so no partly built map is published.
				synchronized(AccountsRoleAccessController.class) 
				{
					if(roleResourceRules == null) 
					{
						HashMap<String, HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings>> tempRoleRules = new HashMap<>();
						AccountsInternalProto.RoleAccessCheck[] racs = (AccountsInternalProto.RoleAccessCheck[]) AccountsInternal.getRoleAccessCheckURI().addSubResource(AccountsInternal.RESOURCE.ROLERESOURCEMAPPINGS.table()).GETS();
						for(int i = 0; i< racs.length;i++)
						{
							// Several records for the same role merge into one map, and a later
							// mapping for the same resource replaces the earlier one.
							HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings> tempResourceRules = tempRoleRules.get(racs[i].getRole());
							if(tempResourceRules == null) 
							{
								tempResourceRules = new HashMap<>();
							}
							for(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings r : racs[i].getRoleResourceMappingsList()) 
							{
								tempResourceRules.put(r.getResource(),r);
							}
							tempRoleRules.put(racs[i].getRole(),tempResourceRules);
						}
						roleResourceRules = tempRoleRules;
					}	
				}
			}
			AccountsProto.Account account = null;
			if(IAMUtil.isValid(uri.getIdentifier(Accounts.RESOURCE.ACCOUNT.table()))) 
			{
				account = Accounts.getAccountURI(uri.getIdentifier(Accounts.RESOURCE.ACCOUNT.table())).GET();
			}
			// Client accounts and accounts whose zaid maps to a service org type skip every role
			// rule.
			if(account!=null && (AccountsConstants.AccountType.CLIENT.name().toLowerCase().equals(account.getAccountType().toLowerCase())|| AccountsInternalConst.OrgTypeDetail.getServiceOrgTypeByZAID(account.getZaid()) != null)) //for Non Org Users Non restricted
			{
				return;
			}
			// NoUser rules apply whoever is calling, including when there is no current user.
			HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings> noUserResourceRules = roleResourceRules.get(AccountsInternalConst.ResourceAccessRoles.NoUser.toString());
			if(noUserResourceRules != null) 															// Check if the resource is not restricted for all
			{
				for(String r : uriResources)
				{
					if(noUserResourceRules.containsKey(r))
					{
						AccountsInternalProto.RoleAccessCheck.RoleResourceMappings rac  = noUserResourceRules.get(r);
						// The requested type itself must list the HTTP method among its allowed
						// operations, while an ancestor grants access only if its rule allows
						// inheritance.
						if(r.equals(uri.getResourceType()))
						{
							if(AccountsUtil.isMatches(rac.getOperationsAllowed(),httpMethod.name()))
							{
								return;
							}
						}
						else
						{
							if(rac.getInheritAllowed())
							{
								return;
							}
						}
					}
				}
			}
			if(currentUser != null)    // Check for rest of the users.
			{

				List<String> userRoles = new ArrayList<>();							// Build the current user roles from Service Roles and Resource Accounts Roles

				// Roles are the user's role names on the AaaServer service plus one role derived
				// from the user's role value, joined by ';'. For example, "A;B" plus "OrgAdmin"
				// becomes "A;B;OrgAdmin", which gives three roles.
				UserAccount ua = Util.USERAPI.getAccount(currentUser.getZUID(), Util.SERVICEAPI.getService("AaaServer").getServiceId());
				String rolestr = Util.SERVICEAPI.getRoleNames(ua.getRoleIds());
				rolestr = (!IAMUtil.isValid(rolestr)?"":rolestr+";")+AccountsInternalConst.ResourceAccessRoles.valuesOf(currentUser.getUserRole());
				if(rolestr!=null && rolestr.length()> 0)
				{
					String[] rs = rolestr.split(";");
					for(String r: rs)
					{
						userRoles.add(r);
					}
				}

				// SelfUser is added when absent, so every signed-in user is also checked against
				// self rules.
				if(!userRoles.contains(AccountsInternalConst.ResourceAccessRoles.SelfUser.toString()))
				{
					userRoles.add(AccountsInternalConst.ResourceAccessRoles.SelfUser.toString());
				}

				for(String userRole : userRoles)
				{
					// When the zaid check is disabled, this loop grants nothing, so only NoUser
					// rules can allow the request.
					if("true".equals(AccountsConfiguration.getConfiguration("enable.api.auth.zaid.check","true")))
					{
						// Role names not found in ResourceAccessRoles are treated as SystemRole
						// and reach the default branch, which still looks up rules by the original
						// name.
						switch (AccountsInternalConst.ResourceAccessRoles.contains(userRole) ? AccountsInternalConst.ResourceAccessRoles.valueOf(userRole) : AccountsInternalConst.ResourceAccessRoles.SystemRole){
							// IAMAdmininistrator bypasses all resource rules.
							case IAMAdmininistrator:
							{
								return;
							}
							case SelfUser:
							case SuperAdmin:
							case OrgAdmin:
							{
								// These roles apply only when the caller's own zaid equals the
								// account identifier in the URI.
								if(currentUser.getZaid().equals(uri.getIdentifier(Accounts.RESOURCE.ACCOUNT.table())))
								{
									HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings> currentUserResourceRules = roleResourceRules.get(userRole);
									if(currentUserResourceRules != null)
									{
										for(String r : uriResources)
										{
											AccountsInternalProto.RoleAccessCheck.RoleResourceMappings rac  = currentUserResourceRules.get(r);
											if(currentUserResourceRules.containsKey(r))
											{
												if(r.equals(uri.getResourceType()))
												{
													if(AccountsUtil.isMatches(rac.getOperationsAllowed(), httpMethod.name())) 
													{
														// With the role check on, a URI naming a user is
														// allowed only if that user's role value is at most
														// the caller's. For example, with the caller at 3,
														// an owner at 2 passes, while an owner at 4 fails
														// for this role and the loop moves on to the next
														// role.
														if("true".equals(AccountsConfiguration.getConfiguration("enable.api.auth.role.check", "true")))
														{
															if(IAMUtil.isValid(uri.getIdentifier(Accounts.RESOURCE.USER.table())))
															{
																User resourceOwner = Util.USERAPI.getUser(IAMUtil.getLong(uri.getIdentifier(Accounts.RESOURCE.USER.table())));
																if(resourceOwner != null && resourceOwner.getUserRole()<=currentUser.getUserRole())
																{
																	return ;
																}
															}
															else
															{
																return;
															}
														}
														else 
														{
															return;
														}

													}
												}
												else
												{
													if(rac.getInheritAllowed())
													{
														return;
													}
												}
											}
										}
									}
								}
								break;
							}
							case IAMPartnerAdmin:
							{
								// Partner admins may act on their own account or on accounts whose
								// parent zaid is theirs.
								if(currentUser.getZaid().equals(account.getZaid()) || currentUser.getZaid().equals(account.getParentZaid()))
								{
									HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings> currentUserResourceRules = roleResourceRules.get(userRole);
									if(currentUserResourceRules != null)
									{
										for(String r : uriResources)
										{
											if(currentUserResourceRules.containsKey(r))
											{
												if(r.equals(uri.getResourceType()))
												{
													AccountsInternalProto.RoleAccessCheck.RoleResourceMappings rac  = currentUserResourceRules.get(r);

													if(AccountsUtil.isMatches(rac.getOperationsAllowed(),httpMethod.name()))
													{
														return;
													}
												}
												else
												{
													AccountsInternalProto.RoleAccessCheck.RoleResourceMappings rac  = currentUserResourceRules.get(r);
													if(rac.getInheritAllowed())
													{
														return;
													}
												}
											}
										}
									}
								}
								break;
							}
							// Other roles are checked on their rules alone, with no
							// account-ownership condition.
							default:
							{
								HashMap<String, AccountsInternalProto.RoleAccessCheck.RoleResourceMappings> currentUserResourceRules = roleResourceRules.get(userRole);
								if(currentUserResourceRules != null)
								{
									for(String r : uriResources)
									{
										if(currentUserResourceRules.containsKey(r))
										{
											AccountsInternalProto.RoleAccessCheck.RoleResourceMappings rac  = currentUserResourceRules.get(r);
											if(r.equals(uri.getResourceType()))
											{
												if(AccountsUtil.isMatches(rac.getOperationsAllowed(), httpMethod.name()))
												{
													return;
												}
											}
											else
											{
												if(rac.getInheritAllowed())
												{
													return;
												}
											}
										}
									}
								}
								break;
							}
						}
					}
				}
			}
			// Reached when no rule granted access, which includes every case with no current user
			// and no matching NoUser rule.
			LOGGER.log(Level.WARNING,"Current User does not have enough role for modifying resource : {0} URI : {1} httpMethod : {2} ,currentUser : {3}",new Object[]{uri.getResourceType(), uri, httpMethod, currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01, "Current User doesn't have required role to modify the resource");
		}
		catch(IAMException e) 
		{
			// Every IAMException, including the denial thrown just above, is reported to callers
			// as a generic Z101 ResourceException.
			LOGGER.log(Level.WARNING,"IAM Exception while Accessing "+uri.getResourceType() , e);
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101,"Exception while Validating User Role for Access");
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception while Accessing "+uri.getResourceType() , e);
			// A ResourceException is rethrown unchanged, and any other exception is wrapped as
			// Z101.
			if(e instanceof ResourceException) 
			{
				throw e;
			}
			else 
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.Z101,"Exception while Validating User Role for Access");
			}
		}
	}

	/**
	 * This method is empty, so in this class enforcement happens only in doACCheck.
	 */
	@Override
	public void check(AccessControllerData acd, URI uri) throws ResourceException {
	}
	
	/**
	 * Returns normally to allow and throws IAMException DCM115 to block. It acts only when
	 * enable.dcm.resource.validation is "true" (default "false") and the resource type is
	 * restricted for migrated accounts.
	 */
	public void isResourceModificationAllowedForCurrentUser(URI uri,Transferer.Method httpMethod,Message representation) throws Exception
   	{

		if("true".equals(AccountsConfiguration.getConfiguration("enable.dcm.resource.validation","false")))
		{
			String resourceName = uri.getResourceType();
			Boolean resourceRestricted = uri.getRESTProperties().isResourceRestrictedForDCMigratedAccount(resourceName);
			if(resourceRestricted)
			{
				User user = IAMUtil.getCurrentUser();
				if(user != null)
				{
					AccountsSetup.getInstance().incrementAuditStats("DCMig :: CU Exists");
					// A migrated caller may not modify a restricted resource at all.
					if(user.isDCMigratedAccount())
					{
						AccountsSetup.getInstance().incrementAuditStats("DCMig :: CU DCMUser");
						if(uri.getRESTProperties().isResourceRestrictedForDCMigratedAccount(resourceName))
						{
							AccountsSetup.getInstance().incrementAuditStats("DCMig :: Restricted CU");
							throw new IAMException(IAMException.IAMErrorCode.DCM115);
						}
					}
					else
					{
						// For a caller that is not migrated, only deleting a different user is
						// checked, and deleting a migrated user then needs the IAMAdmininistrator
						// or IAMSupportAdmin role.
						if(resourceName.equals(Accounts.RESOURCE.USER.table()) && Transferer.Method.DELETE == httpMethod)
						{
							String apiUserZuid = uri.getResourceInstance();
							if(apiUserZuid != null && !apiUserZuid.equals(user.getZuid()))
							{
								AccountsSetup.getInstance().incrementAuditStats("DCMig :: Diff CU");
								User apiuser = Util.USERAPI.getUserFromZUID(apiUserZuid);
								if(apiuser != null && apiuser.isDCMigratedAccount())
								{
									if(Util.isUserinIAMRole(user,new String[]{"IAMAdmininistrator","IAMSupportAdmin"}))
									{
										return;
									}
									else
									{
										AccountsSetup.getInstance().incrementAuditStats("DCMig :: Restricted Diff CU");
										throw new IAMException(IAMException.IAMErrorCode.DCM115);
									}
								}
							}
						}
					}
				}
				else
				{
					// Without a current user nothing is blocked; only the audit count is
					// incremented.
					AccountsSetup.getInstance().incrementAuditStats("DCMig :: No CU");
				}
			}
		}

	}
}
