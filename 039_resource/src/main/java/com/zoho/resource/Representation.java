package com.zoho.resource;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.Descriptors.EnumDescriptor;
import com.zoho.protobuf.Descriptors.EnumValueDescriptor;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.MessageOrBuilder;
import com.zoho.resource.util.RESTUtil;

/**
 * The text forms a resource's messages travel in: a message as a JSON object whose keys are the
 * message's field names (user_email, zuid, ...), and back.
 */
public class Representation {

	/**
	 * The content types a representation is written in.
	 */
	public enum ContentType {
		JSON,
		XML,
		HTML,
		PROTOBUF
	}

	/**
	 * The set fields of message as a JSON object: repeated fields as arrays, messages as objects,
	 * enums by name, bytes in base64.
	 */
	public static JSONObject toJSONObject(MessageOrBuilder message) {
		JSONObject json = new JSONObject();
		for (Map.Entry<FieldDescriptor, Object> entry : message.getAllFields().entrySet()) {
			FieldDescriptor field = entry.getKey();
			if (field.isRepeated()) {
				JSONArray array = new JSONArray();
				for (Object value : (List<?>) entry.getValue()) {
					array.put(toJSONValue(field, value));
				}
				json.put(field.getName(), array);
			} else {
				json.put(field.getName(), toJSONValue(field, entry.getValue()));
			}
		}
		return json;
	}

	public static String toJSONString(MessageOrBuilder message) {
		return toJSONObject(message).toString();
	}

	private static Object toJSONValue(FieldDescriptor field, Object value) {
		switch (field.getJavaType()) {
		case MESSAGE:
			return toJSONObject((MessageOrBuilder) value);
		case ENUM:
			return ((EnumValueDescriptor) value).getName();
		case BYTE_STRING:
			return Base64.getEncoder().encodeToString(((ByteString) value).toByteArray());
		default:
			return value;
		}
	}

	/**
	 * Sets the fields of builder from the JSON object in json (as toJSONString writes it); keys
	 * that name no field are left out. Returns the built message.
	 */
	public static Message loadFromJSON(Message.Builder builder, String json) throws ResourceException {
		try {
			merge(builder, new JSONObject(json));
			return builder.build();
		} catch (RuntimeException e) {
			throw new ResourceException(ResourceException.ResourceErrorCode.INPUT_ERROR_101, e.getMessage());
		}
	}

	private static void merge(Message.Builder builder, JSONObject json) {
		for (String key : json.keySet()) {
			FieldDescriptor field = builder.getDescriptorForType().findFieldByName(key);
			if (field == null || json.isNull(key)) {
				continue;
			}
			if (field.isRepeated()) {
				JSONArray array = json.optJSONArray(key);
				if (array == null) {
					array = new JSONArray().put(json.get(key));
				}
				for (int i = 0; i < array.length(); i++) {
					builder.addRepeatedField(field, fromJSONValue(builder, field, array.get(i)));
				}
			} else {
				builder.setField(field, fromJSONValue(builder, field, json.get(key)));
			}
		}
	}

	private static Object fromJSONValue(Message.Builder builder, FieldDescriptor field, Object value) {
		switch (field.getJavaType()) {
		case MESSAGE:
			Message.Builder child = builder.newBuilderForField(field);
			merge(child, (JSONObject) value);
			return child.build();
		case ENUM:
			EnumDescriptor type = field.getEnumType();
			EnumValueDescriptor constant = value instanceof Number ? type.findValueByNumber(((Number) value).intValue()) : type.findValueByName(value.toString());
			if (constant == null) {
				throw new IllegalArgumentException("Invalid value for " + field.getName() + ": " + value); //No I18N
			}
			return constant;
		case BYTE_STRING:
			return ByteString.copyFrom(Base64.getDecoder().decode(value.toString()));
		default:
			return RESTUtil.convert(field.getJavaType(), value);
		}
	}
}
