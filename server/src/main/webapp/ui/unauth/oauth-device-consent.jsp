<%-- The device consent screen of OAuthUserAction (/oauth/v3/device): the application and its code, and the forms that approve (with the scopes the user approves, approvedScope) or reject the device with the code (Vcode, as the action reads it), then go on to the answer's redirect_uri. --%>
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
<script>
/* The action answers both forms in JSON (the view is posted as is_ajax): the browser goes on to its redirect_uri, the screen of the step done. */
Array.prototype.forEach.call(document.forms, function (form) {
	form.addEventListener("submit", function (event) {
		event.preventDefault();
		fetch(form.action, {method: "POST", credentials: "same-origin", body: new URLSearchParams(new FormData(form))})
			.then(function (r) { return r.json(); })
			.then(function (json) { if (json.redirect_uri) { window.location.href = json.redirect_uri; } else { document.body.append(json.error || ""); } });
	});
});
</script>
</body>
</html>
