package com.adventnet.iam.internal;

import com.adventnet.iam.internal.BruteForceController.Action;

/**
 * The thresholds of one parameter of a brute force usecase, read from the five values of
 * "iam.USECASE.PARAM.thresholds": the counting window in milliseconds, the count that asks for a
 * captcha and how long that state holds in milliseconds, then the count that asks for a
 * verification and how long that state holds. A count of -1 or less turns its action off.
 */
public class BruteForceControllerConstants {

	private final String parameterName;
	private final long durationInMillis;
	private final int captchaCount;
	private final long captchaDurationInMillis;
	private final int verifyCount;
	private final long verifyDurationInMillis;

	public BruteForceControllerConstants(String parameterName, long durationInMillis, int captchaCount, long captchaDurationInMillis, int verifyCount, long verifyDurationInMillis) {
		this.parameterName = parameterName;
		this.durationInMillis = durationInMillis;
		this.captchaCount = captchaCount;
		this.captchaDurationInMillis = captchaDurationInMillis;
		this.verifyCount = verifyCount;
		this.verifyDurationInMillis = verifyDurationInMillis;
	}

	public String getParameterName() {
		return parameterName;
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	/**
	 * The highest action that this parameter can reach.
	 */
	public Action getMaxPriority() {
		if (verifyCount > 0) {
			return Action.verify;
		}
		return captchaCount > 0 ? Action.captcha : Action.allow;
	}

	/**
	 * The action for the given count of attempts.
	 */
	public Action getAction(int count) {
		if (verifyCount > 0 && count >= verifyCount) {
			return Action.verify;
		}
		if (captchaCount > 0 && count >= captchaCount) {
			return Action.captcha;
		}
		return Action.allow;
	}

	/**
	 * How long, in milliseconds, the state of the action with the given priority holds.
	 */
	public long getThreshold(int actionPriority) {
		if (actionPriority == Action.verify.getPriority()) {
			return verifyDurationInMillis;
		}
		if (actionPriority == Action.captcha.getPriority()) {
			return captchaDurationInMillis;
		}
		return durationInMillis;
	}
}
