/*
 * Holds the shared constants of the agent: header names and prefixes, configuration keys, response
 * and message labels, internal endpoint paths, and the string keys used in API requests, Kafka
 * message keys and query parameters. Each enum that carries a string pairs the constant with its
 * wire name, and callers read that name through getName or getUrl rather than the constant's own
 * name. KeyValues marks some configuration keys as needed by the UI and can list them, while
 * TransportLayers maps a configured string back to its constant.
 */
package com.zoho.accounts.audit.common;

import java.util.ArrayList;
import java.util.List;

public class ARMAgent {
    public static final String SYSTEM_AUTHORIZATION = "ZS-SystemAuthorization";
    /**
     * The trailing space separates this scheme word from the signature that
     * CommonUtil.getISCSignatureHeader appends to it.
     */
    public static final String AUTHHEADER_VALUE_PREFIX = "SystemAuth ";
    public static final String AUDITED_TIME = "AuditedTime";

    public static final String STORAGE_TYPE = "STORAGE_TYPE";
    public static final String NON_SHARDED = "NonSharded";

    public enum ARMAgentFeature {
        Produce,Query;
    }

    public enum KeyValues{

        IS_REGISTERED_SERVICE,
        IS_AUTH_ALLOWED(true),

        TYPES,


        IS_VAL_NEEDED(true),
        DEFAULT_TOPIC,
        DEFAULT_QUEUE,
        TRANSPORT_LAYER,

        //Service Urls
        SERVICE_URL,

        ARMURL_FOR_MSAPI,


        QUEUE,
        TOPIC,

        // LogsQueue
        DEFAULT_LOGSQUEUE_TOPIC,
        LOGSQUEUE_TOPIC,

        // LogsQueue Token
        LOGSQUEUE_CLIENT_ID(true),
        LOGSQUEUE_CLIENT_SECRET(true),
        LOGSQUEUE_REFRESH_TOKEN(true),
        LOGSQUEUE_DEPLOYMENT(true),
        LOGSQUEUE_ACCESSTOKEN_URL(true),

        IAMKAFKA_BROKERS,

        ALIAS_SERVICES(true),

        ALLOWED_SERVICES(true),

        PARTITION_ALLOWED_AUDITTYPES(true),

        QUERY_API_ARMURL;
        /**
         * Constants declared without an argument go through the no-argument constructor, so they
         * keep this false default and are left out of getValuesForUI.
         */
        boolean needForUI = false;

        KeyValues(boolean needForUI) {
            this.needForUI = needForUI;
        }
        KeyValues() {}

        /**
         * Walks the constants in declaration order and returns a new list of the flagged names in
         * lower case, so IS_AUTH_ALLOWED comes out as "is_auth_allowed" and IS_REGISTERED_SERVICE
         * is skipped.
         */
        public static List<String> getValuesForUI() {
            List<String> uiAttr = new ArrayList<>();
            for (KeyValues key : values()) {
                if (key.needForUI) {
                    uiAttr.add(key.name().toLowerCase());
                }
            }
            return uiAttr;
        }
    }

    public enum Response {
        STATUS, REASON, RESPONSE
    }

    public enum Message {
        FAILED, SUCCESS, SERVICE_IS_NOT_REGISTERED_IN_ARM, INVALID_QUEUE_TYPE, API_DISABLED,
        ERROR_IN_INITIALIZE, META_NOT_LOADED, JSON_EXCEPTION, INTERNALCLEARCACHE_EXCEPTION, ERROR_IN_ARM,
        ERROR, CODE, DESCRIPTION;
    }

    public enum InternalAPI{
        CLEARCACHE("/armagent/cache/clear"),
        INTERCLEARCACHE("/armagent/cache/internalclear"),
        @Deprecated META_INFO("/agent/getmetainfo"),
        REGISTERED_SERVICE("/agent/isregisteredservice"),
        API_MESSAGINGSYSTEM("/agent/sendmessage"),
        SET_NEW_LOGSQUEUE_TOPIC("/agent/updatelogsqueuetopic"),
        AGENT_CONFIG_API("/agent/v1/refreshAgentConfig"),
        SEARCH_QUERY_API("/agent/v1/search");

        private String url;

        InternalAPI(String url) {
            this.url = url;
        }
        public String getUrl() {
            return url;
        }

        /**
         * Plain concatenation with no separator handling: every path here starts with "/", so a
         * base of "h" gives "h/armagent/cache/clear", and a base ending in "/" would produce a
         * double slash.
         */
        public static String getURL(String url,InternalAPI apiType){
            return url + apiType.getUrl();
        }
    }

    public enum APIRequestKey{
    	SERVICE("service"),
    	OPERATION("operation"),
    	AUDIT_TYPE("auditType"),
    	AUDIT_DATA("auditData"),
    	CRITERIA("criteria"),
    	RECEIVED_TIME("receivedTime"),
		KAFKA_KEY("kafkaKey"),
		STATS_TIME("statsTime"),
		CUSTOM_PARTITION_KEY("customPartitionKey");
    	
    	final String keyName;
    	
    	APIRequestKey(String name) {
			keyName = name;
		}

    	public String getName() {
			return keyName;
		}
    }

    public enum KafkaKeys{
		@Deprecated MQ_CRITERIA_SPLITTER("__MQ_CRITERIA_SPLITTER__"),
		CRITERIA_HEADER("CRITERIA_HEADER"),
		STATS_TIME("STATS_TIME"),
		MQ_MESSAGE_SPLITTER("__MQ_MESSAGE_SPLITTER__"),
		ARM_LOGS_QUEUE_RETRY("__arm_kafka_run_count"),
		ARM_AGENT_VERSION("__arm_version"),
		ARM_AGENT_MODE("__arm_mode"),
		ARM_AGENT_MILESTONE_TAG("__arm_mvtag"),
		ARM_AGENT_MILESTONE_VERSION("__arm_mversion"),
		DC_NAME("__arm_dcName"),
		HOST("__arm_host"),
		TIME_STAMP("__arm_time"),
		IAM_SERVICE("__arm_IAMService"),
		AGENT_SERVICE("__arm_Service"),
		REQUEST_ID("__arm_RequestId");

		final String keyName;

		KafkaKeys(String name) {
			keyName = name;
		}

		public String getName() {
			return keyName;
		}
	}
    public enum TransportLayers{
    	Api,Kafka;
    	/**
    	 * Matches ignoring case, so "kafka" or "KAFKA" yields Kafka; an unknown or null layer
    	 * matches nothing and returns null, which callers must handle.
    	 */
    	public static TransportLayers getTransportLayers(String layer){
    		for(TransportLayers transport:TransportLayers.values()){
    			if(transport.toString().equalsIgnoreCase(layer)){
    				return transport;
    			}
    		}
    		return null;
    	}
    }

	public enum AgentQueryApiParams{
		AUDIT_SERVICE("armService"),
		AUDIT_TYPE("auditType"),
		SPACE_NAME("space"),
		PARTITION_KEY("partitionKey"),
		FROM_TIME("from"),
		TO_TIME("to"),
		QUERY("query"),
		TOKEN("token"),
		ARM_ID("armId"),
		LAST_RECORD_TIME("lastRecordTime"),
		CHAIN_ID("chainId"),
		QUERY_ITERATION("iteration");

		final String paramName;

		AgentQueryApiParams(String name) {
			paramName = name;
		}

		public String getName() {
			return paramName;
		}
	}
}
