package com.zoho.resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zoho.protobuf.Message;
import com.zoho.resource.util.RESTUtil;

/**
 * The answer to a request of a URI: its status (the PBRepresentation, with the HTTP response code,
 * the error code, cause and columns of a failed request and the headers to answer with) and the
 * messages of the rows that the request read or wrote.
 */
public class RESTRepresentation {

	private final RepresentationProto.PBRepresentation.Builder pbrBuilder;
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Message> oldMessages = new ArrayList<Message>();
	private long count;

	public RESTRepresentation(RepresentationProto.PBRepresentation.Builder pbrBuilder) {
		this.pbrBuilder = pbrBuilder;
	}

	public RepresentationProto.PBRepresentation.Builder getPbrBuilder() {
		return pbrBuilder;
	}

	public RepresentationProto.PBRepresentationOrBuilder getPBROrBuilder() {
		return pbrBuilder;
	}

	/**
	 * Whether the request succeeded (a 2xx response code, or none set).
	 */
	public boolean isSuccess() {
		return !pbrBuilder.hasHttpResponseCode() || pbrBuilder.getHttpResponseCode() / 100 == 2;
	}

	public RESTRepresentation addMessage(Message message) {
		messages.add(message);
		return this;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * For PUT, the rows as they were before it.
	 */
	public List<Message> getOldMessages() {
		return oldMessages;
	}

	/**
	 * The number of rows a HEAD request counted.
	 */
	public long getCount() {
		return count;
	}

	public RESTRepresentation setCount(long count) {
		this.count = count;
		return this;
	}

	/**
	 * The representation as JSON: the status fields, with the messages as an array under the
	 * resource's field name (user_email for UserEmail).
	 */
	public JSONObject build() {
		JSONObject json = Representation.toJSONObject(pbrBuilder);
		if (!messages.isEmpty()) {
			JSONArray array = new JSONArray();
			for (Message message : messages) {
				array.put(Representation.toJSONObject(message));
			}
			String type = pbrBuilder.hasResourceType() ? pbrBuilder.getResourceType() : messages.get(0).getDescriptorForType().getName();
			json.put(RESTUtil.toVariableName(type), array);
		}
		return json;
	}

	@Override
	public String toString() {
		return build().toString();
	}
}
