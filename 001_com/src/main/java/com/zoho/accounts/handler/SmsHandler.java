/*
 * Sends an invitation by SMS. The digest is posted to get an encrypted resource id, which is
 * decrypted and URL-encoded into an invite link. That link is shortened with an expiry and placed
 * in a localized message that is queued for delivery.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Logger;

public class SmsHandler {

	static final Logger LOGGER = Logger.getLogger(SmsHandler.class.getName());


	public static void sendInvitation(HandlerInfo handlerInfo, AccountsProto.Account.Digest.Builder digestBuilder, String language, Invitation invitation, boolean sendMail) throws Exception {
		// Returns quietly when handler info or its URI is missing or sendMail is false, so no
		// digest, short link or SMS is created.
		if (handlerInfo == null || handlerInfo.getURI() == null || !sendMail) {
			return;
		}
		Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(digestBuilder.build());
		String encryptedDigest = digestUri.getResourceInstance();
		// The posted digest comes back encrypted, so it is decrypted and then encoded to serve as
		// the link's final path segment.
		String digest = CryptoUtil.decrypt("iamsecret", encryptedDigest);
		String encodedDigest = Util.encode(digest);
		String invitationUrl = Util.getIAMURL() + SendMail.MailType.INVITE_ACCOUNT.getURI() + "/" + encodedDigest ;
		// Limit is configured in days
		long expiryTime = System.currentTimeMillis() + AccountsConfiguration.SHORTENURL_FOR_INVITATION_ECPIRY_LIMIT.toIntValue() * 24L * 60 * 60 * 1000;
		// With a limit of 7 days, 7 * 86,400,000 = 604,800,000 ms is added to now; the 24L keeps
		// this product in long arithmetic.
		SystemResource.ShortenURLURI shortenUrlUri = SystemResource.getShortenURLURI().POST(SystemResourceProto.ShortenURL.newBuilder().setUrl(invitationUrl).setExpiryTime(expiryTime).build());

		SystemResourceProto.ShortenURL shortenURL = shortenUrlUri.GET();
		// Falls back to the IAM server URL when no shorten domain is configured.
		String shortenedURL = AccountsConfiguration.getConfiguration("iam.shorten.domain", IAMProxy.getIAMServerURL()) + "/i/" + shortenURL.getShortenId();
		String zaaid = String.valueOf(invitation.getZAAID());

		// The recipient number and the user lookup both come from the invitation's email id value.
		UserPhone phone = new UserPhone(invitation.getEmailId());
		User user = Util.USERAPI.getUser(invitation.getEmailId());

		// Both ids stay null when no user matches.
		String zuid = user != null ? user.getZuid() : null;
		String zoid = user != null ? user.getZoid() : null;
		String countryCode = SMSUtil.getCountryCode(phone.getDialingCode());

		String message = I18NUtil.getMessage(I18NUtil.getLocale(language), false, "IAM.TPL.NEWUSERORG.SMS.TEXT", new Object[] {invitation.getOrgName() , shortenedURL});

		SMSQueue.enqueue(SMS.SMSType.notification_sms,zaaid, zuid, phone.getPhoneNumber(), countryCode, language, null, "", message ,AccountsInternalConst.MobileSMSUseCase.signup, user);
	}



}
