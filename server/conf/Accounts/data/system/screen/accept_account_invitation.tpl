<#-- The invitation screen of a new user of the AccountInvitation action (accept_account_invitation): the organization and the invited address, and the form that accepts. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Accept the invitation</title>
</head>
<body>
<h1>Accept the invitation</h1>
<#if !((isvalidrequest!true)?string == "true")><p class="error">This invitation is invalid or has expired.</p></#if>
<@v "Organization" orgname!/>
<@v "Service" app_display_name!/>
<@v "Invited address" emailid!/>
<@v "Your organization" currentorg!/>
<@v "Its administrator" userexistingadminmail!/>
<@v "Signed in as" currentloggedInuser!/>
<#if (isvalidrequest!true)?string == "true">
<form method="post">
<#if !(isUserExist!true)?string?boolean || (acceptinvitation!"")?string == "signup">
<p><label>First name <input type="text" name="firstname"></label></p>
<p><label>Last name <input type="text" name="lastname"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
</#if>
<p><button type="submit">Accept</button></p>
</form>
</#if>
<#if logouturl?? && logouturl?has_content><p><a href="${logouturl?html}">Sign out</a></p></#if>
<#if loginurl?? && loginurl?has_content><p><a href="${loginurl?html}">Sign in</a></p></#if>
</body>
</html>
