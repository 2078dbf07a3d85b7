<#-- The organization merge screen of the AccountInvitation action (accept_account_merge_invitation): the organizations and what moves, and the form that accepts. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Merge your organization</title>
</head>
<body>
<h1>Merge your organization</h1>
<#if !((isvalidrequest!true)?string == "true")><p class="error">This invitation is invalid or has expired.</p></#if>
<@v "Organization" orgname!/>
<@v "Service" app_display_name!/>
<@v "Invited address" emailid!/>
<@v "Your organization" currentorg!/>
<@v "Its administrator" userexistingadminmail!/>
<@v "Signed in as" currentloggedInuser!/>
<@v "Users that move" migratingUserCount!/>
<@v "Groups that move" totalGroupsMigratingCount!/>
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
