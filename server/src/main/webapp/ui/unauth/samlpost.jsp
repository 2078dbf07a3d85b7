<%-- The SAML logout message of the SAML logout servlets and ClientSAMLHandler: the form that posts the logout request or response to the other party, sent by itself. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Signing out</title></head>
<body>
<h1>Signing out</h1>
<form id="samlpost" method="post" action="<%= h(request.getAttribute("LOGOUT_URL")) %>">
<% if (request.getAttribute("LOGOUT_REQUEST") != null) { %><input type="hidden" name="SAMLRequest" value="<%= h(request.getAttribute("LOGOUT_REQUEST")) %>"><% } %>
<% if (request.getAttribute("LOGOUT_RESPONSE") != null) { %><input type="hidden" name="SAMLResponse" value="<%= h(request.getAttribute("LOGOUT_RESPONSE")) %>"><% } %>
<% if (request.getAttribute("RELAY_STATE_URL") != null) { %><input type="hidden" name="RelayState" value="<%= h(request.getAttribute("RELAY_STATE_URL")) %>"><% } %>
<p><button type="submit">Continue</button></p>
</form>
<script>document.getElementById("samlpost").submit();</script>
</body>
</html>
