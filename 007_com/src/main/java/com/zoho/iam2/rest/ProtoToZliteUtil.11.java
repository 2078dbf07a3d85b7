package com.zoho.iam2.rest;
import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusClientIP;
import com.adventnet.iam.RadiusMember;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusSSID;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.agent.CryptoHandler;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

// Converts between protocol buffer messages and the IAM value objects for passwords, auth domains,
// multi-DC user info and RADIUS entities.
public class ProtoToZliteUtil {

	private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());
	
	public static PasswordPolicy toPasswordPolicy(String zaid, AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy) {
		
		if(passwordPolicy != null) {
			// The map holds 12 entries, so a capacity of 13 keeps it below the resize threshold.
			Map<String, Object> map = new HashMap<>(13);
			map.put("ZID", IAMUtil.getLong(zaid));
			map.put("MIN_LEN", passwordPolicy.getMinLen());
			map.put("MAX_LEN", passwordPolicy.getMaxLen());
			map.put("MIN_SPECIAL_CHARS", passwordPolicy.getMinSpecialChars());
			map.put("MIN_NUMERIC_CHARS", passwordPolicy.getMinNumericChars());
			map.put("MIXED_CASE", passwordPolicy.getMixedCase() == 1);
			map.put("PASS_EXPIRY", passwordPolicy.getPassExpiry());
			map.put("PASSWORD_HISTORY", passwordPolicy.getPasswordHistory());
			map.put("DICTIONARY_CHECK_ENABLED", passwordPolicy.getDictionaryCheckEnabled());
			map.put("MIN_SEQUENCE_LENGTH", passwordPolicy.getMinSequenceLength());
			map.put("MIN_CONTINUOUS_CHARS", passwordPolicy.getMinContinuousChars());
			map.put("PASSWORD_MIN_AGE", passwordPolicy.getPasswordMinimumAge());
			return new PasswordPolicy(map);
		}		
		return null;
	}
	
	/**
	 * Returns null for null input. Validation errors surface as IAMException before anything is
	 * built.
	 */
	public static AccountsProto.Account.AuthDomain.PasswordPolicy toPasswordPolicy(PasswordPolicy passwordPolicy) throws IAMException {
		
		if(passwordPolicy != null) {
			
			// Minimum age is in milliseconds. The default ceiling of 2592000000 ms is 30 days.
			// This check runs before the expiry check, so an oversized minimum age reports PP118
			// even when PP117 would also apply.
			if(passwordPolicy.getPasswordMinAge() > Long.parseLong(AccountsConfiguration.getConfiguration("maximum.password.age.value", "2592000000"))) {
				throw new IAMException(IAMException.IAMErrorCode.PP118);
			}
			
			// An expiry of -1 means no expiry and skips this check. Otherwise expiry must be
			// strictly longer than minimum age. For example, 1 day is 86400000 ms, and a minimum
			// age of 86400000 ms is rejected.
			if((passwordPolicy.getPasswordExpiryDays() != -1) && (TimeUnit.DAYS.toMillis(passwordPolicy.getPasswordExpiryDays()) <= passwordPolicy.getPasswordMinAge())) {
				throw new IAMException(IAMException.IAMErrorCode.PP117);
			}
			
			int maxLen = passwordPolicy.getMaximumPasswordLength();
			int minLen = passwordPolicy.getMinimumPasswordLength();
			
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder passwordBuilder = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			// Clamping runs before the -1 checks below. With the flag on, a -1 minimum that is
			// below the default minimum is raised and then written. A -1 maximum that is not above
			// the default maximum stays unset.
			if( (Boolean) AccountsConfiguration.getConfigurationTyped("enable.defaultpassword.len_validation", false) ) {
				
				int defaultPasswordMinLength = Util.getUserPasswordDefaultMinLength();
				int defaultPasswordMaxLength = Util.getUserPasswordDefaultMaxLength();
				
				if(maxLen > defaultPasswordMaxLength) {
					maxLen = defaultPasswordMaxLength;
				}
				
				if(minLen < defaultPasswordMinLength) {
					minLen = defaultPasswordMinLength;
				}
				
			}
			
			// A length of -1 leaves the field absent in the proto instead of sending -1.
			if(maxLen != -1) {
				passwordBuilder.setMaxLen(maxLen);
			}
			
			if(minLen != -1) {
				passwordBuilder.setMinLen(minLen);
			}
			
			passwordBuilder.setMinNumericChars(passwordPolicy.getMinimumNumericChars()).setMinSpecialChars(passwordPolicy.getMinimumSpecialChars());
			passwordBuilder.setMinContinuousChars(passwordPolicy.getMinContinuousChars()).setMinSequenceLength(passwordPolicy.getMinSequenceLength());
			passwordBuilder.setDictionaryCheckEnabled(passwordPolicy.getDictionaryCheckEnabled().getPolicyValue());
			passwordBuilder.setPasswordMinimumAge(passwordPolicy.getPasswordMinAge()).setPassExpiry(passwordPolicy.getPasswordExpiryDays());
			passwordBuilder.setMixedCase(passwordPolicy.isMixedCaseEnforced() ? 1 : 0).setPasswordHistory(passwordPolicy.getNumberOfPasswordsToRember());
			
			return passwordBuilder.build();
		}
		return null;
	}

	/**
	 * The builder is returned unbuilt so callers can add more fields. authDomain must be non-null.
	 * Each -1 value leaves its field unset.
	 */
	public static AccountsProto.Account.AuthDomain.Builder toAuthDomain(String zaid, AuthDomain authDomain) {

		AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder();
		if (IAMUtil.isValid(authDomain.getDisplayName())) {
			authDomainBuilder.setDisplayName(authDomain.getDisplayName());
		}
		if(authDomain.getEnabled() != -1) {
			authDomainBuilder.setIsEnabled(authDomain.isEnabled());
		}
		if(authDomain.getLoginFailedAttempts() != -1) {
			authDomainBuilder.setAllowedFailedLoginAttempts(authDomain.getLoginFailedAttempts());
		}
		if(authDomain.getLockPeriod() != -1) {
			authDomainBuilder.setLockPeriod(authDomain.getLockPeriod());
		}
		if(authDomain.getDuration() != -1) {
			authDomainBuilder.setDuration(authDomain.getDuration());
		}
		
		return authDomainBuilder;
	}
	
	public static UserMultiDCInfo toUserMultiDCInfoVO(String zuid, AccountsProto.Account.User.UserMultiDCInfo userMultiDCInfoProto) {
		if(userMultiDCInfoProto!=null) {
			Map<String, Object> map = new HashMap<>();
			map.put("ZUID", zuid);
			map.put("DC", userMultiDCInfoProto.getDc());
			map.put("MULTIDC_TYPE", userMultiDCInfoProto.getDcType());
			map.put("MULTIDC_ZUID", userMultiDCInfoProto.getMultidcZuid());
			map.put("CREATED_TIME", userMultiDCInfoProto.getCreatedTime());
			// MODIFIED_TIME is put only when positive, so a zero time leaves the key absent
			// instead of storing 0.
			if(userMultiDCInfoProto.getModifiedTime()>0) {
				map.put("MODIFIED_TIME", userMultiDCInfoProto.getModifiedTime());
			}
			return new UserMultiDCInfo(map);
		}
		return null;
	}

	// RadiusClient

	public static RadiusClient toRadiusClient(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient radiusClient) throws IAMException {

		if (radiusClient != null) {
			Map<String, Object> map = new HashMap<>();
			// IDs are stored as strings in the value-object maps, as are POLICY_ID and SSID_ID
			// below.
			map.put("RADIUS_ID", String.valueOf(radiusClient.getRadiusId()));
			StringBuilder sb = new StringBuilder();
			List<AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP> radisuClientIPs = radiusClient.getRadiusClientIPList();
			// With no IPs, neither the IP object list nor IP_ADDRESS_LIST is put into the map, so
			// both keys are absent rather than empty.
			if (radisuClientIPs != null && !radisuClientIPs.isEmpty()) {
				List<RadiusClientIP> ipListVO = new ArrayList<>();
				for (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP radisClientIP : radisuClientIPs) {
					sb.append(radisClientIP.getIpAddress());
					sb.append(",");
					ipListVO.add(toRadiusClientIP(radisClientIP));
				}
				sb.setLength(sb.length() - 1);

				map.put("com.adventnet.iam.RadiusClientIP", ipListVO);
				map.put("IP_ADDRESS_LIST", sb.toString());
			}
			AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo radiusClientInfo = radiusClient.getRadiusClientInfo();
			if (radiusClientInfo != null) {
				map.put("LAST_ACCESSED_TIME", radiusClientInfo.getLastAccessedTime());
			}
			map.put("NAME", radiusClient.getDisplayName());
			map.put("EAP_PROTOCOLS", radiusClient.getEapProtocol());
			try {
				// The secret arrives under the accounts EAR label and is re-encrypted under the
				// RADIUS label, so the map only ever holds the RADIUS form. Any failure in either
				// step is logged and becomes Z101, and no client is returned.
				String plainSecret = CryptoUtil.EARDecrypt("accounts.ear.secret.label", radiusClient.getSharedSecret(), false);
				String encryptedSecret = CryptoHandler.getInstance().encrypt(AccountsConstants.AccountsAgentEARLabel.RADIUS_EAR_SECRET_KEY_LABEL.getLabel(), "AaaServer", plainSecret, false);
				map.put("SHARED_SECRET", encryptedSecret);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@Exception while decrypting radius secret ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			map.put("MFA_STATUS", radiusClient.getMfaStatus());
			map.put("STATUS", radiusClient.getStatus());
			map.put("APPLIES_TO", radiusClient.getAppliesTo());
			map.put("CREATED_TIME", radiusClient.getCreatedTime());
			map.put("MODIFIED_TIME", radiusClient.getModifiedTime());
			return new RadiusClient(map);
		}
		return null;
	}

	/**
	 * radiusClient must be non-null. Only fields with a real value are set, so a partial update
	 * leaves the rest untouched. Protocols are set only when above 0, and the secret only when
	 * non-null.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.Builder toRadiusClientProto(RadiusClient radiusClient, int updateProtocols, String e_secretKey) {

		AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.Builder radisClientBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.newBuilder();
		if (IAMUtil.isValid(radiusClient.getName())) {
			radisClientBuilder.setDisplayName(radiusClient.getName());
		}

		if (updateProtocols > 0) {
			radisClientBuilder.setEapProtocol(updateProtocols);
		}
		
		if (e_secretKey != null) {
			radisClientBuilder.setSharedSecret(e_secretKey);
		}
		
		if (radiusClient.getMFAStatus() != -1) {
			radisClientBuilder.setMfaStatus(radiusClient.getMFAStatus());
		}

		if (radiusClient.getAppliesTo() != null) {
			radisClientBuilder.setAppliesTo(radiusClient.getAppliesTo().getValue());
		}

		if (radiusClient.getStatus() != -1) {
			radisClientBuilder.setStatus(radiusClient.getStatus());
		}

		return radisClientBuilder;
	}

	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.Builder toRadiusSSIDProto(RadiusSSID ssidVO) {


		AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.Builder ssidBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.newBuilder();
		// An SSID that RadiusUtil rejects is left out without an error, so the proto simply lacks
		// it.
		if (RadiusUtil.isValidSSID(ssidVO.getSSID())) {

			ssidBuilder.setSsid(ssidVO.getSSID());
		}

		if (ssidVO.getAppliesTo() != null) {
			ssidBuilder.setAppliesTo(ssidVO.getAppliesTo().getValue());
		}

		if (ssidVO.getStatus() != -1) {
			ssidBuilder.setStatus(ssidVO.getStatus());
		}
		return ssidBuilder;
	}

	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.Builder toRadiusPolicyProto(RadiusPolicy radiusPolicy) {
		AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.Builder builder = AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.newBuilder();

		if (IAMUtil.isValid(radiusPolicy.getName())) {
			builder.setRadiusPolicyName(radiusPolicy.getName());
		}

		if (radiusPolicy.getAppliesTo() != null) {
			builder.setAppliesTo(radiusPolicy.getAppliesTo().getValue());
		}

		if (radiusPolicy.getStatus() != -1) {
			builder.setStatus(radiusPolicy.getStatus());
		}

		return builder;
	}

	public static RadiusClientIP toRadiusClientIP(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP radiusClientIP) {

		if (radiusClientIP != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("IP_ADDRESS", radiusClientIP.getIpAddress());
			map.put("CREATED_TIME", radiusClientIP.getCreatedTime());
			map.put("MODIFIED_TIME", radiusClientIP.getModifiedTime());
			return new RadiusClientIP(map);
		}
		return null;
	}

	public static RadiusPolicy toRadiusPolicy(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy radiusPolicy) {
		if (radiusPolicy != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("POLICY_ID", String.valueOf(radiusPolicy.getRadiusPolicyId()));
			map.put("NAME", radiusPolicy.getRadiusPolicyName());
			map.put("STATUS", radiusPolicy.getStatus());
			map.put("APPLIES_TO", radiusPolicy.getAppliesTo());
			map.put("CREATED_TIME", radiusPolicy.getCreatedTime());
			map.put("MODIFIED_TIME", radiusPolicy.getModifiedTime());

			return new RadiusPolicy(map);
		}
		return null;
	}

	public static RadiusSSID toRadiusSSID(AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID radiusSSID) {
		if (radiusSSID != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("SSID", radiusSSID.getSsid());
			map.put("SSID_ID", String.valueOf(radiusSSID.getSsidId()));
			map.put("STATUS", radiusSSID.getStatus());
			map.put("APPLIES_TO", radiusSSID.getAppliesTo());
			map.put("CREATED_TIME", radiusSSID.getCreatedTime());
			map.put("MODIFIED_TIME", radiusSSID.getModifiedTime());

			return new RadiusSSID(map);
		}
		return null;
	}

	/**
	 * Members of clients, SSIDs and policies use three distinct proto types carrying the same
	 * three fields. Each type has its own converter, and a change to one usually applies to all
	 * three.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember toRadiusMember(RadiusMember policyUser) {
		if (policyUser != null) {
			AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember.Builder radiusMemberBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember.newBuilder();
			radiusMemberBuilder.setZid(policyUser.getZid());
			radiusMemberBuilder.setZidType(policyUser.getZidType());
			radiusMemberBuilder.setStatus(policyUser.getStatus());
			return radiusMemberBuilder.build();
		}
		return null;
	}

	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember toRadiusSSIDMember(RadiusMember policyUser) {
		if (policyUser != null) {
			AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember.Builder radiusMemberBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember.newBuilder();
			radiusMemberBuilder.setZid(policyUser.getZid());
			radiusMemberBuilder.setZidType(policyUser.getZidType());
			radiusMemberBuilder.setStatus(policyUser.getStatus());
			return radiusMemberBuilder.build();
		}
		return null;
	}

	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember toRadiusPolicyMember(RadiusMember policyUser) {
		if (policyUser != null) {
			AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember.Builder radiusMemberBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember.newBuilder();
			radiusMemberBuilder.setZid(policyUser.getZid());
			radiusMemberBuilder.setZidType(policyUser.getZidType());
			radiusMemberBuilder.setStatus(policyUser.getStatus());
			return radiusMemberBuilder.build();
		}
		return null;
	}

	/**
	 * A null or empty map returns null, not an empty list. Keys must parse as int codes.
	 */
	public static List<AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute> toRadiusReplyAttributes(Map<String, String> replyAttibutesMap) throws IAMException {
		if (replyAttibutesMap != null && !replyAttibutesMap.isEmpty()) {
			List<AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute> replyAttributeList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute>(replyAttibutesMap.size());
			for (Map.Entry<String, String> entry : replyAttibutesMap.entrySet()) {
				// A code that does not map to a known attribute is skipped without an error.
				RadiusPolicy.RadiusAttribute replyAttribute = RadiusPolicy.RadiusAttribute.fromCode(IAMUtil.getInt(entry.getKey()));
				if(replyAttribute != null) {
					// A known attribute missing from the configured allowed list fails the whole
					// call with RADIUS022. No partial list is returned.
					if(!AccountsConfiguration.RADIUS_ALLOWED_REPLY_ATTRIBUTES_CODE.checkCommaSpearatedList(""+replyAttribute.getCode(), false)) 
					{
						throw new IAMException(IAMException.IAMErrorCode.RADIUS022);
					}
					replyAttributeList.add(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute.newBuilder().setAttributeType(replyAttribute.getCode()).setAttributeValue(entry.getValue()).build());
				}
			}
			return replyAttributeList;
		}
		return null; 
	}
}
