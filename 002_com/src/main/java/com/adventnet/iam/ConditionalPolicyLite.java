package com.adventnet.iam;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.ConditionMatch;
import com.zoho.accounts.AccountsUtil;

/**
 * What the cache keeps of a conditional policy to evaluate it for a request: its id, whether all
 * or any condition must match, the access it gives, the types of its conditions and the client
 * apps it applies to. Its string form is conditionalId~match~access~conditionTypes~clients, the
 * condition types joined by commas ("null" for none).
 */
public class ConditionalPolicyLite extends VO {

	private static final long serialVersionUID = 1L;

	private String conditionalId;
	private int conditionMatch = -1;
	private int accessControl = -1;
	private String conditions;
	private int allowedClients = -1;

	public ConditionalPolicyLite() {
	}

	public ConditionalPolicyLite(String conditionalId, int conditionMatch, int accessControl, String conditions, int allowedClients) {
		this.conditionalId = conditionalId;
		this.conditionMatch = conditionMatch;
		this.accessControl = accessControl;
		this.conditions = conditions;
		this.allowedClients = allowedClients;
	}

	@Override
	public void initialize(Map<String, Object> data) {
		super.initialize(data);
		conditionalId = getString(data.get("CONDITION_ID"));
		conditionMatch = getInteger(data, "CONDITION_MATCH", conditionMatch);
		accessControl = getInteger(data, "ACCESS_CONTROL", accessControl);
		allowedClients = getInteger(data, "ALLOWED_CLIENTS", allowedClients);
	}

	public String getConditionalId() {
		return conditionalId;
	}

	public ConditionMatch getConditionMatch() {
		return ConditionMatch.ALL.getValue() == conditionMatch ? ConditionMatch.ALL : ConditionMatch.ANY;
	}

	public boolean isConditionMatchAny() {
		return getConditionMatch() == ConditionMatch.ANY;
	}

	public AccessControl getAccessControl() {
		return AccessControl.getAccessControl(accessControl);
	}

	/**
	 * The types of the policy's conditions; null when it has none.
	 */
	public List<ConditionType> getAllowedConditions() {
		if (!IAMUtil.isValid(conditions) || "null".equals(conditions)) { //No I18N
			return null;
		}
		List<ConditionType> types = new ArrayList<ConditionType>();
		for (String type : conditions.split(",")) {
			ConditionType conditionType = ConditionType.getConditionType(IAMUtil.getInt(type));
			if (conditionType != null) {
				types.add(conditionType);
			}
		}
		return types.isEmpty() ? null : types;
	}

	/**
	 * The client apps of the ALLOWED_CLIENTS bits; null while the policy names none.
	 */
	public List<ClientApp> getClientApps() {
		if (allowedClients == -1) {
			return null;
		}
		BitSet bs = AccountsUtil.toBitSet(allowedClients);
		List<ClientApp> apps = new ArrayList<ClientApp>();
		for (ClientApp app : ClientApp.values()) {
			if (bs.get(app.getValue())) {
				apps.add(app);
			}
		}
		return apps;
	}

	public String toLiteString() {
		return conditionalId + "~" + conditionMatch + "~" + accessControl + "~" + (IAMUtil.isValid(conditions) ? conditions : "null") + "~" + allowedClients; //No I18N
	}

	/**
	 * Inverse of toLiteString; null for text of another form.
	 */
	public static ConditionalPolicyLite parseLiteString(String lite) {
		String[] split = lite == null ? new String[0] : lite.split("~");
		if (split.length != 5) {
			return null;
		}
		return new ConditionalPolicyLite(split[0], IAMUtil.getInt(split[1]), IAMUtil.getInt(split[2]), split[3], IAMUtil.getInt(split[4]));
	}
}
