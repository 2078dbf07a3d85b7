<%-- The organization consent screen of OAuthOrgAction (/oauth/v2/org/auth): the application and the scopes, and the form that posts the same request to the approve step. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Allow access for your organization</title></head>
<body>
<h1>Allow access for your organization</h1>
<% if (request.getAttribute("clientName") != null) { %><p>Application: <%= h(request.getAttribute("clientName")) %></p><% } %>
<% if (request.getAttribute("scopeDetailsParam") != null) { %><p>It asks to access: <%= h(request.getAttribute("scopeDetailsParam")) %></p><% } %>

<% if (request.getAttribute("redirectUrl") != null) { %><p>It goes back to: <%= h(request.getAttribute("redirectUrl")) %></p><% } %>
<form method="post" action="<%= h(request.getContextPath() + "/actions/oauthorgaction/handelAppove" + (request.getAttribute("queryParams") != null ? "?" + request.getAttribute("queryParams") : "")) %>"><p><button type="submit">Accept</button></p></form>
</body>
</html>
