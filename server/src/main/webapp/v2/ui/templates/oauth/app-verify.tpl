<#-- The screen that confirms an installed app of OAuthAppUserVerify (INSTALL_APP_VERIFY): the user, the app and its code, and the form that confirms it. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Verify the app</title>
</head>
<body>
<h1>Verify the app</h1>
<@v "User" user_name!/>
<@v "Email address" user_email!/>
<@v "App" app_name!/>
<@v "Client" client_name!/>
<@v "Code shown on the device" verify_code!/>
<#if submit_url?? && submit_url?has_content>
<form method="post" action="${submit_url?html}">
<p><label>Code <input type="text" name="code"></label></p>
<p><button type="submit">Verify</button></p>
</form>
</#if>
<#if connected_apps_url?? && connected_apps_url?has_content><p><a href="${connected_apps_url?html}">Connected apps</a></p></#if>
<#if logout_url?? && logout_url?has_content><p><a href="${logout_url?html}">Sign out</a></p></#if>
</body>
</html>
