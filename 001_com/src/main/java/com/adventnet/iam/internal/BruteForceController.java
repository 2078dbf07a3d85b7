package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts attempts per usecase and parameter value in the AUDIT cache and maps each count to allow,
 * captcha or verify.
 */
public class BruteForceController {

	/**
	 * (Usecase: List of parameter thresholds)
	 */
	private static final Map<String, List<BruteForceControllerConstants>> USECASE_PARAMETER_THRESHOLD_MAP = new HashMap<>();

	/**
	 * Holds values of keys that reached their highest action, so get() answers them without a
	 * cache read until their "et" passes.
	 */
	private static final LRUCacheMap<String, JSONObject> MAX_THRESHOLD_REACHED_KEYS = new LRUCacheMap<>(5000, 1000, 1, TimeUnit.HOURS);
	
	private static final Logger LOGGER = Logger.getLogger(BruteForceController.class.getName());
	

	/**
	 * Actions are compared by priority, allow lowest and verify highest; getAction(int) returns
	 * null for an unknown priority.
	 */
	public static enum Action {
			allow(0), captcha(1), verify(2);

		int priority;

		Action(int val) {
			this.priority = val;
		}

		public int getPriority() {
			return this.priority;
		}

		public static Action getAction(int priority) {
			for (Action action : Action.values()) {
				if (action.getPriority() == priority) {
					return action;
				}
			}
			return null;
		}
	}

	public static void register(String usecase, String[] params) {
		List<BruteForceControllerConstants> usecaseThresholds = new ArrayList<>();

		for (String paramName : params) {
			// Each param needs exactly five comma-separated values. Any other count leaves the
			// param out, which moves later params up one place in the list that get() pairs with
			// callers' parameters by position.
			String threshold = AccountsConfiguration.getConfiguration("iam." + usecase + "." + paramName + ".thresholds",
					"-1,-1,-1,-1,-1");
			String[] thresholds = threshold.split(",");

			if (thresholds.length == 5) {
				usecaseThresholds.add(new BruteForceControllerConstants(paramName, IAMUtil.getLong(thresholds[0]), IAMUtil.getInt(thresholds[1]),
						IAMUtil.getLong(thresholds[2]), IAMUtil.getInt(thresholds[3]), IAMUtil.getLong(thresholds[4])));
			}
		}
		// A usecase with no usable params is not stored, so an earlier registration of it stays in
		// effect.
		if (usecaseThresholds.size() > 0) {
			USECASE_PARAMETER_THRESHOLD_MAP.put(usecase, usecaseThresholds);
		}
	}

	public static void reinit() {
		Set<String> usecases = USECASE_PARAMETER_THRESHOLD_MAP.keySet();
		for (String usecase : usecases) {
			List<BruteForceControllerConstants> thresholds = USECASE_PARAMETER_THRESHOLD_MAP.get(usecase);

			ArrayList<String> params = new ArrayList<>(thresholds.size());
			for (BruteForceControllerConstants threshold : thresholds) {
				params.add(threshold.getParameterName());
			}
			// register only replaces values of keys already present, so the key set being iterated
			// keeps its structure.
			register(usecase, params.toArray(new String[params.size()]));
		}
	}

	/**
	 * Get cache keys (MemCacheKey) with their values, each value carrying its parameter index
	 *
	 * @param usecase
	 * @param parameters
	 * @param thresholdsList
	 * @return Map<MemCacheKey, JSONObject> or NULL on JSON errors
	 */
	private static HashMap<MemCacheKey, JSONObject> get(String usecase, String[] parameters,
			List<BruteForceControllerConstants> thresholdsList) {
		try {
			HashMap<MemCacheKey, JSONObject> keysWithValues = new HashMap<>();
			HashMap<MemCacheKey, Integer> keysWithIndex = new HashMap<>();

			Iterator<BruteForceControllerConstants> thresholdsIterator = thresholdsList.iterator();
			// Parameter i is paired with the i-th registered threshold; extra entries on either
			// side are ignored.
			for (int i = 0; i < parameters.length && thresholdsIterator.hasNext(); i++) {
				BruteForceControllerConstants threshold = thresholdsIterator.next();

				// ignoring entries if threshold for the param is not set
				if (Util.isValid(parameters[i]) && (threshold.getMaxPriority().getPriority() > Action.allow.getPriority())) {
					JSONObject jsonValue = new JSONObject();
					MemCacheKey key = MemCacheConstants.getBruteForceControllerKey(usecase, threshold.getParameterName(), parameters[i]);
					if (MAX_THRESHOLD_REACHED_KEYS.containsKey(key.toString())) {
						JSONObject val = (JSONObject) MAX_THRESHOLD_REACHED_KEYS.get(key.toString());
						if(val.optLong("et", 0) < System.currentTimeMillis()) { // if through some exceptions the entry in
							// Redis has expired, then remove the entry from cache and put it in keysWithIndex
							MAX_THRESHOLD_REACHED_KEYS.remove(key.toString());
							keysWithIndex.put(key, i);
						} else {
							if(val.has("ps") && val.optLong("pset", 0) < System.currentTimeMillis()) {
								val.remove("ps");
								val.remove("pset");
								MAX_THRESHOLD_REACHED_KEYS.put(key.toString(), val);
							}
							// jsonValue is the cached object itself, so the "index" written below
							// also lands in the local map entry.
							jsonValue = val;
						}
					} else {
						keysWithIndex.put(key, i);
					}
					jsonValue.put("index", i);
					keysWithValues.put(key, jsonValue);
				}
			}
			
			if (keysWithIndex.size() > 0) {
				Set<MemCacheKey> keySet = keysWithIndex.keySet();
				MemCacheKey[] keys = keySet.toArray(new MemCacheKey[keySet.size()]);
				// All keys not held locally are read in one batch; a key with no stored entry gets
				// no result entry and so adds nothing above allow.
				Map<String, Object> values = MemCacheUtil.get(MemCacheConstants.AUDIT, keys);

				for (MemCacheKey key : keys) {
					if (values.containsKey(key.toString())) {
						JSONObject value = new JSONObject(values.get(key.toString()).toString());
						// An entry past "et" keeps a still-live previous state with its count
						// reset to 0; otherwise it is cleared.
						if(value.optLong("et", 0) < System.currentTimeMillis()) {
							if(value.optLong("pset", 0) >= System.currentTimeMillis()) {
								// previous action time exists so putting value as 0 which indicates there are no more entries for the key
								value.put("v", 0);
							} else {
								// clearing redis if the entry has expired
								value = new JSONObject();
								MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, key);
							}
						} else if(value.has("ps") && value.optLong("pset", 0) < System.currentTimeMillis()) {
							//removing ps and pset from the entry if the pset is expired
							value.remove("ps");
							value.remove("pset");
						}
						value.put("index", keysWithIndex.get(key));
						keysWithValues.put(key, value);
					}
				}
			}

			return keysWithValues;
		} catch (JSONException e) {
			LOGGER.log(Level.WARNING, "Exception : fetching the data from cache @@@bruteforcecontroller get method", e);
			return null;
		}
	}

	/**
	 * Get the method's action based on the cache keys for particular use case
	 * 
	 * @param usecase    - Module name that is associated with the API
	 * @param parameters - the details that the brute force should be checking
	 *                   against, example: ip, username , email etc.,
	 * @return JSONObject{action: allow/verify,captcha, "usecase":String(for
	 *         parameter name in where the maximum threshold has reached)} - if
	 *         fetched from cache or NULL - if no preset values
	 */
	public static JSONObject getAction(String usecase, String[] parameters) {

		if (USECASE_PARAMETER_THRESHOLD_MAP.containsKey(usecase)) {
			List<BruteForceControllerConstants> thresholdsList = USECASE_PARAMETER_THRESHOLD_MAP.get(usecase);
			if (parameters != null && parameters.length > 0) {
				HashMap<MemCacheKey, JSONObject> values = get(usecase, parameters, thresholdsList);
				if (values != null) {
					try {
						JSONObject actionJson = new JSONObject();
						actionJson.put("action", Action.allow);
						for (MemCacheKey key : values.keySet()) {
							JSONObject value = values.get(key);
							// The "index" set by get() picks the threshold this key was built
							// from.
							BruteForceControllerConstants threshold = thresholdsList.get(value.optInt("index"));
							int val = value.optInt("v", 0);
							Action action = threshold.getAction(val);
							// Below the maximum action, a stored previous-state action can raise
							// the result but never lower it.
							if (action.getPriority() < threshold.getMaxPriority().getPriority()) {
								int previousStateAction = value.optInt("ps", 0);
								if (previousStateAction > action.getPriority()) {
									action = Action.getAction(previousStateAction);
								}
							}
							
							// The highest priority across parameters wins; on a tie the one seen
							// first in iteration order is kept, and "usecase" names its parameter.
							if (((Action) actionJson.opt("action")).getPriority() < action.getPriority()) {
								actionJson.put("action", action);
								actionJson.put("usecase", threshold.getParameterName());
							}
						}
						// Gives allow without "usecase" when no key is above allow. null comes
						// back only for an unregistered usecase, no parameters, or a JSON error.
						return actionJson;
					} catch (JSONException e) {
						LOGGER.log(Level.WARNING, "Exception : Get action @@@ bruteforce controller",e);
						return null;
					}
				}
			}
		} else {
			LOGGER.log(Level.FINE,"Exception : usecase" + usecase + "is not configured");
		}
		return null;
	}

	/***
	 * Increments(updates) parameter value based on the cache keys for particular
	 * usecase
	 * 
	 * @param usecase
	 * @param parameters
	 * @return
	 */
	public static JSONObject increment(String usecase, String[] parameters) {
		return updateThrottle(usecase, parameters, true);
	}

	/**
	 * Update throttling with preset values based on provided cache keys for
	 * particular usecase
	 *
	 * 
	 * @param usecase        - Module name that is associated with the API
	 * @param parameters     - The details that is used for brute force processing
	 *                       Example: ip, username, email, ua and etc
	 * @param isIncrement    - True if increment alone needs to be performed else
	 *                       false
	 * 
	 * @return JSONObject{action: allow/verify,captcha, "usecase" : String
	 *         (parameter name)} if preset values exist or NULL if no values has
	 *         been preset
	 */
	public static JSONObject updateThrottle(String usecase, String[] parameters, boolean isIncrement)
	{
		if (USECASE_PARAMETER_THRESHOLD_MAP.containsKey(usecase)) {

			List<BruteForceControllerConstants> thresholdsList = USECASE_PARAMETER_THRESHOLD_MAP.get(usecase);
			if (parameters != null && parameters.length > 0) {
				HashMap<MemCacheKey, JSONObject> values = get(usecase, parameters, thresholdsList);
				try {
					JSONObject actionJson = new JSONObject();
					actionJson.put("action", Action.allow);
					for (MemCacheKey key : values.keySet()) {
						JSONObject value = values.get(key);
						BruteForceControllerConstants threshold = thresholdsList.get(value.optInt("index"));
						value.remove("index");

						// value -> {v: count, et: expiry time, ps: previous state action, pset: previous state expiry time}
						int val = value.optInt("v", 0);
						Action action = threshold.getAction(val);
						// e.g. a duration of 600000 ms and a first attempt at time t give et = t +
						// 600000, the window that later counts share.
						if (val == 0)
						{
							// expiry time set on the first attempt
							value.put("et", System.currentTimeMillis() + threshold.getDurationInMillis());
						}
						// Counting stops once the action reaches the threshold's maximum; later
						// attempts only read the stored state.
						if (action.getPriority() < threshold.getMaxPriority().getPriority() && isIncrement) {

							val += 1;
							value.put("v", val);
							Action incAction = threshold.getAction(val);
							int currentStateAction = incAction.getPriority();
							
							if(value.has("ps")) {
								int previousStateAction = value.optInt("ps", 0);
								if (previousStateAction == currentStateAction) {
									// same state as before - refresh its expiry only when the action changed with this increment
									if(incAction != action) {
										value.put("pset", System.currentTimeMillis() + threshold.getThreshold(currentStateAction)); //pttl
									}
								} else if (previousStateAction < currentStateAction) {
									value.put("ps", currentStateAction);
									value.put("pset", System.currentTimeMillis() + threshold.getThreshold(currentStateAction));
								} else {
									// if previous state action is higher, then prioritize previous state action
									incAction = Action.getAction(previousStateAction);
								}
							} else {
								if (incAction != Action.allow) {
									// when previous state action does not exist and increment produces result
									value.put("ps", currentStateAction);
									value.put("pset", System.currentTimeMillis() + threshold.getThreshold(currentStateAction)); //pttl
								}
							}
							// The TTL follows "pset" when present, otherwise "et"; e.g. a pset
							// 300000 ms ahead stores the entry for 300000 ms.
							long expiryTime = 0;
							if(value.has("pset")) {
								expiryTime = value.getLong("pset") - System.currentTimeMillis();
							} else {
								expiryTime = value.getLong("et") - System.currentTimeMillis();
							}
									
							Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.AUDIT, key, value.toString(), expiryTime);
							action = incAction;
						}
						
						// Decrement only touches entries with no previous-state action; an entry
						// holding "ps" is left unchanged.
						if(!isIncrement && !value.has("ps") ) {
							// if action is decrement and no previous state action is found then value will be decremented.
							if(val > 1) {
								val--;
								value.put("v", val);
								Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.AUDIT, key, value.toString(), value.getLong("et") - System.currentTimeMillis());
							} else if (val == 0 || val == 1) {
								//if val is 0 then it means the redis doesn't have any entries with the key or the previous state action time exists
								MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, key);
							}
						}
						
						// Uses the updated count, so the increment that reaches the maximum
						// already puts the key in the local map.
						if((threshold.getAction(val) == threshold.getMaxPriority()) && !MAX_THRESHOLD_REACHED_KEYS.containsKey(key.toString())) {
							MAX_THRESHOLD_REACHED_KEYS.put(key.toString(), value);
						}
						
						if (((Action) actionJson.opt("action")).getPriority() < action.getPriority()) {
							actionJson.put("action", action);
							actionJson.put("usecase", threshold.getParameterName());
						}
					}
					return actionJson;
				} catch (JSONException e) {
					LOGGER.log(Level.WARNING, "Exception : Posting the data in redis cache @@@ bruteforce controller", e);
					return null;
				}
			}
		} else {
			LOGGER.log(Level.FINE, "Exception : usecase" + usecase + "is not configured");
		}
		return null;
	}

	/**
	 * Records a failure at the current time with the given validity through USERAPI.
	 */
	public static void incrementWithRW(String usecase, String ZUID, int validity) throws IAMException {
		Util.USERAPI.addLastFailureAudit(usecase, ZUID, String.valueOf(System.currentTimeMillis()), validity);
	}

	/**
	 *
	 * @param usecase
	 * @param ZUID
	 * @param lockPeriod
	 * @param allowedFailedAttempts
	 * @param duration
	 * @return the time in millis until which the usecase is locked, or -1 if it
	 *         is not locked
	 * @throws IAMException
	 */
	public static long isFailureLimitReached(String usecase, String ZUID, int lockPeriod, int allowedFailedAttempts, int duration) throws IAMException {
		// The window covers the last duration minutes up to now.
		long failureCount = Util.USERAPI.getFailureAuditCount(usecase, ZUID, String.valueOf(System.currentTimeMillis() - (duration * 60 * 1000)), String.valueOf(System.currentTimeMillis()));
		// failureCount > 0 means at least one failure is needed even when allowedFailedAttempts is
		// zero or less.
		if (failureCount > 0 && failureCount >= allowedFailedAttempts) {
			// e.g. a lockPeriod of 30 adds 1800000 ms to the last failure time.
			long lockPeriodInMs = lockPeriod * 60L * 1000L;
			String lastFailedAudit = Util.USERAPI.getLastFailedAuditTime(usecase, ZUID);
			// With no recorded last failure time the usecase counts as not locked and -1 is
			// returned.
			if (lastFailedAudit != null) {
				return lockPeriodInMs + IAMUtil.getLong(lastFailedAudit);

			}
		}
		return -1;
	}

	public static void clearFailureAudit(String usecase, String ZUID) throws IAMException {
		Util.USERAPI.resetFailureAttempts(usecase, ZUID);
	}

}
