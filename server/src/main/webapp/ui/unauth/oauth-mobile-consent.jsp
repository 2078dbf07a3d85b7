<%-- The consent screen of a mobile app of OAuthMobileAction: the user, the application and the scopes, and the form that posts the same request to the approve step: a grant's consent (the scopes it asks for) to OAuthUserAction's approve (under a client portal, in its path) with the scopes the user approves (approvedScope), the other pages to approveAddExtraScopeInternalClientRequest. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder, com.zoho.accounts.internal.signin.DataHandler" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Allow access</title></head>
<body>
<h1>Allow access</h1>
<% if (request.getAttribute("FULL_NAME") != null) { %><p>Signed in as: <%= h(request.getAttribute("FULL_NAME")) %></p><% } %>
<% if (request.getAttribute("EMAIL") != null) { %><p>Email address: <%= h(request.getAttribute("EMAIL")) %></p><% } %>
<% if (request.getAttribute("clientName") != null) { %><p>Application: <%= h(request.getAttribute("clientName")) %></p><% } %>
<% if (request.getAttribute("scopeDetailsParam") != null) { %><p>It asks to access: <%= h(request.getAttribute("scopeDetailsParam")) %></p><% } %>

<% if (request.getAttribute("redirectUrl") != null) { %><p>It goes back to: <%= h(request.getAttribute("redirectUrl")) %></p><% } %>
<% Object scopes = request.getAttribute("scopeDetailsParam"); %>
<form method="post" action="<%= h(request.getContextPath() + (scopes != null ? DataHandler.getInstance().getRequestUriPrefix() + "/actions/oauthuseraction/handelAppove" : "/actions/oauthmobileaction/approveAddExtraScopeInternalClientRequest") + (request.getAttribute("queryParams") != null ? "?" + request.getAttribute("queryParams") : "")) %>">
<% if (scopes != null) { for (String scope : String.valueOf(scopes).split(",")) { %><p><label><input type="checkbox" name="approvedScope" value="<%= h(scope) %>" checked> <%= h(scope) %></label></p><% } } %>
<p><button type="submit">Accept</button></p></form>
</body>
</html>
