<%-- The mobile verification screen that SignUpHandler sends a new user to: the form that checks the code through the sign-up code handler. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Verify your mobile number</title><script src="<%= h(request.getContextPath()) %>/v2/components/js/form.js"></script></head>
<body>
<h1>Verify your mobile number</h1>
<form data-resource="signupotpverify" action="<%= h(request.getContextPath()) %>/webclient/v1/register/otp/signupotpverify">
<p><label>Verification code <input type="text" name="code"></label></p>
<p class="message"></p>
<p><button type="submit">Verify</button></p>
</form>
<% if (request.getParameter("serviceurl") != null) { %><p><a href="<%= h(request.getParameter("serviceurl")) %>">Continue</a></p><% } %>
</body>
</html>
