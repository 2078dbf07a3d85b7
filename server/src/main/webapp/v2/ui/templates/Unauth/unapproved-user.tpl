<#-- The screen of a user who waits for approval (UNAPPROVED_USER): the values of SignupUtil.getUserInfoForTPL. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Waiting for approval</title>
</head>
<body>
<h1>Waiting for approval</h1>
<p>Your account is waiting for the approval of an administrator.</p>
<@v "User" user_name!/>
<@v "Email address or mobile number" user_emailormobile!/>
<@v "Organization" org_name!/>
<@v "Administrator" owner_email!/>
<#if redirecturl?? && redirecturl?has_content><p><a href="${redirecturl?html}">Continue</a></p></#if>
</body>
</html>
