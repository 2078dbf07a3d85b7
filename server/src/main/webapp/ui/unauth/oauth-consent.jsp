<%-- The consent screen of OAuthUserAction (the "success" result of /oauth/v2/auth): the application, the scopes it asks for, what they allow (per service of ScopeandOrgInfo, its Description items, each already an HTML-encoded <li>) and where it goes back, and the forms that post the same request (under a client portal, in its path) to the approve step (with the scopes the user approves, approvedScope) or the reject step. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder, com.zoho.accounts.internal.signin.DataHandler, org.json.JSONArray, org.json.JSONObject" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<% String path = request.getContextPath() + DataHandler.getInstance().getRequestUriPrefix(); %>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Allow access</title></head>
<body>
<h1>Allow access</h1>
<% if (request.getAttribute("clientName") != null) { %><p>Application: <%= h(request.getAttribute("clientName")) %></p><% } %>
<% if (request.getAttribute("scopeDetailsParam") != null) { %><p>It asks to access: <%= h(request.getAttribute("scopeDetailsParam")) %></p><% } %>
<% Object info = request.getAttribute("ScopeandOrgInfo"); JSONObject services = info instanceof JSONObject ? (JSONObject) info : new JSONObject();
	for (String service : services.keySet()) { JSONArray descriptions = services.getJSONObject(service).optJSONArray("Description"); %><p><%= h(services.getJSONObject(service).opt("DisplayName")) %>:</p><ul><% for (int i = 0; descriptions != null && i < descriptions.length(); i++) { %><%= descriptions.get(i) %><% } %></ul><% } %>
<% if (request.getAttribute("clientPrimaryDC") != null) { %><p>Data center of the application: <%= h(request.getAttribute("clientPrimaryDC")) %></p><% } %>
<% if (request.getAttribute("redirectUrl") != null) { %><p>It goes back to: <%= h(request.getAttribute("redirectUrl")) %></p><% } %>
<form method="post" action="<%= h(path + "/actions/oauthuseraction/handelAppove" + (request.getAttribute("queryParams") != null ? "?" + request.getAttribute("queryParams") : "")) %>">
<% if (request.getAttribute("scopeDetailsParam") != null) { for (String scope : String.valueOf(request.getAttribute("scopeDetailsParam")).split(",")) { %><p><label><input type="checkbox" name="approvedScope" value="<%= h(scope) %>" checked> <%= h(scope) %></label></p><% } } %>
<p><button type="submit">Accept</button></p></form>
<form method="post" action="<%= h(path + "/actions/oauthuseraction/handelReject" + (request.getAttribute("queryParams") != null ? "?" + request.getAttribute("queryParams") : "")) %>"><p><button type="submit">Reject</button></p></form>
</body>
</html>
