package com.zoho.zohoone.dashboard;

import org.json.JSONObject;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;

/**
 * A widget that a service gives for the Zoho One dashboard: its data, shown as its type says.
 */
public class Widget {

	/**
	 * How the dashboard shows a widget: a count, a list or a chart.
	 */
	public enum WidgetType {
		COUNT, LIST, CHART;

		/**
		 * The type of the name (any case); INVALID_REQUST_DATA for a name that is none.
		 */
		public static WidgetType getInstanceByName(String name) throws ZohoOneException {
			for (WidgetType type : values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, "Unknown widget type " + name); //No I18N
		}
	}

	private final JSONObject data;

	public Widget(JSONObject data) {
		this.data = data;
	}

	/**
	 * The widget for the request: its data with the type and action that the request asked for.
	 */
	public JSONObject toJSONObject(ZohoOneURI uri) {
		JSONObject json = new JSONObject();
		json.put("data", data); //No I18N
		json.putOpt("widget_type", uri.getWidgetType() == null ? null : uri.getWidgetType().name().toLowerCase()); //No I18N
		json.putOpt("widget_action", uri.getWidgetAction()); //No I18N
		return json;
	}
}
