<%-- The page at /authorize-domain, where a sign-in whose return address is not trusted sends the user (Util.getAsAuthorizeDomainUrl: digest and domain, or serviceurl; servicename): it names the domain and, once the signed-in user allows it, posts the same parameters to the user's trusted-domain handler (atd: trust the domain from now on), whose redirect_uri form.js opens. For a digest (an org's OIDC sign-in started from an untrusted page, SigninUtil.handleUntrustedRedirectConsentPage), signed in or not, it offers the address sealed in it once Util.validateAuthorizeRequest finds the digest this server's and its domain unchanged; else nothing. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.IAMUtil, com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<% String domain = request.getParameter("domain") != null ? request.getParameter("domain") : IAMUtil.getDomain(request.getParameter("serviceurl")); %>
<% boolean signedIn = IAMUtil.getCurrentUser() != null; String next = null; %>
<% if (request.getParameter("digest") != null) {
	try {
		next = com.zoho.accounts.internal.util.Util.validateAuthorizeRequest(request.getParameter("digest"), request.getParameter("domain"), null).getString("serviceurl"); //No I18N
	} catch (Exception e) {
		// not a digest of this server, or another domain than the one sealed in it: nothing to follow
	}
} %>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Authorize domain</title><script src="<%= h(request.getContextPath()) %>/v2/components/js/form.js"></script></head>
<body>
<h1>Authorize domain</h1>
<% if (signedIn && request.getParameter("digest") == null) { %>
<p>The sign-in goes on to: <%= h(domain) %></p>
<form data-resource="trusteddomain" data-query="digest domain serviceurl servicename" action="<%= h(request.getContextPath()) %>/webclient/v1/account/self/user/self/trusteddomain">
<p><label><input type="checkbox" name="atd"> Trust this domain from now on</label></p>
<p class="message"></p>
<p><button type="submit">Allow</button></p>
</form>
<% } else if (next != null) { %>
<p>The sign-in goes on to: <%= h(domain) %></p>
<p><a href="<%= h(next) %>">Continue</a></p>
<% } else { %>
<p>The authorization request is invalid or has expired.</p>
<% } %>
</body>
</html>
