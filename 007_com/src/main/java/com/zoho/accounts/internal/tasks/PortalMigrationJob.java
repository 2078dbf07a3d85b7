/*
 * Runs a one-time portal merge identified by a job id. The run method loads the parameters through
 * init, checks destination limits, and turns on migrating mode for the source. It then moves
 * verified domains, non-conflicting users, groups and the app account into the destination, and
 * schedules a cleanup job. A single PortalMigrationParams object carries state between steps:
 * migrateUsers stores the source-to-destination zuid conflict map that the group and app-account
 * steps read, and migrateAppAccount stores the member set that handleNotMembersResponse reads.
 * Three JSONObjects collect migrated, conflicting and error data, which updatePreviewResponse
 * writes to the job's schedule details in run's finally block.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.ClientHandlerOperation;
import com.zoho.accounts.AccountsConstants.PortalMergeConstants;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.Group.GroupMember;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.ClientPortalConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.PortalSchedulerType;
import com.zoho.accounts.internal.util.AccountsInternalConst.PortalUserThreshold;
import com.zoho.accounts.internal.util.AccountsInternalConst.SheduledJobStatus;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One-time job that merges the domains, users, groups and app account of a
 * source portal into a destination portal. Source ids are renamed with a
 * "_mig" suffix and a cleanup job is scheduled for them afterwards.
 */

public class PortalMigrationJob extends OneTimeJob {

	private static final Logger LOGGER = Logger.getLogger(PortalMigrationJob.class.getName());

	/**
	 * Finds the zaid cached under the job-id key and reads that account's schedule details for
	 * this job. It builds the parameters from the operation data's UTF-8 JSON. It returns null
	 * when the cached zaid is invalid or the details or data are absent; sanityCheck then turns
	 * null into a Z101 error. Any IAMException is logged and rethrown.
	 */
	private PortalMigrationParams init(long jobId) throws IAMException {
		try {
			LOGGER.log(Level.INFO, "Job Inited - {0}", jobId);
			String zaid = (String) Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId));
			if (!IAMUtil.isValid(zaid)) {
				LOGGER.log(Level.WARNING, "Invalid zaid found for jobid. zaid = {0},jobid = {1}", new Object[] {zaid, jobId});
				return null;
			}

			AccountScheduleDetails schDet = (AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
			if (schDet == null) {
				return null;
			}
			ByteString operationData = schDet.getOperationData();
			if (operationData == null) {
				return null;
			}
			JSONObject operationJson = new JSONObject(operationData.toStringUtf8());
			if (operationJson == null) {
				return null;
			}

			PortalMigrationParams params = new PortalMigrationParams(operationJson);
			params.setJobId(jobId);
			// Passes the destination zaaid and org type to the client-portal thread-local before
			// the parameters are returned to run.
			ClientPortalUtil.updateClientPortalThreadLocal(params.getDestZaaid(), params.getDestOrgType());
			return params;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception occured while init data from ScheduleDetails", e);
			throw e;
		}
	}

	/**
	 * Every IAMException raised here, including Z101 for null params, has its error code put under
	 * the ERROR key before it is rethrown. The final summary is then marked with status ERROR.
	 */
	private void sanityCheck(PortalMigrationParams params, JSONObject errorInfo) throws IAMException {
		try {
			if (params == null) {
				throw new IAMException(IAMErrorCode.Z101);
			}

			Map<String, Integer> thresholdMap = ClientPortalUtil.getThresholdForMaxUsers(params.getDestOrgType(), params.getDestZaid(), params.getDestZaaid());
			// The effective limit is the larger of the service and portal thresholds, where a
			// missing level counts as -1. For example, service 500 and portal 2000 give 2000. If
			// neither level is present, the default of 10000 applies.
			int threshold = -1, defaultThreshold = 10000;
			int serviceThreshold = thresholdMap.containsKey(PortalUserThreshold.SERVICE.getLevel()) ? thresholdMap.get(PortalUserThreshold.SERVICE.getLevel()) : -1;
			int portalThreshold = thresholdMap.containsKey(PortalUserThreshold.PORTAL.getLevel()) ? thresholdMap.get(PortalUserThreshold.PORTAL.getLevel()) : -1;
			if (serviceThreshold < portalThreshold) {
				threshold = portalThreshold;
			} else {
				threshold = serviceThreshold;
			}
			if (threshold == -1) {
				threshold = defaultThreshold;
			}
			int destUserCount = (int) RestProtoUtil.COUNT(Accounts.getUserURI(params.getDestZaid()));
			// The check is strictly greater than. With a threshold of 10000 and 9000 destination
			// users, 1000 source users pass, but 1001 fail with O116.
			if (destUserCount + params.getSrcUserCount() > threshold) {
				LOGGER.log(Level.SEVERE, "Maximum user limit exceed portalId : {0}", params.getDestZaaid());
				throw new IAMException(IAMErrorCode.O116);
			}

			int domainsLimit = ClientPortalUtil.getThresholdForAccountDomain(params.getDestZaid());
			// Counts all source domains, verified or not, although migrateDomains copies only
			// verified ones. The check uses >=, so a limit of 5 with 3 destination and 2 source
			// domains fails with OP101.
			int domainCount = (int) RestProtoUtil.COUNT(Accounts.getDomainURI(params.getDestZaid()));
			domainCount += (int) RestProtoUtil.COUNT(Accounts.getDomainURI(params.getSrcZaid()));
			if (domainCount >= domainsLimit) {
				LOGGER.log(Level.SEVERE, "Maximum Domains limit exceed portalId : {0}", params.getDestZaaid());
				throw new IAMException(IAMErrorCode.OP101);
			}
		} catch (IAMException e) {
			errorInfo.put(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
			throw e;
		}

		return;
	}
	
	/**
	 * Pages through the source users and treats a user as conflicting if any email, mobile screen
	 * name or screen name already exists in the destination. A conflicting user stays in the
	 * source, and its zuid is mapped to the owning destination zuid. Each other user has its
	 * source ZUID record deleted and is posted to the destination with the merge attribute. Its
	 * ZUID record is then posted under the destination zaid.
	 */
	private void migrateUsers(PortalMigrationParams params, JSONObject migratedData, JSONObject errorInfo, JSONObject conflictData) throws IAMException {
		JSONObject conflictUsersJson = new JSONObject();
		List<String> migratedUsers = new ArrayList<String>();
		try {
			UserURI userUri = Accounts.getUserURI(params.getSrcZaid());
			List<String> resources = new ArrayList<>(Arrays.asList(Accounts.RESOURCE.USEREMAIL.table(),
															Accounts.RESOURCE.SCREENNAME.table(),
		 													Accounts.RESOURCE.MOBILESCREENNAME.table(),
		 													Accounts.RESOURCE.USERMOBILE.table(),
		 													Accounts.RESOURCE.USERPHOTO.table(),
															Accounts.RESOURCE.PREFERENCE.table(),
															Accounts.RESOURCE.USERSECRETKEY.table(),
															Accounts.RESOURCE.PASSWORD.table(),
															Accounts.RESOURCE.PASSWORDHISTORY.table(),
															Accounts.RESOURCE.ADDRESS.table(),
															Accounts.RESOURCE.PROPERTIES.table(),
															Accounts.RESOURCE.RECOVERYCODE.table(),
															Accounts.RESOURCE.USERSERVICEDETAILS.table(),
															Accounts.RESOURCE.USERSERVICEPREFERENCE.table(),
															Accounts.RESOURCE.USERSYSTEMPROPERTIES.table(),
															Accounts.RESOURCE.USERACCOUNTSPROPERTIES.table(),
															Accounts.RESOURCE.USERCUSTOMFIELD.table()
														));
			// These sub-resources are loaded with each user so that the copy built from the user
			// carries its emails, passwords, preferences and other listed data into the
			// destination.
			userUri.setSubResources(resources);
			while (userUri.hasNext()) {
				User[] users = (User[]) RestProtoUtil.next(userUri);
				if (users != null) {
					for(User user : users) {
						boolean isConflictUser = false;
						
						for(User.UserEmail email : user.getUserEmailList()) {
							User.UserEmail conflictUser = (User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(params.getDestZaid(), "_@DOUBLE_SLASH@", email.getEmailId()));
							if (conflictUser != null) {
								isConflictUser = true;
								// A later match for the same user overwrites the earlier one. If
								// the email matches destination user A and the screen name matches
								// user B, the map ends with B.
								conflictUsersJson.put(user.getZuid(), conflictUser.getParent().getZuid());
							}
						}
						
						for(User.MobileScreenName screenName : user.getMobileScreenNameList()) {
							User.MobileScreenName conflictMobileScreenName = (User.MobileScreenName) RestProtoUtil.GET(Accounts.getMobileScreenNameURI(params.getDestZaid(), "_@DOUBLE_SLASH@", screenName.getMobileScreenName()));
							if (conflictMobileScreenName != null) {
								isConflictUser = true;
								conflictUsersJson.put(user.getZuid(), conflictMobileScreenName.getParent().getZuid());
							}
						}
						
						for(User.ScreenName screenName : user.getScreenNameList()) {
							User.ScreenName conflictScreenName = (User.ScreenName) RestProtoUtil.GET(Accounts.getScreenNameURI(params.getDestZaid(), "_@DOUBLE_SLASH@", screenName.getScreenName()));
							if (conflictScreenName != null) {
								isConflictUser = true;
								conflictUsersJson.put(user.getZuid(), conflictScreenName.getParent().getZuid());
							}
						}
						
						if(!isConflictUser) {
							User.Builder builder = User.newBuilder().mergeFrom(user);
							URI zuidUri  = AgentResource.getZUIDURI(params.getSrcZaid(), user.getZuid());
							// The ZUID record is read before it is deleted so that the catch block
							// can post it back to the source if any of the three calls fails.
							ZUID zuid = (ZUID) RestProtoUtil.GET(zuidUri);
							com.zoho.accounts.AgentResourceProto.ZAID.ZUID.Builder zuidBuilder = ZUID.newBuilder().mergeFrom(zuid);
							try {
								RestProtoUtil.DELETE(zuidUri);
								// The merge attribute is sent on the user POST to the destination
								// zaid.
								RestProtoUtil.POST(Accounts.getUserURI(params.getDestZaid()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), builder.build());
								RestProtoUtil.POST(AgentResource.getZUIDURI(params.getDestZaid()), zuidBuilder.setZaid(params.getDestZaid()).build());
								migratedUsers.add(user.getZuid());
							} catch (IAMException e) {
								RestProtoUtil.POST(zuidUri, zuid);
								LOGGER.log(Level.SEVERE, "Transaction rollbacked due to exception while migrating user", e);
							}
						}
					}
				}
			}
			
		} catch (IAMException e) {
			errorInfo.put(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
			LOGGER.log(Level.SEVERE, "exception while migrating users", e);
			throw e;
		} finally {
			// Runs on failure too, so users that were already moved and conflicts already found
			// are still reported. The conflict map is also stored in params for migrateGroups and
			// migrateAppAccount.
			if (!conflictUsersJson.isEmpty()) {
				conflictData.put(PortalMergeConstants.DUPLICATE_USERS.getKey(), conflictUsersJson);
				params.setConflictUserMapping(conflictUsersJson);
			}
			if(!migratedUsers.isEmpty()) {				
				migratedData.put(PortalMergeConstants.NEW_USERS.getKey(), migratedUsers);
			}
		}

		return;
	}

	/**
	 * For each source group, renames its ZGID record and the source group to zgid plus "_mig", so
	 * "g1" becomes "g1_mig". It then posts a copy under the original zgid to the destination. A
	 * failure inside one group is logged and the loop moves on. A failure while paging records the
	 * error and is rethrown.
	 */
	private void migrateGroups(PortalMigrationParams params, JSONObject migratedData, JSONObject errorInfo) throws IAMException {
		List<String> migratedZgids = new ArrayList<String>();
		try {
			List<String> resources = new ArrayList<>(Arrays.asList(Accounts.RESOURCE.GROUPLOGO.table(), Accounts.RESOURCE.GROUPMEMBER.table(), Accounts.RESOURCE.GROUPPROPERTIES.table(), Accounts.RESOURCE.PARENTGROUP.table()));
			URI uri = Accounts.getGroupURI(params.getSrcZaid()).setSubResources(resources);
			while (uri.hasNext()) {
				Group[] groups = (Group[]) RestProtoUtil.next(uri);

				for (Group group : groups) {
					Group.Builder builder = Group.newBuilder().mergeFrom(group);
					try {
						RestProtoUtil.PUT(AgentResource.getZGIDURI(params.getSrcZaid(), group.getZgid()), 
											com.zoho.accounts.AgentResourceProto.ZAID.ZGID.newBuilder()
											.setZgid(group.getZgid() + "_mig")
											.build());
						
						RestProtoUtil.PUT(Accounts.getGroupURI(params.getSrcZaid(), group.getZgid()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), 
								Group.newBuilder()
								.setZgid(group.getZgid() + "_mig")
								.build());

						List<GroupMember> members = builder.getGroupMemberList();
						// Members are removed from the copy and posted one at a time through the
						// group member URI afterwards. This lets each conflicting member zuid be
						// swapped for its destination owner.
						builder.clearGroupMember();
						// createdBy and departmentHead are remapped with the same conflict map
						// that migrateUsers filled.
						if(params.isConflictUser(group.getCreatedBy())) {
							builder.setCreatedBy(params.getConflictDestZuid(group.getCreatedBy()));
						}
						if(params.isConflictUser(group.getDepartmentHead())) {
							builder.setDepartmentHead(params.getConflictDestZuid(group.getDepartmentHead()));
						}
						RestProtoUtil.POST(Accounts.getGroupURI(params.getDestZaid()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), builder.setZgid(group.getZgid()).build());
						
						// The zgid is recorded once the group itself is posted, so it counts as
						// migrated even if a later member POST fails.
						migratedZgids.add(group.getZgid());

						for(GroupMember member : members) {
							GroupMember.Builder memberBuilder = GroupMember.newBuilder().mergeFrom(member);
							if(params.isConflictUser(member.getZuid())) {
									RestProtoUtil.POST(Accounts.getGroupMemberURI(params.getDestZaid(), group.getZgid()), memberBuilder.setZuid(params.getConflictDestZuid(member.getZuid())).build());
							} else {
								RestProtoUtil.POST(Accounts.getGroupMemberURI(params.getDestZaid(), group.getZgid()), memberBuilder.build());
							}
						}
					} catch (IAMException e) {
						LOGGER.log(Level.SEVERE, "Transaction rollbacked due to exception while migrating group", e);
					}
				}
			}
		} catch (IAMException e) {
			errorInfo.put(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
			LOGGER.log(Level.SEVERE, "exception while migrating groups", e);
			throw e;
		} finally {		
			if(!migratedZgids.isEmpty()) {
				migratedData.put(PortalMergeConstants.GROUP.getKey(), migratedZgids.toArray());
			}	
		}

		return;
	}
	
	/**
	 * Receives run's migratedData as successInfo. Reads the source app account with all
	 * sub-resources and renames its ZAAID record and the source app account to zaaid plus "_mig".
	 * It posts a copy without services, still keeping the original zaaid, to the destination. Each
	 * service is then posted under the destination zid, followed by its members one at a time, and
	 * its parent is pointed at the destination portal.
	 */
	private void migrateAppAccount(PortalMigrationParams params, JSONObject  successInfo,JSONObject errorInfo,JSONObject conflictData) throws IAMException {
		List<String> migratedZaaids = new ArrayList<String>();
		try {			
			AppAccount appAccount = (AppAccount) RestProtoUtil.GET(CSUtil.toAppAccURIWithAllSubResources(Accounts.getAppAccountURI(params.getSrcZaid(), params.getSrcZaaid())));
			if(appAccount != null) {
				AppAccount.Builder  builder = AppAccount.newBuilder().mergeFrom(appAccount);
				List<AppAccountService> appAccountServices = appAccount.getAppAccountServiceList();
				if(appAccountServices != null) {
					builder.clearAppAccountService();
					try {
						RestProtoUtil.PUT(AgentResource.getZAAIDURI(params.getSrcZaid()), 
											com.zoho.accounts.AgentResourceProto.ZAID.ZAAID.newBuilder()
											.setZaaid(params.getSrcZaaid() + "_mig")
											.build());
						RestProtoUtil.PUT(Accounts.getAppAccountURI(params.getSrcZaid(),params.getSrcZaaid()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), 
								AppAccount.newBuilder()
								.setZaaid(appAccount.getZaaid() +"_mig")
								.build());
						
						RestProtoUtil.POST(Accounts.getAppAccountURI(params.getDestZaid()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"),builder.build());
											
						// The zaaid is recorded before any service is moved, so it appears in the
						// result even if a service step fails.
						migratedZaaids.add(appAccount.getZaaid());
						for(AppAccountService appaccountService : appAccountServices) {
							AppAccountService.Builder appServiceBuilder = AppAccountService.newBuilder().mergeFrom(appaccountService);						
   							List<AccountMember> accountmembers = appaccountService.getAccountMemberList();
							appServiceBuilder.clearAccountMember();									
							RestProtoUtil.POST(Accounts.getAppAccountServiceURI(params.getDestZaid(),params.getSrcZaaid()),appServiceBuilder.build());
							Set<String> srcMemberZuids = new HashSet<>();
							for(AccountMember member : accountmembers) {
								try {
									// A member failure is logged and skipped. Only members whose
									// POST succeeded are added to the set, and the set stores the
									// source zid, not the remapped one. This matches the keys of
									// the conflict map that handleNotMembersResponse compares
									// against.
									if (params.isConflictUser(member.getZid())) {

										AccountMember.Builder memberBuilder = AccountMember.newBuilder().mergeFrom(member).setZid(params.getConflictDestZuid(member.getZid()));
										RestProtoUtil.POST(Accounts.getAccountMemberURI(params.getDestZaid(),params.getSrcZaaid(), params.getSrcOrgType()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), memberBuilder.build());
									
									} else {
										RestProtoUtil.POST(Accounts.getAccountMemberURI(params.getDestZaid(),params.getSrcZaaid(), params.getSrcOrgType()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), member);
									}
									srcMemberZuids.add(member.getZid());
								} catch (IAMException exp) {
									LOGGER.log(Level.SEVERE, "Exception occured while migrating member", exp);
								}
							}
							// Each service replaces the set stored in params, so after the loop
							// params holds the members of the last service processed.
							params.setSrcMembersZuid(srcMemberZuids);
							// Sets the moved service's parent zaaid and org type to the
							// destination portal, with the "aa.sync.parentappaccount" attribute on
							// the request.
							RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(params.getDestZaid(),params.getSrcZaaid(),appaccountService.getSubServiceType()).addAttribute("aa.sync.parentappaccount", "true"),
									AppAccount.AppAccountService.newBuilder()
		     			    											  .setParentZaaid(params.getDestZaaid())
		     			    											  .setParentOrgType(params.getDestOrgType())
		     			    											  .build());								
						}
					} catch (IAMException e) {
						LOGGER.log(Level.SEVERE, "Transaction rollbacked due to exception while migrating appaccount", e);
					}
				}
																																			
			}		
		} catch (IAMException e) {
                        errorInfo.put(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
                        LOGGER.log(Level.SEVERE, "exception while migrating appaccount", e);
                        throw e;
                } finally {
			if(!migratedZaaids.isEmpty()) {
                                successInfo.put(PortalMergeConstants.APPACCOUNT.getKey(), migratedZaaids);
                        }
		}
		return;
		}
	/**
	 * Copies only verified source domains. A domain whose name already exists in the destination
	 * is listed as a conflict instead of being posted. Source domains are not renamed or removed
	 * here.
	 */
	private void migrateDomains(PortalMigrationParams params, JSONObject migratedData, JSONObject errorInfo,JSONObject conflictData) throws IAMException {
		List<String> duplicateDomains  = new ArrayList<>();
		List<String> newDomains  = new ArrayList<>();
		try {				
			Domain[] sourceDomains = (Domain[]) RestProtoUtil.GETS(Accounts.getDomainURI(params.getSrcZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED, true)).build());
			if (sourceDomains == null) {
				// The finally block still runs on this early return, but both lists are empty, so
				// nothing is added.
				return;
				
			}
			for(Domain  sourceDomain : sourceDomains) {
				String domainName = sourceDomain.getDomain();
				Domain destinationDomain = (Domain) RestProtoUtil.GET(Accounts.getDomainURI(params.getDestZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN,domainName)).build());
				if(destinationDomain != null) {
					duplicateDomains.add(domainName);;
				}else {
					try {
						// The copy is posted with isPrimary set to 0 and the merge attribute. A
						// failed POST is logged, and the domain is left out of newDomains.
						RestProtoUtil.POST(Accounts.getDomainURI(params.getDestZaid()).addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"), sourceDomain.toBuilder().setIsPrimary(0).build());
						newDomains.add(sourceDomain.getDomain());
					} catch(IAMException e) {
						LOGGER.log(Level.SEVERE, "exception while migrating domains", e);
					}
				}
			}
		} catch(IAMException e) {
			errorInfo.put(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
			LOGGER.log(Level.SEVERE, "exception while migrating domains", e);
			throw e;
		} finally {
			if(!duplicateDomains.isEmpty()) {
				conflictData.put(PortalMergeConstants.DOMAIN.getKey(), duplicateDomains);
			}
			
			if(!newDomains.isEmpty()) {
				migratedData.put(PortalMergeConstants.DOMAIN.getKey(), newDomains);
			}
		}
		return;
	} 
	
	/**
	 * Schedules a PORTAL_MERGE_CLEANUP job with status INITED under the given zaid. Its operation
	 * data holds the zaid, zaaid and org type; run passes the renamed "_mig" zaaid. All
	 * exceptions, including a bad number in the configuration, are logged and swallowed, so a
	 * failure here does not mark the merge as failed.
	 */
	private void initPortalMigrationCleanupJob(int orgType, String zaid, String zaaid) {
		try {
			long jobId = UniqueIDGenerator.getNextLongID();

			JSONObject operationData = new JSONObject();
			operationData.put("zaid", zaid);
			operationData.put("zaaid", zaaid);
			operationData.put("orgType", orgType);

			ByteString opData = ByteString.copyFromUtf8(operationData.toString());

			// The expiry is the configured number of days times 86400000 ms. The default of 17
			// days adds 1468800000 ms. Multiplying by a long literal keeps the product in long
			// arithmetic.
			long expiry = System.currentTimeMillis() + (86400000L * Integer.parseInt(
					AccountsConfiguration.getConfiguration("portal.merge.cleanup.timeofexpiry", "17")));

			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid)
					.addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"),
					AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setOperationData(opData)
							.setStatus(SheduledJobStatus.INITED.getValue())
							.setSchedulerType(
									PortalSchedulerType.PORTAL_MERGE_CLEANUP.getType())
							.setExpiryTime(expiry).build());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while initing portal migration cleanup job", e);
		}

		return;
	}
	
	/**
	 * Builds the summary from the source org type and portal id, plus the migrated, conflict and
	 * error data when each is non-empty. It writes the summary as result data on the destination
	 * account's schedule details for this job. It then notifies the owning service. If the PUT
	 * throws, the notification is skipped and only a warning is logged.
	 */
	private void updatePreviewResponse(PortalMigrationParams params, JSONObject migratedData, JSONObject conflictData, JSONObject errorInfo) {
		try {
			JSONObject responseData = new JSONObject();
			responseData.put(PortalMergeConstants.SOURCE_ORG_TYPE.getKey(), params.getSrcOrgType());		
			responseData.put(PortalMergeConstants.SOURCE_PORTAL_ID.getKey(), params.getSrcZaaid());
			
			if (!migratedData.isEmpty()) {
				responseData.put(PortalMergeConstants.MIGRATED_DATA.getKey(), migratedData);
			}
			if (!conflictData.isEmpty()) {
				responseData.put(PortalMergeConstants.CONFLICT_DATA.getKey(), conflictData);
			}
			if (!errorInfo.isEmpty()) {
				responseData.put(PortalMergeConstants.ERROR.getKey(), errorInfo.get(PortalMergeConstants.ERROR.getKey()));
			}

			ByteString resultData = null;
			if (responseData.length() > 0) {
				resultData = ByteString.copyFromUtf8(responseData.toString());

			}
			
			// With the default of 7 days, the stored result expires 604800000 ms from now.
			long expiryTime = System.currentTimeMillis() + (Integer.parseInt(AccountsConfiguration.getConfiguration("portal.onetime.job.data.expiry.days", "7")) * 86400000L);
			AccountScheduleDetails.Builder schDetails = AccountScheduleDetails.newBuilder()
													.setJobid(String.valueOf(params.getJobId()))
													.setExpiryTime(expiryTime);
			// The status is ERROR only when errorInfo held an ERROR code. Otherwise it is
			// PROCESSED, even if some users, groups or domains were skipped.
			if (responseData.has(PortalMergeConstants.ERROR.getKey())) {
				schDetails.setStatus(SheduledJobStatus.ERROR.getValue());
			} else {
				schDetails.setStatus(SheduledJobStatus.PROCESSED.getValue());
			}
			if (resultData != null) {
				schDetails.setResultData(resultData);
			}
			RestProtoUtil.PUT(Accounts.getAccountScheduleDetailsURI(params.getDestZaid(), params.getJobId()), schDetails.build());
			
			try {
				Service service = Util.SERVICEAPI.getService(params.getServiceName());
				if (service != null) {
					// The notification URL carries the action, job id, destination portal id and
					// org type as query parameters. It is posted with a signed
					// system-authorization header. Any failure is only logged.
					String url = service.getWebUrl() + "/internal/cphandler/handleaction?action=" + ClientHandlerOperation.JOB_NOTIFICATION.getOperation()
					+ "&jobid=" + params.getJobId() + "&portal_id=" + params.getDestZaaid() + "&org_type=" + params.getDestOrgType();

					String iscSignature = SecurityUtil.sign();
					Map<String, String> headers = new HashMap<>();
					headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);

					CSUtil.connectAndPost(url, null, headers);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while triggering job notification", e);
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception occured while adding Merge Summary to schedule details", e);
		}
	}

	/**
	 * Setting the block posts the PORTAL_MIGRATING_MODE configuration with value "true" on the
	 * source account. Clearing it deletes that configuration. Errors in either direction are
	 * logged and not rethrown, so run carries on regardless.
	 */
	private void controlCUDBlock(PortalMigrationParams params, boolean shouldBlock) {
		try {
			if (shouldBlock) {
				RestProtoUtil.POST(Accounts.getAccountConfigurationURI(params.getSrcZaid()),
						AccountConfiguration.newBuilder()
								.setConfigName(
										ClientPortalConfiguration.PORTAL_MIGRATING_MODE.getConfigName())
								.setConfigValue("true").build());
			} else {
				RestProtoUtil
						.DELETE(Accounts
								.getAccountConfigurationURI(params.getSrcZaid(),
										ClientPortalConfiguration.PORTAL_MIGRATING_MODE
												.getConfigName())
								.addAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue(), "true"));
			}
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while toggle CUD Block", e);
		}
		return;
	}

	/**
	 * Lists moved users, from NEW_USERS, and conflicting users, from the keys of DUPLICATE_USERS,
	 * that are not in the source app-account member set. Each list is stored under NOT_MEMBERS in
	 * its own object. For example, NEW_USERS [u1,u2,u3] with members {u1} gives NOT_MEMBERS
	 * [u2,u3]. A null or empty member set adds nothing.
	 */
	private void handleNotMembersResponse(Set<String> srcMembersZuid, JSONObject migratedData, JSONObject conflictData) {
		if (srcMembersZuid == null || srcMembersZuid.isEmpty()) {
			return;
		}

		// migrateUsers stored NEW_USERS as a List, which org.json's put wraps as a JSONArray, so
		// optJSONArray finds it.
		JSONArray newZuids = migratedData.optJSONArray(PortalMergeConstants.NEW_USERS.getKey());
		if (newZuids != null) {
			List<String> notMembers = new ArrayList<>();
			for (int i = 0; i < newZuids.length(); i++) {
				if (!srcMembersZuid.contains(newZuids.getString(i))) {
					notMembers.add(newZuids.getString(i));
				}
			}

			if (!notMembers.isEmpty()) {
				migratedData.put(PortalMergeConstants.NOT_MEMBERS.getKey(), notMembers);
			}
		}

		JSONObject duplicateUsers = conflictData.optJSONObject(PortalMergeConstants.DUPLICATE_USERS.getKey());
		if (duplicateUsers != null) {
			List<String> duplicateNotMembers = new ArrayList<>();
			for (String zuid : duplicateUsers.keySet()) {
				if (!srcMembersZuid.contains(zuid)) {
					duplicateNotMembers.add(zuid);
				}
			}

			if (!duplicateNotMembers.isEmpty()) {
				conflictData.put(PortalMergeConstants.NOT_MEMBERS.getKey(), duplicateNotMembers);
			}
		}

		return;
	}

	/**
	 * Steps run in a fixed order because later steps read state that earlier ones store in params.
	 * An IAMException from any step skips the rest, including the cleanup job. Exceptions of other
	 * types propagate after the finally block. The finally block deletes the cache key for every
	 * job, but it clears migrating mode and writes the summary only when init returned parameters.
	 */
	@Override
	public void run(long jobId) {
		PortalMigrationParams params = null;
		JSONObject migratedData = new JSONObject();
		JSONObject errorInfo = new JSONObject();
		JSONObject conflictData = new JSONObject();
		try {
			params = init(jobId);
			sanityCheck(params,errorInfo);
			controlCUDBlock(params, true);
			migrateDomains(params,migratedData,errorInfo,conflictData);
			migrateUsers(params, migratedData, errorInfo, conflictData);
			migrateGroups(params, migratedData, errorInfo);
			migrateAppAccount(params, migratedData, errorInfo, conflictData);
			// Must follow migrateAppAccount, which fills the source member set this step compares
			// against.
			handleNotMembersResponse(params.getSrcMembersZuid(), migratedData, conflictData);
			// The "_mig" suffix matches the zaaid that migrateAppAccount gave the source app
			// account.
			initPortalMigrationCleanupJob(params.getSrcOrgType(), params.getSrcZaid(),
					params.getSrcZaaid() + "_mig");
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "exception while portal merging", e);
		} finally {
			if (params != null) {
				// Clearing migrating mode also runs when sanityCheck failed before the mode was
				// set, in which case the delete has nothing to remove.
				controlCUDBlock(params, false);
				updatePreviewResponse(params, migratedData, conflictData, errorInfo);
			}
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId));
			LOGGER.log(Level.INFO, "Job Ended - {0}", jobId);
		}
	}
}
