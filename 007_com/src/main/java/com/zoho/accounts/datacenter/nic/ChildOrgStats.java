package com.zoho.accounts.datacenter.nic;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.SendMail;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The usage of the child orgs that partners made (ChildOrgResource: an org whose parent is the
 * partner's org): for each child org its partner, its users and the users added since the given
 * time, mailed as a CSV to the given address, else to the alert picker. ChildOrgStatsScheduler
 * runs it for the day before.
 */
public class ChildOrgStats {

	private static final Logger LOGGER = Logger.getLogger(ChildOrgStats.class.getName());

	public static void sendChildOrgUsageStatsMail(long runningTimeStamp, String mailTo) throws Exception {
		String to = mailTo != null ? mailTo : (String) AccountsConfiguration.ALERT_PICKER.getValue();
		if(!Util.isValid(to)) {
			LOGGER.log(Level.INFO, "No address for the child org usage stats"); //No I18N
			return;
		}
		AccountsProto.Account[] childOrgs = Accounts.getAccountURI().getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNT.PARENT_ZAID, Criteria.Comparator.NOT_EQUALS, "")).build().GETS(); //No I18N
		StringBuilder csv = new StringBuilder("Partner Org,Child Org,Name,Users,Users Added"); //No I18N
		int count = 0;
		if(childOrgs != null) {
			for(AccountsProto.Account childOrg : childOrgs) {
				long users = Accounts.getUserURI(childOrg.getZaid()).COUNT();
				long added = Accounts.getUserURI(childOrg.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.CREATED_TIME, Criteria.Comparator.GREATER_EQUALS, runningTimeStamp)).build().COUNT();
				csv.append('\n').append(childOrg.getParentZaid()).append(',').append(childOrg.getZaid()).append(',').append(childOrg.getAccountName()).append(',').append(users).append(',').append(added);
				count++;
			}
		}
		String since = Util.getDateAsText(runningTimeStamp);
		String message = "The usage of the " + count + " child orgs of partners since " + since + " is attached."; //No I18N
		Attachment stats = new Attachment(ByteString.copyFrom(csv.toString().getBytes(StandardCharsets.UTF_8)), "Child_Org_Usage_Stats.csv", "text/plain"); //No I18N
		SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), to, null, null, "Child org usage stats since " + since, message, SendMail.MailType.ACCOUNT_STATS, stats); //No I18N
		LOGGER.log(Level.INFO, "Child org usage stats of {0} child orgs mailed to {1}", new Object[] {count, to}); //No I18N
	}
}
