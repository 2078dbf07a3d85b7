<#-- The web sign-in screen of WebLogin (WEB_SIGNIN): the service and the sign-in link. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sign in</title>
</head>
<body>
<h1>Sign in</h1>
<@v "Service" servicename!/>
<#if signinURL?? && signinURL?has_content><p><a href="${signinURL?html}">Sign in</a></p></#if>
</body>
</html>
