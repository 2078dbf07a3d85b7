<#-- The screen of /register when sign-up is closed (SignupAction): where to sign up instead, if anywhere. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sign-up is not available</title>
</head>
<body>
<h1>Sign-up is not available</h1>
<p>New accounts cannot be created here.</p>
<#if validSignupURL?? && validSignupURL?has_content><p><a href="${validSignupURL?html}">Sign up</a></p></#if>
<p><a href="${za.iam_contextpath}/signin">Sign in</a></p>
</body>
</html>
