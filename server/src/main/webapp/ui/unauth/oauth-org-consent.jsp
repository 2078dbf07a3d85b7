<%-- The organization consent screen of OAuthOrgAction (/oauth/v2/org/auth): the application and the scopes, and the form that posts the same request to the approve step with the organization chosen among those of ScopeandOrgInfo (approvedOrgs, "<service>.<org id>"); with none to choose, no form. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder, org.json.JSONArray, org.json.JSONObject" %>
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
<%
	StringBuilder orgs = new StringBuilder();
	Object info = request.getAttribute("ScopeandOrgInfo");
	JSONObject services = info instanceof JSONObject ? (JSONObject) info : new JSONObject();
	for (String service : services.keySet()) {
		JSONObject byEnvironment = services.getJSONObject(service).optJSONObject("OrgInfo");
		for (String environment : byEnvironment == null ? new JSONObject().keySet() : byEnvironment.keySet()) {
			JSONArray list = byEnvironment.optJSONArray(environment);
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject org = list.getJSONObject(i);
				orgs.append("<p><label><input type=\"radio\" name=\"approvedOrgs\" value=\"").append(h(service + "." + org.get("zid"))).append("\"").append(orgs.length() == 0 ? " checked" : "").append("> ").append(h(org.opt("display_name"))).append("</label></p>");
			}
		}
	}
%>
<% if (orgs.length() > 0) { %>
<form method="post" action="<%= h(request.getContextPath() + "/actions/oauthorgaction/handelAppove" + (request.getAttribute("queryParams") != null ? "?" + request.getAttribute("queryParams") : "")) %>">
<%= orgs %>
<p><button type="submit">Accept</button></p></form>
<% } else { %><p>None of your organizations can grant this access.</p><% } %>
</body>
</html>
