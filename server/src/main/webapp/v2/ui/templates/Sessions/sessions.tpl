<#-- The sessions screen of the account settings, served as the content of the webclient template handler (TemplateResource, SESSIONS): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sessions</title>
</head>
<body>
<h1>Sessions</h1>
<@v "Active sessions" show_active_history!/>
<@v "Connected apps" show_connected_apps!/>
<@v "App sign-ins" show_app_signins!/>
</body>
</html>
