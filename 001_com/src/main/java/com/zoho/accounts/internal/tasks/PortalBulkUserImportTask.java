/*
 * A background task that creates portal users in bulk for one account and records the outcome on a
 * scheduled job. runTask walks the users in order. While the portal user limit allows, each user
 * is copied into a new PORTAL user whose first email is primary and unverified, is posted to the
 * account's user resource, and gets an invitation mail. Per-user failures are gathered in a JSON
 * map keyed by email id, and hitting the limit stops the loop. Afterwards the serialized users,
 * the error map and an expiry time are written to the job's schedule details record.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.task.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PortalBulkUserImportTask extends TaskRunnable{
	private static final Logger LOGGER = Logger.getLogger(PortalBulkUserImportTask.class.getName());
	/**
	 * Identifies the schedule details record that runTask overwrites when it finishes.
	 */
	private String jobID = null;
	private int orgType = -1;
	private String appName = null;
	private String zaid = null;
	private String zaaid = null;
	private String zarid = null;
	/**
	 * Input users, processed in list order; the order decides which users still fit under the
	 * portal limit.
	 */
	private List<AccountsProto.Account.User> users = null;
	private TemplateMessageProto.TemplateMessage message = null;
	
	public PortalBulkUserImportTask(String jobID, int orgType, String appName, String zaid, String zaaid, String zarid, List<AccountsProto.Account.User> users, TemplateMessageProto.TemplateMessage message) {
		this.jobID = jobID;
		this.orgType = orgType;
		this.appName = appName;
		this.zaid = zaid;
		this.zaaid = zaaid;
		this.zarid = zarid;
		this.users = users;
		this.message = message;
	}
	
	public void runTask() {
		List<String> zuids = new ArrayList<String>();
		// Maps email id to an IAM error code or an exception message.
		JSONObject errorTrack = new JSONObject();
		// Holds each user that passed the limit check, even ones that later fail; it becomes the
		// job's operation data.
		List<ByteString> retUser = new ArrayList<ByteString>();
		for(AccountsProto.Account.User user : users) {
			try {
				// The limit is rechecked before every user, so users created earlier in this loop
				// count toward it.
				if(ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid)) {
					retUser.add(user.toByteString());
					// Only the fields copied below carry over from the input user; everything else
					// is dropped.
					AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setAuthType("PORTAL");
					if(user.hasFirstName()) {
						userBuilder.setFirstName(user.getFirstName());
					}
					if(user.hasLastName()) {
						userBuilder.setLastName(user.getLastName());
					}
					if(user.hasDisplayName()) {
						userBuilder.setDisplayName(user.getDisplayName());
					}
					if(user.hasLanguageCode()) {
						userBuilder.setLanguageCode(user.getLanguageCode());
					}
					if(user.hasCountryCode()) {
						userBuilder.setCountryCode(user.getCountryCode());
					}
					if(user.hasTimezone()) {
						userBuilder.setTimezone(user.getTimezone());
					}
					// A user with no email is only logged; no user is created and nothing goes
					// into errorTrack.
					if(user.getUserEmailCount()!= 0){
						// Only the first email is used; an invalid one throws U104, which the
						// catch below records under that email.
						if(Util.isValidEmailId(user.getUserEmail(0).getEmailId())) {
							userBuilder.addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(user.getUserEmail(0))
									.setIsPrimary(true).setIsVerified(false));
						}else {
							throw new IAMException(IAMException.IAMErrorCode.U104);
						}
						if(user.hasPassword()) {
							userBuilder.setPassword(AccountsProto.Account.User.Password.newBuilder().mergeFrom(user.getPassword()));
						}
						// The created resource instance id is the new user's id, used as the zuid
						// for the invitation.
						String resourceInstance = RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.build()).getResourceInstance();
						zuids.add(resourceInstance);
						ClientPortalUtil.sendInvitationMail(user.getUserEmail(0).getEmailId(), zaid, resourceInstance, appName, message, orgType, zaaid, zarid, null);
					}
					else {
						LOGGER.log(Level.WARNING, "User proto doesn't have an email id");
					}
				}else {
					// Limit reached: O116 is recorded for this user and the loop ends, so the
					// remaining users are neither created nor listed in errorTrack.
					errorTrack.put(user.getUserEmail(0).getEmailId(), IAMException.IAMErrorCode.O116.getErrorCode());
					LOGGER.log(Level.SEVERE, "Maximum user limit reached for the portal");
					break;
				}
			} catch(IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while adding user to portal", e);
				// IAM failures record their error code; any other exception records its message
				// instead.
				errorTrack.put(user.getUserEmail(0).getEmailId(), e.getErrorCode());
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding user to portal", e);
				errorTrack.put(user.getUserEmail(0).getEmailId(), e.getMessage());
			}
		}
		try {
			ByteString resultData = null;
			// Result data is attached only when at least one user failed.
			if(errorTrack.length() > 0) {
				resultData = ByteString.copyFromUtf8(errorTrack.toString());
			}
			// With the default "7": 7 * 86,400,000 = 604,800,000 ms from now; the long literal
			// keeps the product from overflowing int.
			long expiryTime = System.currentTimeMillis() + (Integer.parseInt(AccountsConfiguration.getConfiguration("portal.scheduled.job.data.expiry.days", "7")) * (24 * 60 * 60 * 1000L));
			AccountsProto.Account.AccountScheduleDetails.Builder schDetails = AccountsProto.Account.AccountScheduleDetails.newBuilder()
					.setJobid(jobID)
					.setStatus(AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue()).setOperationData(ByteString.copyFrom(retUser)).setExpiryTime(expiryTime);
			if(resultData != null) {
				schDetails.setResultData(resultData);
			}
			AccountsProto.Account.AccountScheduleDetails schedDet = schDetails.build();
			// A failure while storing these details is only logged, so the created users and sent
			// invitations remain in place.
			RestProtoUtil.PUT(Accounts.getAccountScheduleDetailsURI(zaid, jobID), schedDet);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while storing operation data in schedule details table", e);
		}
	}
}
