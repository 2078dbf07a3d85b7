<%-- The confirmation screen of the Confirmation servlet (/confirm): the cause of a failure, if any. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Confirm your account</title></head>
<body>
<h1>Confirm your account</h1>
<% if (request.getAttribute("cause") != null) { %><p id="message"><%= h(request.getAttribute("cause")) %></p><% } else { %><p>Your account has been confirmed.</p><% } %>
<p><a href="<%= h(request.getContextPath()) %>/signin">Sign in</a></p>
</body>
</html>
