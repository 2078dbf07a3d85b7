/*
 * Stand-in for the resource descriptors of the RARN client library (the change-notification
 * service's client, outside code that no registry serves). Written from its callers: a builder that
 * names the zid to monitor and the tables whose changes are wanted, and constructs the message that
 * RarnAPI.monitorZID sends.
 */
package com.zoho.rarn.rmd;

import com.zoho.protobuf.ListValue;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.Struct;
import com.zoho.protobuf.Value;

public class Accounts {

	private Accounts() {
	}

	public static UnifiedGroupRealmBuilder getUnifiedGroupRealmBuilder() {
		return new UnifiedGroupRealmBuilder();
	}

	/**
	 * A unified group realm to monitor: its zid and the monitored resources (table names).
	 */
	public static class UnifiedGroupRealmBuilder {
		private String zid;
		private String[] monitoredResources = new String[0];

		public UnifiedGroupRealmBuilder setZID(Object zid) {
			this.zid = zid == null ? null : String.valueOf(zid);
			return this;
		}

		public UnifiedGroupRealmBuilder setMonitoredResources(String[] monitoredResources) {
			this.monitoredResources = monitoredResources == null ? new String[0] : monitoredResources.clone();
			return this;
		}

		/**
		 * The message of this realm: its resource type, zid and monitored resources.
		 */
		public Message construct() {
			ListValue.Builder resources = ListValue.newBuilder();
			for (String resource : monitoredResources) {
				resources.addValues(Value.newBuilder().setStringValue(resource));
			}
			Struct.Builder message = Struct.newBuilder()
					.putFields("resource", Value.newBuilder().setStringValue("UnifiedGroupRealm").build()) //No I18N
					.putFields("monitored_resources", Value.newBuilder().setListValue(resources).build()); //No I18N
			if (zid != null) {
				message.putFields("zid", Value.newBuilder().setStringValue(zid).build()); //No I18N
			}
			return message.build();
		}
	}
}
