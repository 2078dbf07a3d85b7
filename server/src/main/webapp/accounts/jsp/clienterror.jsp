<%-- The error screen of a portal identity provider sign-in (ClientOpenIDHandler): the status code and the administrator. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Sign-in failed</title></head>
<body>
<h1>Sign-in failed</h1>
<% Object status = request.getAttribute("statuscode"); %>
<% if (status instanceof com.adventnet.iam.IAMStatusCode.StatusCode) { %><p id="code">Error code: <%= h(((com.adventnet.iam.IAMStatusCode.StatusCode) status).getCode()) %></p><p><%= h(((com.adventnet.iam.IAMStatusCode.StatusCode) status).getMessage()) %></p><% } %>
<% if (request.getAttribute("admin_email") != null) { %><p>Administrator: <%= h(request.getAttribute("admin_email")) %></p><% } %>
</body>
</html>
