/*
 * Daily job that collects the previous day's per-app API usage counters from Redis, turns them
 * into nested JSON and POSTs one payload per app to a URL built from the arm.domain.url setting.
 * execute must set the shared fields armurl, fromTime, toTime and dateString first, because
 * getParams and postData read them. An app with no data, or whose data could not be read, is
 * skipped silently. An app whose POST does not answer "SUCCESS" is collected into a list, and one
 * HTML mail names all of them.
 */
package com.zoho.accounts.scheduler;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.HTTPTransfererImpl;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.redis.JedisPoolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
 * Pushes the Stats from the Redis to an ARM 
 */
public class CacheStatsPush extends SchedulerSetUp {

	public static final Logger LOGGER = Logger
			.getLogger(CacheStatsPush.class.getName());
	private static final String STATS_URL = "/arm/iamapi/stats";
	private static final String FROMADDRESS = "alerts@mail.example";
	private static final String TOADDRESS = "statsteam@mail.example";
	/**
	 * Built once at class load from the deployment name.
	 */
	private static final String SUBJECT = "IAM API Usage Stats Failed Services in " 
			+ DeploymentSpecificConfiguration.getDeployment() + " DC";
	private static final String ENCODING = "UTF-8";
	private static final String MESSAGE = "Dear Team<br><br> IAM API usage Stats from the Redis Machine to ARM has failed for the following list of services. Please check the logs and repush the failed services. <br><br><b>Failed Services</b><br>";
	/**
	 * These hold -1 or null until execute fills them for the current run.
	 */
	private long fromTime = -1;
	private long toTime = -1;
	private String armurl = null;
	private String dateString = null;

	/**
	 * A null return makes execute abandon the whole run before any app is processed.
	 */
	private String getARMUrl() {
		String conf = AccountsConfiguration
				.getConfigurationValue("arm.domain.url");
		if (conf == null) {
			LOGGER.log(Level.SEVERE, "ARM URL configuration Missing");
			return null;
		}
		String url = conf + STATS_URL;
		return url;
	}

	/**
	 * Wraps the Redis stats with the app name and the day's millisecond bounds. It returns null
	 * both when there is no data and on any exception, and the caller treats both the same way, as
	 * nothing to post.
	 */
	private String getParams(String appname) {
		try {
			JSONObject data = getStatsData(appname,dateString);
			if (data == null) {
				LOGGER.log(
						Level.INFO,
						"No Stats Data for the app {0} on the day {1}",
						new Object[] { appname, dateString });
				return null;
			}
			JSONObject job = new JSONObject();
			job.put("appname", appname);
			job.put("from_time", fromTime);
			job.put("to_time", toTime);
			job.put("data", data);
			return job.toString();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Fetching params failed", e);
			LOGGER.log(Level.WARNING, "Could not push Stats data for app : {0}",
					appname);
		}
		return null;

	}

	/**
	 * Recursively turns nested maps into nested JSONObjects; values that are not maps are stored
	 * as they are under key.toString().
	 */
	private static JSONObject getJsonFromMap(Map<String, Object> map) {
		JSONObject jsonData = new JSONObject();
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			if (value instanceof Map<?, ?>) {
				value = getJsonFromMap((Map<String, Object>) value);
			}
			jsonData.put(key.toString(), value);
		}
		return jsonData;

	}

	/**
	 * Redis hash keys have the form "<date>_<app>_SERVICESTATS" and "<date>_<app>_AgentCalls". The
	 * lowercased app name is tried first, then the name as given. Returns null when both hashes
	 * are empty or on any exception.
	 */
	public static JSONObject getStatsData(String appname, String date) {
		RedisNode cli=null;
		try {
			String servicekey = date + "_" + appname.toLowerCase()
					+ "_SERVICESTATS";
			String agentkey = date + "_" + appname.toLowerCase() + "_AgentCalls";
			// The Redis node is picked by the service key, and the agent hash is read from that
			// same node.
			cli = (RedisNode) JedisPoolUtil.getCorrectNode(JedisPoolUtil.Pools.STATS_POOL, servicekey);
			Map<String, Map<String, String>> serCount = new HashMap<String, Map<String, String>>();
			Map<String, Map<String, Map<String, String>>> agentCount = new HashMap<>();
			Map<String, String> serStats = cli.hgetall(servicekey);
			if (serStats==null || serStats.isEmpty()) {
				serStats = cli.hgetall(date + "_" + appname + "_SERVICESTATS");
			}
			Map<String, String> agentStats = cli.hgetall(agentkey);
			if (agentStats==null || agentStats.isEmpty()) {
				agentStats = cli.hgetall(date + "_" + appname + "_AgentCalls");
			}
			// Null only when both hashes are empty; one non-empty hash is enough to build a
			// payload.
			if((serStats==null || serStats.isEmpty()) && (agentStats==null || agentStats.isEmpty())){
				return null;
			}
			// Service fields are "api@method" and are grouped by api; for example, field
			// "users@GET" with value "42" becomes SERVICESTATS.users.GET = "42". Fields without
			// "@" are skipped.
			for (String key : serStats.keySet()) {
				if (!key.contains("@")) {
					continue;
				}
				String[] spl = key.split("@");
				String api = spl[0];
				String method = spl[1];
				String count = serStats.get(key);
				if (!serCount.containsKey(api)) {
					serCount.put(api, new HashMap<String, String>());
				}
				serCount.get(api).put(method, count);
			}
			JSONObject job = new JSONObject();
			// Copied into a raw HashMap so it can be passed where a Map<String, Object> is
			// expected.
			job.put("SERVICESTATS", getJsonFromMap(new HashMap(serCount)));
			// Agent fields are "api@method@type" and nest three levels deep, for example
			// AGENTSTATS.users.GET.<type> = count.
			for (String key : agentStats.keySet()) {
				if (!key.contains("@")) {
					continue;
				}
				String[] spl = key.split("@");
				String api = spl[0];
				String method = spl[1];
				String type = spl[2];
				String count = agentStats.get(key);
				if (!agentCount.containsKey(api)) {
					agentCount.put(api, new HashMap<String, Map<String, String>>());
				}
				if (!agentCount.get(api).containsKey(method)) {
					agentCount.get(api).put(method, new HashMap<String, String>());
				}
				agentCount.get(api).get(method).put(type, count);
			}
			job.put("AGENTSTATS", getJsonFromMap(new HashMap(agentCount)));
			return job;
		} catch (Exception e) {
			String msg = "Could not get Redis Stats data for the " + appname;
			LOGGER.log(Level.WARNING, msg, e);
		}
		return null;
	}

	/**
	 * Formats the local start of the given day with the pattern yyyy-MM-dd; this string is the
	 * date prefix of the Redis keys.
	 */
	private String getDateString(LocalDateTime time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(atStartOfDay(time));
	}

	/**
	 * Sends "stats=<json>" as a form POST with a SystemAuth signature header, a 5 s connect
	 * timeout and a 10 s read timeout. Returns true only when the trimmed response body is exactly
	 * "SUCCESS". Every exception is logged at FINE and gives false.
	 */
	private boolean postData(String url, String data) {
		OutputStream os = null;
		InputStream is = null;
		BufferedReader br = null;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.setRequestProperty("Authorization", "SystemAuth "
					+ HTTPTransfererImpl.getISCSignature());
			os = urlConnection.getOutputStream();
			data = "stats=" + data;
			os.write(data.getBytes());
			os.flush();
			os.close();
			urlConnection.connect();
			// On a non-200 status the error stream is read instead, so the failure body can still
			// be logged.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = urlConnection.getInputStream();
			} else {
				is = urlConnection.getErrorStream();
			}
			StringBuilder sb = new StringBuilder();
			String eachLine = null;
			br = new BufferedReader(new InputStreamReader(is));
			eachLine = br.readLine();
			while (eachLine != null) {
				sb.append(eachLine);
				eachLine = br.readLine();
			}
			br.close();
			is.close();
			String resp = sb.toString().trim();
			if (resp.equals("SUCCESS"))
				return true;
			LOGGER.log(Level.WARNING, "Failed with response : {0}", resp);
		} catch (SocketTimeoutException se) {
			LOGGER.log(Level.FINE, url, se);
		} catch (Exception ioException) {
			LOGGER.log(Level.FINE, url, ioException);
		} finally {
			{
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ioe) {
					LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException ioe) {
					LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
				}
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException ioe) {
					LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
				}
			}
		}
		return false;
	}

	/**
	 * LocalTime.MIN gives 00:00:00.000 in the system default zone.
	 */
	public static Date atStartOfDay(LocalDateTime date) {
		LocalDateTime startOfDay = date.with(LocalTime.MIN);
		return Date.from(startOfDay.atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * LocalTime.MAX is 23:59:59.999999999; Date keeps milliseconds, so the result is 23:59:59.999.
	 */
	public static Date atEndOfDay(LocalDateTime date) {
		LocalDateTime endOfDay = date.with(LocalTime.MAX);
		return Date.from(endOfDay.atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * End of the local day that is days away from now, in epoch milliseconds; days=0 gives the end
	 * of today and days=1 the end of tomorrow.
	 */
	public static long atEndOfNthDay(long days) {
		LocalDateTime timeValue = LocalDateTime.now().plusDays(days);
		LocalDateTime endOfDay = LocalDateTime.of(timeValue.toLocalDate(),
				LocalTime.MAX);
		return endOfDay.atZone(ZoneId.systemDefault()).toInstant()
				.toEpochMilli();
	}

	public static long atEndOfNthDay(long fromTimeInMillis, long days) {
		LocalDateTime timeValue = LocalDateTime.ofInstant(new Date(
				fromTimeInMillis).toInstant(), ZoneId.systemDefault());
		LocalDateTime endOfDay = LocalDateTime.of(timeValue.toLocalDate(),
				LocalTime.MAX);
		return endOfDay.atZone(ZoneId.systemDefault()).toInstant()
				.toEpochMilli();
	}

	/**
	 * Appends the failed app names as an HTML ordered list after the fixed MESSAGE text.
	 */
	private static String constructMessage(List<String> failedServices) {
		String ser = "<ol>";
		for (String app : failedServices) {
			ser += "<li>" + app + "</li>";
		}
		ser += "</ol>";
		return MESSAGE+ser;
	}

	@Override
	public void execute(long jobid) throws Exception {
		LOGGER.log(Level.INFO, "Job ID :: {0}", jobid);
		AppResourceProto.App[] apps;
		this.armurl = getARMUrl();
		if (armurl == null) {
			LOGGER.log(Level.SEVERE, "Stats Push Failed. No ARM Url Configured");
			return;
		}
		// Yesterday's window whatever the time of the run: fromTime is yesterday 00:00:00.000 and
		// toTime is yesterday 23:59:59.999 local time, and dateString selects yesterday's Redis
		// keys.
		LocalDateTime time = LocalDateTime.now().minusDays(1);
		this.fromTime = atStartOfDay(time).getTime();
		this.toTime = atEndOfDay(time).getTime();
		this.dateString = getDateString(time);
		List<String> failedServices = new ArrayList<String>();
		apps = AppResource.getAppURI().GETS();
		for (AppResourceProto.App app : apps) {
			String params = getParams(app.getAppName());
			// A null payload is skipped and is not counted as a failed service.
			if (params != null) {
				if (!postData(armurl, params)) {
					LOGGER.log(Level.WARNING, "Failed for service : {0}",
							app.getAppName());
					failedServices.add(app.getAppName());
				}else{
					LOGGER.log(Level.INFO, "Success posted Stats for {0}",
							app.getAppName());
				}
			}
		}
		// Mail is sent only when at least one POST failed.
		if (!failedServices.isEmpty()) {
			String msg = constructMessage(failedServices);
			SendMail.sendMAIL(FROMADDRESS, TOADDRESS, SUBJECT, msg);
		}
	}
}
