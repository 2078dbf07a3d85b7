<%-- The screen that UserAction sends a user to once the account is confirmed. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Account confirmed</title></head>
<body>
<h1>Account confirmed</h1>
<p>Your account has been confirmed.</p>
<% if (request.getParameter("serviceurl") != null) { %><p><a href="<%= h(request.getParameter("serviceurl")) %>">Continue</a></p><% } else { %><p><a href="<%= h(request.getContextPath()) %>/signin">Sign in</a></p><% } %>
</body>
</html>
