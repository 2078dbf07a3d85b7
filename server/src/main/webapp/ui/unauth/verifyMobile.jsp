<%-- The mobile verification screen that the Password servlet sends a user to (/password/selectpref): the number, and the form that checks the code sent to it. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Verify your mobile number</title></head>
<body>
<h1>Verify your mobile number</h1>
<% if (request.getParameter("mobile") != null) { %><p>Code sent to: <%= h(request.getParameter("mobile")) %></p><% } %>
<form method="post" action="<%= h(request.getContextPath()) %>/password/verifyotp">
<p><label>Verification code <input type="text" name="otpcode"></label></p>
<input type="hidden" name="serviceurl" value="<%= h(request.getParameter("serviceurl")) %>">
<input type="hidden" name="servicename" value="<%= h(request.getParameter("servicename")) %>">
<p><button type="submit">Verify</button></p>
</form>
<form method="post" action="<%= h(request.getContextPath()) %>/password/resendcode"><p><button type="submit">Send the code again</button></p></form>
</body>
</html>
