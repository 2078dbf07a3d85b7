<#-- The QR sign-in screen of Signin with QRLogin (SMART_SIGNIN): the "signin" hash of DataHandler.loadSigninParams; a sign-in by QR code starts at the QR code handler, the password sign-in at the sign-in page. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sign in with a QR code</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Sign in with a QR code</h1>
<#if signin?? && signin?is_hash><#if signin.redirectURL??><p><a href="${signin.redirectURL?html}">Continue</a></p></#if><@v "Service" signin.app_display_name!/></#if>
<form data-resource="qrcodeauth" action="${za.contextpath}/signin/v2/qrcodeauth" data-query="servicename serviceurl">
<p class="message"></p>
<p><button type="submit">Show the QR code</button></p>
</form>
<p><a href="${za.contextpath}/signin">Sign in with a password</a></p>
</body>
</html>
