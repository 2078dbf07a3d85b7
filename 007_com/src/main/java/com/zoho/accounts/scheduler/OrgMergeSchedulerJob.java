/*
 * Runs a scheduled org merge: it reads the merge request cached under the job id, looks up the
 * source and destination orgs, and sorts the source org's non-closed app accounts into migrated,
 * merged, data-loss and skipped lists grouped by service. It then calls CSUtil.mergeOrgs and
 * emails the requester a localized report, built up in one JSON object, saying whether the merge
 * succeeded. If no request data is cached, it logs the problem and may raise an alarm. Failures
 * are logged and never rethrown, so the scheduler sees every run end normally.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so each run of execute works only from the request cached for its job
 * id.
 */
public class OrgMergeSchedulerJob extends SchedulerSetUp{

	public static final String BYPASS_PAID_SUBSCRIPTION="bypass_subscription";

	private static final Logger LOGGER = Logger.getLogger(OrgMergeSchedulerJob.class.getName());

	@Override
	public void execute(long jobId) throws Exception {
		LOGGER.log(Level.INFO, "@@@@ Job :: Org Merge Schedular Job started time :: scheduleId - {0},  - {1}",
				new Object[] { jobId, System.currentTimeMillis() });

		// The key is derived from jobId; a null value means no request was stored for this job,
		// which is handled by the alarm branch at the end.
		String requestData = MemCacheUtil.get(MemCacheConstants.ORG, MemCacheConstants.getOrgMergeRequestDataKey(jobId));
		// Declared outside the try so the outer catch can include the source org id in its log, or
		// null if parsing failed first.
		String fromOrgID = null;
		boolean isMigrated = false;
		if (requestData != null) {
			try {
				
				// Collects every value the notification mail uses, from org names through app
				// account lists, merge counts and completion time.
				JSONObject dataJson = new JSONObject();

				JSONObject requestJson = new JSONObject(requestData);
				// getString throws if a key is absent, which lands in the outer catch, so no merge
				// runs and no mail is sent.
				fromOrgID  = requestJson.getString("fromOrgID");
				String toOrgID = requestJson.getString("toOrgID");

				Org sourceOrg=Util.ORGAPI.getOrg(Long.valueOf(fromOrgID));
				Org destinationOrg=Util.ORGAPI.getOrg(Long.valueOf(toOrgID));

				// If either org lookup returns null, nothing is merged and no mail is sent; only
				// an error is logged.
				if(sourceOrg!=null && destinationOrg!=null){
					
					dataJson.put("FROM_ORG_NAME", sourceOrg.getOrgName());
					dataJson.put("FROM_ORG_ID", fromOrgID);
					
					dataJson.put("TO_ORG_NAME", destinationOrg.getOrgName());
					dataJson.put("TO_ORG_ID", toOrgID);
					
					String requesterEmail = requestJson.getString("userEmail");
					String toEmailId=Util.getZodoorMailBoxAddress(requesterEmail);

					dataJson.put("REQUESTED_BY", requesterEmail);
					dataJson.put("REQUESTED_TIME", getJobRequestedTime());

					String suffix = requesterEmail.substring(requesterEmail.indexOf('@'), requesterEmail.length());
					String firstname = requesterEmail.replaceFirst(suffix, "");

					dataJson.put("USER_NAME", firstname);
					
					String ccEmail=(String) AccountsConfiguration.INTERNAL_SUPPORT_EMAILID.getValue();
					dataJson.put("Cc", ccEmail);

					boolean isRetainRole = requestJson.getBoolean("isRetainRole");
					List<String> zaaidsTobeMigrated = null;
					JSONArray zaaidsTobeMigratedArray = requestJson.optJSONArray("zaaidsTobeMigrated");
					// The list stays null when the array is absent or empty, and the loop below
					// then treats no account as migrated.
					if (IAMUtil.isValid(zaaidsTobeMigratedArray) && zaaidsTobeMigratedArray.length() > 0) {
						zaaidsTobeMigrated = Arrays.asList(Util.jsonArrayToStrArray(zaaidsTobeMigratedArray));
					}

					JSONObject zaaidsTobeMerge = requestJson.optJSONObject("zaaidsTobeMerge");

					// The data-loss and merged maps are created only when first needed, while
					// migrated and skipped start empty; each is added to the mail only if it ends
					// up non-empty.
					JSONObject dataLossAppAccounts = null;
					JSONObject mergedAppAccounts = null;
					JSONObject migratedAppAccounts = new JSONObject();
					JSONObject skippedAppAccounts = new JSONObject();

					Criteria notClosedCriteria = AppModelUtil.getCriteriaForNotClosedAppAccountService();
					// Fetches the source org's app accounts that are not closed, with their
					// service rows attached, so getJsonInfoObject can list one entry per service.
					AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) Accounts.getAppAccountURI(fromOrgID).getQueryString()
							.setCriteria(notClosedCriteria).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table())
							.build().GETS();
					if(appAccounts!=null){
						for (AccountsProto.Account.AppAccount appAccount : appAccounts) {
							String zaaid = appAccount.getZaaid();

							// The migrate list is checked before the merge map, so an account
							// named in both is reported only as migrated. Accounts in neither are
							// always reported as skipped, and also as data loss when
							// isMigrationAllowed returns status 2.
							if (zaaidsTobeMigrated != null && zaaidsTobeMigrated.contains(zaaid)) {
								getJsonInfoObject(migratedAppAccounts, fromOrgID, appAccount);
							} else if (zaaidsTobeMerge != null && zaaidsTobeMerge.has(zaaid)) {
									if(mergedAppAccounts==null){
										mergedAppAccounts = new JSONObject();
									}
									getJsonInfoObject(mergedAppAccounts, fromOrgID, appAccount);
							} else {
								// Only the first element of the result is read and unboxed to int;
								// statuses other than 2 just leave the account skipped.
								Object[] result = CSUtil.isMigrationAllowed(appAccount, toOrgID);
								int status = (int) result[0];
								// status 2: migration allowed with data loss
								if (status == 2) {
									if(dataLossAppAccounts==null){
										dataLossAppAccounts = new JSONObject();
									}
									getJsonInfoObject(dataLossAppAccounts, fromOrgID, appAccount);
								}
								getJsonInfoObject(skippedAppAccounts, fromOrgID, appAccount);
							}
						}
					}
					
					if(dataLossAppAccounts!=null && dataLossAppAccounts.length()>0){
						dataJson.put("DATALOSS_APPACCOUNTS", dataLossAppAccounts);
					}
					
					if(migratedAppAccounts!=null && migratedAppAccounts.length()>0){
						dataJson.put("APPACCOUNTS_MIGRATED", migratedAppAccounts);
					}
					
					if(mergedAppAccounts!=null && mergedAppAccounts.length()>0){
						dataJson.put("APPACCOUNTS_MERGED", mergedAppAccounts);
					}
					
					if(skippedAppAccounts!=null && skippedAppAccounts.length()>0){
						dataJson.put("SKIPPED_APPACCOUNTS", skippedAppAccounts);
					}
					
					try{
					// Runs after the account lists are built, so the report shows the accounts as
					// they were before the merge. getInt throws if a count key is missing, which
					// sends control to the catch below and marks the merge failed.
					JSONObject result = CSUtil.mergeOrgs(fromOrgID, toOrgID, zaaidsTobeMigrated, zaaidsTobeMerge, null, true, isRetainRole, true);
					if(result!=null && !result.isEmpty()){
						dataJson.put("USERS_MIGRATED", result.getInt("Users_migrated"));
						dataJson.put("GROUPS_MIGRATED", result.getInt("Groups_migrated"));
						dataJson.put("DOMAINS_MIGRATED", result.getInt("Domains_migrated"));
					}
					isMigrated = true;
					dataJson.put("ORG_MERGE_SUBJECT_I18N_KEY", "IAM.NEW.MAIL.ORG.MERGE.SUBJECT.SUCCESS");
					}catch(Exception e){
						isMigrated = false;
						dataJson.put("ORG_MERGE_SUBJECT_I18N_KEY", "IAM.NEW.MAIL.ORG.MERGE.SUBJECT.FAILED");
						LOGGER.log(Level.SEVERE, "Exception while merging org, sourceOrg - {0}, ex - {1}", new Object[] {fromOrgID, e});
					}

					dataJson.put("SUCCESS", isMigrated);

					// One timestamp feeds both DATE and TIME_OF_COMPLETION so the two values
					// agree.
					long currentMillis = System.currentTimeMillis();
					dataJson.put("DATE", getLocalData(currentMillis));
					dataJson.put("TIME_OF_COMPLETION", getLocalTime(currentMillis));
					// Builds the images folder path as server home, then "..", then
					// v2/components/images, joined with the platform separator.
					dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator
							+ ".." + File.separator + "v2" + File.separator + "components" + File.separator + "images");

					// The requester's user record supplies the language and variant used to
					// localize the mail.
					User user = Util.USERAPI.getUser(requesterEmail);					
					
					SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.ORGMERGE_COMPLETION_NOTIFICATION, toEmailId, dataJson);
					sendMail.setAccountType(AccountsConstants.AccountType.ORG);
					sendMail.setLanguage(I18NUtil.getLanguageCode(user.getLanguage(), user.getLanguageVariant()));
					sendMail.send();
				}else{
					LOGGER.log(Level.SEVERE, "Source Org / Destination Org is InValid :: from - {0}, To - {1}", new Object[] {fromOrgID, toOrgID});
				}
				
				LOGGER.log(Level.INFO,"@@@@ Job :: Org Merge Schedular Job finished time :: scheduleId - {0}, status {1},  - {2}",
						new Object[] { jobId,System.currentTimeMillis() });
				
			} catch (Exception e) {
				// Covers parsing, org and account lookups and mail sending; a failure here is
				// logged only, with no alarm.
				LOGGER.log(Level.SEVERE, "Exception while fetching source org details {0}, ex - {1}", new Object[] {fromOrgID, e});
			}
		} else {
			LOGGER.log(Level.SEVERE, " Org Merge request data is empty for jobid {0}", jobId);
			// The alarm is raised only when ALERT_PICKER is configured; a failure to send it is
			// logged as a warning and not rethrown.
			if (Util.isValid(AccountsConfiguration.ALERT_PICKER.getValue())) {
				try { 
					com.zoho.accounts.internal.util.Util.sendAlarm("OrgMerge Migration Failed for the JobId "+jobId, "OrgMerge migration initialization aborted; request data is empty.");
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception on while sending ALert Mail: ", e);
				}
			}
		}
	}

	  /**
	   * Reads the clock itself, so it gives the time this report is built, as the date from
	   * getLocalData, a space, then the HH:mm time.
	   */
	  private static String getJobRequestedTime(){
  		long currentMillis = System.currentTimeMillis();
  		String localDate = getLocalData(currentMillis);
  		String loalTime = getLocalTime(currentMillis);
  		return localDate + " " + loalTime;
	  }

  	/**
  	 * Uses the JVM default zone and locale: day of month without zero padding, full month name,
  	 * then year, separated by spaces.
  	 */
  	private static String getLocalData(long currentMillis){
  		Instant instant = Instant.ofEpochMilli(currentMillis);
	    LocalDate currentDate = instant.atZone(ZoneId.systemDefault()).toLocalDate();
  		int day = currentDate.getDayOfMonth();
  		String month = Month.of(currentDate.getMonthValue()).getDisplayName(TextStyle.FULL, Locale.getDefault());
  		int year = currentDate.getYear();
  		return day + " " + month + " " + year;
  	}

  	/**
  	 * Formats the wall-clock time in the JVM default zone as 24-hour HH:mm.
  	 */
  	private static String getLocalTime(long currentMillis){
  		Instant instant = Instant.ofEpochMilli(currentMillis);
  		LocalDateTime currentDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
  		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
  		return currentDateTime.format(formatter);
  	}

	/**
	 * Adds one entry per service row of the app account to the array stored under that service's
	 * name, creating the array on first use, so an account with two services appears under both
	 * names.
	 */
	private static void getJsonInfoObject(JSONObject appAccounts, String orgId, AccountsProto.Account.AppAccount appAccount) {
		JSONArray jsonArray = null;
		for (AccountsProto.Account.AppAccount.AppAccountService accountService : appAccount.getAppAccountServiceList()) {
			String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(accountService.getSubServiceType(), true);
			if (!appAccounts.has(serviceName)) {
				appAccounts.put(serviceName, new JSONArray());
			}
			jsonArray = appAccounts.getJSONArray(serviceName);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ACCOUNT_NAME", appAccount.getScreenName());
			jsonObject.put("ZAAID", appAccount.getZaaid());

			Accounts.AccountMemberURI accountMemberURI = Accounts.getAccountMemberURI(orgId, appAccount.getZaaid(), accountService.getSubServiceType());
			// Matching IS_ACTIVE of 1 or 0 makes the count include both active and inactive
			// members.
			accountMemberURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 0)));

			long count = 0;
			try {
				// If counting fails the error is logged and the entry is still added with a member
				// count of 0.
				count = RestProtoUtil.COUNT(accountMemberURI);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching AppAccount Member count ::  ZAAID {0}, ex - {1}", new Object[] { appAccount.getZaaid(), e });
			}

			jsonObject.put("MEMBERS_COUNT", count);
			// Only account status 1 is reported as ACTIVE; every other value is INACTIVE.
			jsonObject.put("STATUS", accountService.getAccountStatus() ==  1 ? "ACTIVE" : "INACTIVE");
			jsonObject.put("LOGO_NAME", getServiceLogoName(serviceName));

			jsonArray.put(jsonObject);
		}
    }

	/**
	 * Gives the logo name for a service
	 * @param serviceName Name of the service
	 * @return logo name for the service
	 */
	public static String getServiceLogoName(String serviceName) {

		// Each listed group of service names maps to one shared logo name; a name not listed is
		// returned as its own logo name.
		if (serviceName == "SDPOnDemand" || serviceName == "Logs360Cloud" || serviceName == "MDMOnDemand"
				|| serviceName == "PatchManagerPlusCloud" || serviceName == "AlarmsOne" || serviceName == "idmpod"
				|| serviceName == "UEM" || serviceName == "DesktopCentralCloud" || serviceName == "RemoteAccessPlusCloud"
				|| serviceName == "Desk360" || serviceName == "CloudSecurityPlus" || serviceName == "NetworkOne"
				|| serviceName == "Site24x7EEM" || serviceName == "PAM360Cloud"){
		 	return "ManageEngine";
		}
		 else if (serviceName == "CloudSpend" || serviceName == "StatusPages" || serviceName == "SiteScan"
				|| serviceName == "WebXP") {
			return "Site24x7";
		}
		 else if (serviceName == "ZMVault") {
			return "EProtect";
		}
		 else if (serviceName == "Zillum") {
			return "VirtualOffice";
		}
		 else if (serviceName == "EAR" || serviceName == "ZBSM" || serviceName == "AppSense"
				|| serviceName == "ZohoMailWatch" || serviceName == "Comply" || serviceName == "O365ManagerOD"
				|| serviceName == "O365SecurityOD" || serviceName == "ADMPOD" || serviceName == "ZohoAssets"
				|| serviceName == "Workist" || serviceName == "Governance" || serviceName == "cloudwaf"
				|| serviceName == "ZohoMTS" || serviceName == "KeyManagerPlus" || serviceName == "PasswordManagerPro"
				|| serviceName == "MSPCentral") {
			return "zohocommon";
		}
		 else {
			return serviceName;
		}
	}

}
