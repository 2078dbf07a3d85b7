/*
 * Collects the fixed names the audit agent code works with: configuration keys, response and
 * message codes, internal endpoint paths, request and Kafka header keys, transport choices and
 * query parameters, held as nested enums plus a few string constants. Several enums pair each
 * constant with a separate wire string returned by getName or getUrl, so requests and headers must
 * be built with that accessor and not with name().
 */
package com.zoho.accounts.audit.common;

import java.util.ArrayList;
import java.util.List;

public class ARMAgent
{
	public static enum ARMAgentFeature{
		Produce, Query
	}

	/**
	 * Configuration keys; only constants built with true are flagged for the UI, while the rest
	 * take the no-argument constructor and stay false.
	 */
	public static enum KeyValues
	{
		IS_REGISTERED_SERVICE,
		IS_AUTH_ALLOWED(true), TYPES, IS_VAL_NEEDED(true), DEFAULT_TOPIC, DEFAULT_QUEUE, TRANSPORT_LAYER, SERVICE_URL, ARMURL_FOR_MSAPI,
		QUEUE, TOPIC, DEFAULT_LOGSQUEUE_TOPIC, LOGSQUEUE_TOPIC,LOGSQUEUE_CLIENT_ID(true),LOGSQUEUE_CLIENT_SECRET(true),LOGSQUEUE_REFRESH_TOKEN(true),IAMKAFKA_BROKERS, ALIAS_SERVICES(true),ALLOWED_SERVICES(true),QUERY_API_ARMURL;
		boolean needForUI = false;
		KeyValues(boolean needForUI) {
			this.needForUI = needForUI;
		}
		KeyValues() {}
		/**
		 * Walks values() in declaration order and lowercases each flagged name, so IS_AUTH_ALLOWED
		 * becomes "is_auth_allowed"; passing true to a constant is all it takes to include it
		 * here.
		 */
		public static List<String> getValuesForUI() {
			List<String> uiAttr = new ArrayList<>();
			for(KeyValues key : KeyValues.values())	{
				if(key.needForUI) {
					uiAttr.add(key.name().toLowerCase());
				}
			}
			return uiAttr;
		}
	}

	public static enum Response
	{
		STATUS, REASON, RESPONSE
	}

	public static enum Message
	{
		FAILED, SUCCESS,
		SERVICE_IS_NOT_REGISTERED_IN_ARM, INVALID_QUEUE_TYPE, API_DISABLED, ERROR_IN_INITIALIZE, META_NOT_LOADED, JSON_EXCEPTION, INTERNALCLEARCACHE_EXCEPTION, ERROR_IN_ARM, ERROR, CODE, DESCRIPTION
	}

	public static enum InternalAPI
	{
		CLEARCACHE("/armagent/cache/clear"),
		INTERCLEARCACHE("/armagent/cache/internalclear"),
		@Deprecated META_INFO("/agent/getmetainfo"),
		REGISTERED_SERVICE("/agent/isregisteredservice"),
		API_MESSAGINGSYSTEM("/agent/sendmessage"),
		SET_NEW_LOGSQUEUE_TOPIC("/agent/updatelogsqueuetopic"),
		AGENT_CONFIG_API("/agent/v1/refreshAgentConfig"),
		SEARCH_QUERY_API("/agent/v1/search");
		
		private String url;
		private InternalAPI(String url)
		{
			this.url = url;
		}

		public String getUrl()
		{
			return url;
		}

		/**
		 * Plain concatenation with no separator handling, so a base ending in "/" plus
		 * "/agent/v1/search" yields a double slash.
		 */
		public static String getURL(String url, InternalAPI apiType)
		{
			return url + apiType.getUrl();
		}
	}

	public static enum APIRequestKey
	{
		SERVICE("service"), OPERATION("operation"), AUDIT_TYPE("auditType"), AUDIT_DATA("auditData"), CRITERIA("criteria"), RECEIVED_TIME("receivedTime"), KAFKA_KEY("kafkaKey"), STATS_TIME("statsTime");
		final String keyName;
		private APIRequestKey(String name)
		{
			keyName = name;
		}

		public String getName()
		{
			return keyName;
		}
	}

	/**
	 * The same concept can carry different wire strings across enums: STATS_TIME is "statsTime" in
	 * APIRequestKey but "STATS_TIME" here.
	 */
	public static enum KafkaKeys
	{
		@Deprecated MQ_CRITERIA_SPLITTER("__MQ_CRITERIA_SPLITTER__"), 
		CRITERIA_HEADER("CRITERIA_HEADER"), 
		STATS_TIME("STATS_TIME"), 
		MQ_MESSAGE_SPLITTER("__MQ_MESSAGE_SPLITTER__"), 
		ARM_LOGS_QUEUE_RETRY("__arm_kafka_run_count"),
		ARM_AGENT_VERSION("__arm_version"),
		ARM_AGENT_MODE("__arm_mode"),
		ARM_AGENT_MILESTONE_VERSION("__arm_mversion"),
		DC_NAME("__arm_dcName"),
		HOST("__arm_host"),
		TIME_STAMP("__arm_time"),
		IAM_SERVICE("__arm_IAMService"),
		AGENT_SERVICE("__arm_Service"),
		REQUEST_ID("__arm_RequestId");

		final String keyName;
		private KafkaKeys(String name)
		{
			keyName = name;
		}

		public String getName()
		{
			return keyName;
		}
	}

	public static final String SYSTEM_AUTHORIZATION = "ZS-SystemAuthorization";
	/**
	 * The trailing space is part of the prefix, so a credential can be appended directly.
	 */
	public static final String AUTHHEADER_VALUE_PREFIX = "SystemAuth ";

	public static enum TransportLayers
	{
		Api, Kafka;
		/**
		 * Case-insensitive lookup, so "kafka" and "KAFKA" both give Kafka; null or an unknown name
		 * returns null rather than throwing, so callers must check the result.
		 */
		public static TransportLayers getTransportLayers(String layer)
		{
			for(TransportLayers transport : TransportLayers.values())
			{
				if(transport.toString().equalsIgnoreCase(layer))
				{
					return transport;
				}
			}
			return null;
		}
	}
	
	public static enum AgentQueryApiParams
	{
		AUDIT_SERVICE("armService"), AUDIT_TYPE("auditType"),SPACE_NAME("space"),PARTITION_KEY("partitionKey"),FROM_TIME("from"),TO_TIME("to"),QUERY("query"),TOKEN("token"),ARM_ID("armId"),LAST_RECORD_TIME("lastRecordTime"),CHAIN_ID("chainId"),QUERY_ITERATION("iteration");
		final String paramName;
		private AgentQueryApiParams(String name)
		{
			paramName = name;
		}

		public String getName()
		{
			return paramName;
		}
	}
	
	public static final String AUDITED_TIME="AuditedTime";
}
