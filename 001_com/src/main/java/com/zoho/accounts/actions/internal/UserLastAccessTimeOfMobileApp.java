/*
 * Records when a user last accessed through the mobile app, as a sign-in location entry for that
 * user. enqueue wraps the supplied values in one instance and submits it to the
 * OAuthLastActivityExecutor, and runTask later runs on that executor. runTask turns the country
 * name into a location key and, based on two lookups, either creates the location with a
 * Mobile/MobileApp user-agent entry, adds that entry to an existing location, or updates the
 * existing entry's last accessed time.
 */
package com.zoho.accounts.actions.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.text.WordUtils;

public class UserLastAccessTimeOfMobileApp extends TaskRunnable{

	private static final Logger LOGGER = Logger.getLogger(UserLastAccessTimeOfMobileApp.class.getName());

	/**
	 * These four values are set once by the constructor and only read by runTask.
	 */
	private String zuid;
	private String zaid;
	private String countryName;
	private long lastAccessTime;

	@Override
	public void runTask() {
		try {
			if (IAMUtil.isValid(countryName)) {
				// Formatted for CharName, Ex: COunTRY to Country
				String country = WordUtils.capitalizeFully(countryName);
				// The key is two empty parts followed by the country, so "uNITED states" becomes
				// ", , United States"; the same string is used for the lookup and the creation,
				// which lets a later run find the location made earlier.
				StringBuilder location = new StringBuilder().append(", ").append(", ").append(country);
				// Case one: no location with this key exists, so it is created together with a new
				// agent entry carrying the access time.
				if (Accounts.getUserSigninLocationURI(zaid, zuid, location.toString()).GET() == null) {
					long userAgentID = UniqueIDGenerator.getNextDefaultLongID();
					AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice("Mobile")
							.setBrowser("MobileApp").setUserAgentId(userAgentID).setUserAgent(null)
							.setLastAccessedTime(lastAccessTime).build();
					// Each of the three writes in this method sets the same exclude.audit and
					// skip.handlers attributes.
					Accounts.getUserSigninLocationURI(zaid, zuid).addAttribute("exclude.audit", "true"). // No I18N // avoiding audit
							addAttribute("skip.handlers", "true"). // No I18N
							POST(AccountsProto.Account.User.UserSigninLocation.newBuilder().setLocation(location.toString())
									.addUserSigninUserAgent(signinUA).build());
				} 
                else if (Accounts.getUserSigninUserAgentURI(zaid, zuid, location).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, "Mobile")
								.and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, "MobileApp")))
						.build().GET() == null) {
					// Case two: the location exists but has no agent with device Mobile and
					// browser MobileApp, so one is added under it with a fresh ID.
					long userAgentID = UniqueIDGenerator.getNextDefaultLongID();
					AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice("Mobile")
							.setBrowser("MobileApp").setUserAgentId(userAgentID).setUserAgent(null)
							.setLastAccessedTime(lastAccessTime).build();
					Accounts.getUserSigninUserAgentURI(zaid, zuid, location)
							.addAttribute("exclude.audit", "true"). // No I18N // avoiding audit
							addAttribute("skip.handlers", "true"). // No I18N
							POST(signinUA);
				} 
                else {
					// Case three: a matching agent exists, so the PUT sends only the access time
					// and targets the agent through the same device and browser criteria the
					// lookup used.
					Accounts.UserSigninUserAgentURI uri = Accounts.getUserSigninUserAgentURI(zaid, zuid, location)
							.getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, "Mobile")
									.and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, "MobileApp")))
							.build();
					uri.addAttribute("exclude.audit", "true"); // No I18N
					uri.addAttribute("skip.handlers", "true"); // No I18N
					uri.PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setLastAccessedTime(lastAccessTime)
							.build());
				}
			} else {
				// When IAMUtil.isValid rejects the country name, nothing is written and only a
				// FINE-level log is made.
				LOGGER.log(Level.FINE, "Given data is not valid country: {0}", new Object[] { countryName });
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while adding locations for mobile app users.", e);
		}

	}

	public UserLastAccessTimeOfMobileApp(String zuid, String zaid, String countryName, long lastAccessTime) {
		this.zuid = zuid;
		this.zaid = zaid;
		this.countryName = countryName;
		this.lastAccessTime = lastAccessTime;
	}

	public static void enqueue(String zuid, String zaid, String countryName, long lastAccessTime) {
		try {
			// In read-only mode the record is dropped without logging, and submission errors are
			// logged rather than rethrown, so a caller looping over many records keeps going.
			if (!Util.isReadOnlyMode()) {
				TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.OAuthLastActivityExecutor)
						.submitTask(new UserLastAccessTimeOfMobileApp(zuid, zaid, countryName, lastAccessTime));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,
					"@@@@UserLastAccessTimeOfMobileApp: Exception while submitting the tast :: {0} ", e); //No I18N
		}

	}
}
