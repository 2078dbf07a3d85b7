package com.zoho.resource.internal;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.protobuf.Message;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

/**
 * What a resource's handler is told of the request it handles: the URI and operation, the message
 * sent (and for PUT the message as it was), the row written and the data object it belongs to, and
 * for a handler of one column, that column's value.
 */
public class HandlerInfo {

	private final URI uri;
	private final Transferer.Method operationType;
	private final Message message;
	private final Message oldMessage;
	private final Message.Builder messageBuilder;
	private final DataObject dataObject;
	private Row row;
	private final Object columnValue;
	private URI uriAttribute;

	public HandlerInfo(URI uri, Transferer.Method operationType, Message message, Message oldMessage, Message.Builder messageBuilder, DataObject dataObject, Row row, Object columnValue) {
		this.uri = uri;
		this.operationType = operationType;
		this.message = message;
		this.oldMessage = oldMessage;
		this.messageBuilder = messageBuilder;
		this.dataObject = dataObject;
		this.row = row;
		this.columnValue = columnValue;
	}

	public URI getURI() {
		return uri;
	}

	public Transferer.Method getOperationType() {
		return operationType;
	}

	@SuppressWarnings("unchecked")
	public <T extends Message> T getMessage() {
		return (T) message;
	}

	/**
	 * For PUT, the message as it was before the request.
	 */
	public Message getOldMessage() {
		return oldMessage;
	}

	/**
	 * The builder of the message that the request writes, for handlers that change it.
	 */
	public Message.Builder getMessageBuilder() {
		return messageBuilder;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public Row getRow() {
		return row;
	}

	public void setRow(Row row) {
		this.row = row;
	}

	public Object getColumnValue() {
		return columnValue;
	}

	/**
	 * Whether the row that the request writes holds column, that is, whether the request sets it.
	 */
	public boolean isColumnModifiedInRowObject(String column) {
		return row != null && row.getColumns().contains(column);
	}

	/**
	 * Hands on the URI of the resource that the handler wrote in place of the request's own.
	 */
	public void setURIAttribute(URI uri) {
		this.uriAttribute = uri;
	}

	public URI getURIAttribute() {
		return uriAttribute;
	}

	/**
	 * The status of the request's answer (the URI's representation), for handlers that add to it
	 * such as a header to answer with.
	 */
	public RepresentationProto.PBRepresentation.Builder getPbr() {
		if (uri.getRepresentation() == null) {
			uri.setRepresentation(new RESTRepresentation(RepresentationProto.PBRepresentation.newBuilder()));
		}
		return uri.getRepresentation().getPbrBuilder();
	}
}
