<#-- The forgot-password screen of the ForgotPassword action (forgot_password): the form that sends the reset mail through /password. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Forgot password</title>
</head>
<body>
<h1>Forgot password</h1>
<form method="post" action="${za.iam_contextpath}/password">
<p><label>Email address <input type="email" name="email"></label></p>
<p><label>Characters in the image <input type="text" name="captcha"></label><input type="hidden" name="cdigest"></p>
<p><button type="submit">Send</button></p>
</form>
<p><a href="${za.iam_contextpath}/signin">Sign in</a></p>
</body>
</html>
