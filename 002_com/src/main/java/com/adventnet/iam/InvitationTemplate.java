/*
 * Holds one mail template as a fixed value, in one of two forms. The whole-file constructor leaves
 * header, body and footer null, and the three-part constructor leaves file null. The byte arrays
 * are kept and returned as passed. The AsString getters decode them as UTF-8 text, so a caller can
 * check which form it holds by testing which getters return null.
 */
package com.adventnet.iam;

import java.nio.charset.StandardCharsets;

/**
 * A custom invitation mail template of an app account or a service org: its id, name, sender and
 * reply-to addresses and subject, with the template file as stored, or its header, body and
 * footer parts where the template is kept in those three parts.
 */
public class InvitationTemplate extends VO {

	private static final long serialVersionUID = 1L;

	private final long templateID;
	private final String templateName;
	private final String senderEmail;
	private final String replyToEmail;
	private final String emailSubject;
	private final byte[] file;
	private final byte[] header;
	private final byte[] body;
	private final byte[] footer;

	/**
	 * Whole-file form: the template arrives as a single byte array, and header, body and footer
	 * stay null.
	 */
	public InvitationTemplate(long templateID, String templateName, String senderEmail, String replyToEmail, String emailSubject, byte[] file) {
		this(templateID, templateName, senderEmail, replyToEmail, emailSubject, file, null, null, null);
	}

	/**
	 * Three-part form: file stays null, so getFile and getFileAsString return null for such a
	 * template.
	 */
	public InvitationTemplate(long templateID, String templateName, String senderEmail, String replyToEmail, String emailSubject, byte[] header, byte[] body, byte[] footer) {
		this(templateID, templateName, senderEmail, replyToEmail, emailSubject, null, header, body, footer);
	}

	/**
	 * Private, so callers can only build the two mixes above, never a template with a file and
	 * parts together.
	 */
	private InvitationTemplate(long templateID, String templateName, String senderEmail, String replyToEmail, String emailSubject, byte[] file, byte[] header, byte[] body, byte[] footer) {
		this.templateID = templateID;
		this.templateName = templateName;
		this.senderEmail = senderEmail;
		this.replyToEmail = replyToEmail;
		this.emailSubject = emailSubject;
		this.file = file;
		this.header = header;
		this.body = body;
		this.footer = footer;
	}

	public long getTemplateID() {
		return templateID;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public String getReplyToEmail() {
		return replyToEmail;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public byte[] getFile() {
		return file;
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] getBody() {
		return body;
	}

	public byte[] getFooter() {
		return footer;
	}

	public String getFileAsString() {
		return toText(file);
	}

	public String getHeaderAsString() {
		return toText(header);
	}

	public String getBodyAsString() {
		return toText(body);
	}

	public String getFooterAsString() {
		return toText(footer);
	}

	/**
	 * A null array yields null, so the getters of the unused form return null instead of failing.
	 * Bytes are decoded as UTF-8; for example, 0x68 0x69 gives "hi". A malformed sequence becomes
	 * the replacement character instead of throwing.
	 */
	private static String toText(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
