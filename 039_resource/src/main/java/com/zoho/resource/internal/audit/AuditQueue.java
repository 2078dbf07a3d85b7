package com.zoho.resource.internal.audit;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

import com.zoho.protobuf.InvalidProtocolBufferException;
import com.zoho.protobuf.JsonFormat;
import com.zoho.protobuf.Message;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceAuditTransferInterface;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

/**
 * The changes that the requests of the resources made, waiting to be audited: each with the
 * details of its request, taken on the request's thread. ProcessAuditQueue hands them to the
 * audit transferer. While disabled, no change is queued.
 */
public class AuditQueue {

	private static final Logger LOGGER = Logger.getLogger(AuditQueue.class.getName());

	private static final LinkedBlockingQueue<Entry> QUEUE = new LinkedBlockingQueue<Entry>();

	private static final AtomicLong AUTO_ID = new AtomicLong();

	private static volatile boolean enabled = true;

	/**
	 * A change to audit: the arguments of ResourceAuditTransferInterface.audit.
	 */
	static final class Entry {
		final ResourceAuditTransferInterface.Args args;
		final String zaid;
		final String resourceType;
		final Transferer.Method method;
		final String appName;
		final String restURL;
		final String oldData;
		final String newData;
		final String zaaid;
		final String zsoid;
		final String rootResourceType;

		Entry(ResourceAuditTransferInterface.Args args, URI uri, String resourceType, Transferer.Method method, String zaid, String oldData, String newData) {
			this.args = args;
			this.zaid = zaid;
			this.resourceType = resourceType;
			this.method = method;
			this.appName = uri.getAppName();
			this.restURL = uri.toString();
			this.oldData = oldData;
			this.newData = newData;
			this.zaaid = uri.getIdentifier("AppAccount"); //No I18N
			this.zsoid = uri.getIdentifier("ServiceOrg"); //No I18N
			this.rootResourceType = uri.getRootResource();
		}
	}

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Queues the changes that method made of uri's rows (oldRows as they were, newRows as they are
	 * now), when the audit transferer audits them (not the writes of the audits themselves).
	 */
	public static void add(URI uri, Transferer.Method method, List<Message> oldRows, List<Message> newRows) {
		ResourceAuditTransferInterface auditor = ProcessAuditQueue.getAuditTransferer();
		String resourceType = uri.getResourceType();
		if (!enabled || auditor == null || method == Transferer.Method.GET || method == Transferer.Method.HEAD || resourceType == null || ProcessAuditQueue.isConsumerThread()) {
			return;
		}
		try {
			queue(auditor, uri, resourceType, method, oldRows, newRows);
		} catch (RuntimeException e) {
			// An audit that can't be queued leaves the change in place.
			LOGGER.log(Level.WARNING, "Change of " + uri + " not queued for audit", e); //No I18N
		}
	}

	private static void queue(ResourceAuditTransferInterface auditor, URI uri, String resourceType, Transferer.Method method, List<Message> oldRows, List<Message> newRows) {
		HttpServletRequest request = URI.getCurrentRequest();
		String[] user = auditor.getCurrentUserZuidAndZaid(request);
		AuthHeader header = uri.getAuthHeader() != null ? uri.getAuthHeader() : AuthHeader.getCurrentAuthHeader();
		String zuid = user != null ? user[0] : header != null ? header.getZuid() : null;
		String zaid = uri.getIdentifier("Account"); //No I18N
		if (zaid == null && user != null) {
			zaid = user[1];
		}
		if (!auditor.isAuditable(zaid, resourceType, method)) {
			return;
		}
		int count = Math.max(oldRows.size(), newRows.size());
		for (int i = 0; i < count; i++) {
			ResourceAuditTransferInterface.Args args = new ResourceAuditTransferInterface.Args(zuid == null ? null : Long.valueOf(zuid), LogsRequestThreadlocal.getRequestID(),
					request == null ? null : request.getRemoteAddr(), request == null ? null : request.getHeader("User-Agent"), uri.isRemoteRequest() || request == null ? uri.getRemoteIp() : URI.getRemoteIP(request), //No I18N
					header == null ? null : header.getAuthtoken(), Thread.currentThread().getName(), null, AUTO_ID.incrementAndGet(), System.currentTimeMillis(), -1);
			QUEUE.add(new Entry(args, uri, resourceType, method, zaid, i < oldRows.size() ? toJSON(oldRows.get(i)) : null, i < newRows.size() ? toJSON(newRows.get(i)) : null));
		}
	}

	private static String toJSON(Message row) {
		try {
			return JsonFormat.printer().print(row);
		} catch (InvalidProtocolBufferException e) {
			LOGGER.log(Level.WARNING, "Row not audited as JSON", e); //No I18N
			return row.toString();
		}
	}

	/**
	 * The next change, waiting up to millis for one; null when none came.
	 */
	static Entry poll(long millis) throws InterruptedException {
		return QUEUE.poll(millis, TimeUnit.MILLISECONDS);
	}

	public static long getQueueSize() {
		return QUEUE.size();
	}

	public static JSONObject getQueueInfo() {
		JSONObject info = new JSONObject();
		info.put("queue_size", QUEUE.size()); //No I18N
		info.put("enabled", enabled); //No I18N
		info.put("consuming", ProcessAuditQueue.isConsuming()); //No I18N
		return info;
	}
}
