<%-- The SAML message of SAMLAuthRequestServlet and SamlProviderActionServlet: the form that posts the SAML request or response, with its relay state, to the other party, sent by itself. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Signing in</title></head>
<body>
<h1>Signing in</h1>
<form id="samlpost" method="post" action="<%= h(request.getAttribute("url")) %>">
<% if (request.getAttribute("SAMLRequest") != null) { %><input type="hidden" name="SAMLRequest" value="<%= h(request.getAttribute("SAMLRequest")) %>"><% } %>
<% if (request.getAttribute("SAMLResponse") != null) { %><input type="hidden" name="SAMLResponse" value="<%= h(request.getAttribute("SAMLResponse")) %>"><% } %>
<% if (request.getAttribute("RelayState") != null) { %><input type="hidden" name="RelayState" value="<%= h(request.getAttribute("RelayState")) %>"><% } %>
<p><button type="submit">Continue</button></p>
</form>
<script>document.getElementById("samlpost").submit();</script>
</body>
</html>
