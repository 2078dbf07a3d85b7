<#-- The invitation sign-up screen of the SignUp action (invitation_signup): the invited address, or the error, and the form that creates the account. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sign up to accept the invitation</title>
</head>
<body>
<h1>Sign up to accept the invitation</h1>
<#if errormsg?? && errormsg?has_content><p class="error"><@i18n key=errormsg/></p></#if>
<@v "Invited address" invitedEmailID!/>
<@v "Service" appName!/>
<@v "Signed in as" currentloggedInuser!/>
<#if (isValidInvitation!false)?string == "true">
<form method="post">
<p><label>First name <input type="text" name="firstname"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><button type="submit">Sign up</button></p>
</form>
</#if>
<#if logouturl?? && logouturl?has_content><p><a href="${logouturl?html}">Sign out</a></p></#if>
</body>
</html>
