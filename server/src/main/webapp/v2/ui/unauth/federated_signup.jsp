<%-- The sign-up screen of an identity provider account that has no account here (FederatedSigninConsumer, ZohoOIDCHandler, AssociateFederatedAccount): the provider and the address it gave, and the forms that create the account or link it to an existing one through the federated sign-up handlers. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Continue with your identity provider</title><script src="<%= h(request.getContextPath()) %>/v2/components/js/form.js"></script></head>
<body>
<h1>Continue with your identity provider</h1>
<% if (request.getAttribute("provider") != null) { %><p>Identity provider: <%= h(request.getAttribute("provider")) %></p><% } %>
<% if (request.getAttribute("idp") != null) { %><p>Identity provider: <%= h(request.getAttribute("idp")) %></p><% } %>
<% if (request.getAttribute("userEmailID") != null) { %><p>Email address: <%= h(request.getAttribute("userEmailID")) %></p><% } %>
<% if (request.getAttribute("ERROR_CODE") != null) { %><p>Error code: <%= h(request.getAttribute("ERROR_CODE")) %></p><% } %>
<form data-resource="signup" action="<%= h(request.getContextPath()) %>/webclient/v1/fsregister/signup" data-query="servicename serviceurl">
<p><label><input type="checkbox" name="tos"> I agree to the terms of service and the privacy policy</label></p>
<p class="message"></p>
<p><button type="submit">Create an account</button></p>
</form>
<form data-resource="associate" action="<%= h(request.getContextPath()) %>/webclient/v1/fsregister/associate" data-query="servicename serviceurl">
<p><label>Password of your existing account <input type="password" name="password"></label></p>
<p class="message"></p>
<p><button type="submit">Link to my account</button></p>
</form>
</body>
</html>
