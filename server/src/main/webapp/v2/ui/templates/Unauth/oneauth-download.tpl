<#-- The OneAuth download screen of OneAuthDownloadServlet (ONEAUTH_DOWNLOAD): the kind of device the download is for. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Get the OneAuth app</title>
</head>
<body>
<h1>Get the OneAuth app</h1>
<@v "Device type" type!/>
<p>Install the OneAuth app from the app store of your phone, then go back to the page you came from.</p>
</body>
</html>
