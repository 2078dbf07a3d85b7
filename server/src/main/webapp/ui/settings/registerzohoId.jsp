<%-- The screen of AddZohoID that lets a user who signed in through another provider add a login name here: the sign-up form. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Create your account</title><script src="<%= h(request.getContextPath()) %>/v2/components/js/form.js"></script></head>
<body>
<h1>Create your account</h1>
<form data-resource="signup" action="<%= h(request.getContextPath()) %>/webclient/v1/register/signup" data-query="servicename serviceurl">
<p><label>Email address <input type="email" name="email"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><label><input type="checkbox" name="tos"> I agree to the terms of service and the privacy policy</label></p>
<p class="message"></p>
<p><button type="submit">Create</button></p>
</form>
</body>
</html>
