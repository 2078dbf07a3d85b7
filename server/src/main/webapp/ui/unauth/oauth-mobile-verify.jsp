<%-- The prompt of OAuthUserProfile that asks the user to verify a mobile app: the title and message keys it sets, and the form that answers it. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Verify the app</title></head>
<body>
<h1>Verify the app</h1>
<% if (request.getAttribute("titleInfo") != null) { %><h2><%= h(com.zoho.accounts.internal.util.I18NUtil.getMessage(String.valueOf(request.getAttribute("titleInfo")))) %></h2><% } %>
<% if (request.getAttribute("messageInfo") != null) { %><p><%= h(com.zoho.accounts.internal.util.I18NUtil.getMessage(String.valueOf(request.getAttribute("messageInfo")))) %></p><% } %>
<% if (request.getAttribute("FULL_NAME") != null) { %><p>Signed in as: <%= h(request.getAttribute("FULL_NAME")) %></p><% } %>
<% if (request.getAttribute("clientDescription") != null) { %><p>App: <%= h(request.getAttribute("clientDescription")) %></p><% } %>
<form method="post" action="<%= h(request.getContextPath()) %>/oauth/mobile/verify/prompt/action"><input type="hidden" name="id" value="<%= h(request.getAttribute("digest")) %>"><p><button type="submit">Verify</button></p></form>
</body>
</html>
