<%-- The error screen of the OAuth actions (the global "error" result): the OAuthException they leave, its code and the English message of its key. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Authorization failed</title></head>
<body>
<h1>Authorization failed</h1>
<% Object e = request.getAttribute("OAuthException"); %>
<% if (e instanceof com.zoho.accounts.internal.OAuthException) { com.zoho.accounts.internal.OAuthException oe = (com.zoho.accounts.internal.OAuthException) e; %>
<p id="code">Error: <%= h(oe.getErrorCode()) %></p>
<p id="message"><%= h(com.zoho.accounts.internal.util.I18NUtil.getMessage(com.zoho.accounts.internal.oauth2.OAuth2Util.getI18nKeyForOAuthErrorCode(oe.getErrorCode()))) %></p>
<% } else if (e != null) { %><p id="message"><%= h(e) %></p><% } %>
</body>
</html>
