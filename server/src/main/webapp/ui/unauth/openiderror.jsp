<%-- The error screen of the Google sign-in response (GOAuthResponse): the identity provider and the error message, and the two addresses of an account conflict. --%>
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
<% if (request.getAttribute("IDP") != null) { %><p>Identity provider: <%= h(request.getAttribute("IDP")) %></p><% } %>
<% if (request.getAttribute("ERROR_MESSAGE") != null) { %><p id="message"><%= h(request.getAttribute("ERROR_MESSAGE")) %></p><% } %>
<% if (request.getAttribute("OLD_EMAIL") != null) { %><p>Account address: <%= h(request.getAttribute("OLD_EMAIL")) %></p><% } %>
<% if (request.getAttribute("NEW_EMAIL") != null) { %><p>Address of the identity provider: <%= h(request.getAttribute("NEW_EMAIL")) %></p><% } %>
<p><a href="<%= h(request.getContextPath()) %>/signin">Back to sign in</a></p>
</body>
</html>
