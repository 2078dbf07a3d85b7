<%-- The error page of a link that is no longer valid (ShortenUrlAction) and of the container's
     errors: the status and message that the container sets, if any. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<%
	Object status = request.getAttribute("javax.servlet.error.status_code");
	Object message = request.getAttribute("javax.servlet.error.message");
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Error</title></head>
<body>
<h1>This page is not available</h1>
<p id="message"><%= message != null && String.valueOf(message).length() > 0 ? h(message) : "The link is invalid or has expired." %></p>
<% if (status != null) { %><p>Status: <%= h(status) %></p><% } %>
<p><a href="<%= h(request.getContextPath() + "/signin") %>">Go to sign in</a></p>
</body>
</html>
