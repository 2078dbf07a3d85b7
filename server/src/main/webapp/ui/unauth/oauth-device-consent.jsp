<%-- The device consent screen of OAuthUserAction (/oauth/v3/device): the application and its code, and the forms that approve (with the scopes the user approves, approvedScope) or reject the device with the code (Vcode, as the action reads it). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Allow the device</title></head>
<body>
<h1>Allow the device</h1>
<% if (request.getAttribute("clientName") != null) { %><p>Application: <%= h(request.getAttribute("clientName")) %></p><% } %>
<% if (request.getAttribute("Vcode") != null) { %><p>Code on the device: <%= h(request.getAttribute("Vcode")) %></p><% } %>
<form method="post" action="<%= h(request.getContextPath()) %>/actions/oauthuseraction/handelDeviceAppove">
<p><label>Code on the device <input type="text" name="Vcode" value="<%= h(request.getAttribute("Vcode")) %>"></label></p>
<% if (request.getAttribute("scopeDetailsParam") != null) { for (String scope : String.valueOf(request.getAttribute("scopeDetailsParam")).split(",")) { %><p><label><input type="checkbox" name="approvedScope" value="<%= h(scope) %>" checked> <%= h(scope) %></label></p><% } } %>
<p><button type="submit">Accept</button></p>
</form>
<form method="post" action="<%= h(request.getContextPath()) %>/actions/oauthuseraction/handelDeviceReject">
<input type="hidden" name="Vcode" value="<%= h(request.getAttribute("Vcode")) %>">
<p><button type="submit">Reject</button></p>
</form>
</body>
</html>
