<#-- The multi-factor authentication screen of the account settings, served as the content of the webclient template handler (TemplateResource, MFA): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Multi-factor authentication</title>
</head>
<body>
<h1>Multi-factor authentication</h1>
<@v "Codes by text message" canSetupSMS!/>
<@v "Authenticator app" canSetupGAuth!/>
<@v "Security key" canSetupyubikey!/>
<@v "Passkey" canSetUpPasskey!/>
<@v "OneAuth app" canSetup_mfa_device!/>
</body>
</html>
