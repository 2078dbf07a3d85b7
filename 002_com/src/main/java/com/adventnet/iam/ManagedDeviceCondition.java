package com.adventnet.iam;

import com.adventnet.iam.ConditionalAccess.MDMEnrollment;
import com.adventnet.iam.ManagedDeviceDetails.DeviceSecurityScore;

/**
 * The values of a managed device condition of a conditional access policy: at index 0 the
 * enrollment setting, at index 1 the lowest security score a device must have.
 */
public class ManagedDeviceCondition {

	private final MDMEnrollment mdmEnrollment;
	private final DeviceSecurityScore securityScore;

	public ManagedDeviceCondition(String[] conditionValues) {
		this.mdmEnrollment = MDMEnrollment.getMDMEnrollment(conditionValues.length > 0 ? IAMUtil.getInt(conditionValues[0]) : MDMEnrollment.RESTRICTED.getValue());
		this.securityScore = DeviceSecurityScore.getScore(conditionValues.length > 1 ? IAMUtil.getInt(conditionValues[1]) : DeviceSecurityScore.NONE.getScore());
	}

	public MDMEnrollment getMdmEnrollment() {
		return mdmEnrollment;
	}

	public DeviceSecurityScore getSecurityScore() {
		return securityScore;
	}

	/**
	 * The condition values of an enrollment setting and a lowest security score, as the policy
	 * stores them.
	 */
	public static String[] validateConditions(MDMEnrollment mdmEnrollment, DeviceSecurityScore securityScore) {
		return new String[] {String.valueOf(mdmEnrollment.getValue()), String.valueOf(securityScore.getScore())};
	}
}
