<#-- The sign-out screen of SignOutUtil and the SAML logout servlets (LOGOUT): the user, and the sign-out pages of the other services and of the identity provider that the browser opens before it goes on. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Signing out</title>
</head>
<body>
<h1>Signing out</h1>
<@v "User" username!/>
<@v "Identity provider" idp!/>
<#if remotelogouturls?? && remotelogouturls?is_enumerable><#list remotelogouturls as url><iframe src="${url?string?html}" hidden></iframe></#list></#if>
<#if logouturl?? && logouturl?has_content><p><a href="${logouturl?html}">Sign out of the identity provider</a></p></#if>
<#if idpurl?? && idpurl?has_content><p><a href="${idpurl?html}">Identity provider</a></p></#if>
<#if serviceurl?? && serviceurl?has_content><p><a href="${serviceurl?html}">Continue</a></p></#if>
</body>
</html>
