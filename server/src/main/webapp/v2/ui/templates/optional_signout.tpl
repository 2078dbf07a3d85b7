<#-- The screen of a sign-out that may also sign out of the identity provider (SignOutUtil, ENABLE_OPTIONAL_SIGNOUT): the user and the identity provider, and the links that sign out of it or go on. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Signed out</title>
</head>
<body>
<h1>Signed out</h1>
<@v "User" username!/>
<@v "Identity provider" idp!/>
<#if logouturl?? && logouturl?has_content><p><a href="${logouturl?html}">Sign out of the identity provider too</a></p></#if>
<#if serviceurl?? && serviceurl?has_content><p><a href="${serviceurl?html}">Continue</a></p></#if>
</body>
</html>
