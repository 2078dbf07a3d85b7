<#-- The legacy two-factor screen of TFAAction (tfaverify): the "tfa" values, where the code went, and the form that posts the code back. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Verify it is you</title>
</head>
<body>
<h1>Verify it is you</h1>
<#assign t = tfa!{}>
<#if t?is_hash>
<@v "Code sent to" t.displayMobile!/>
<@v "Days this browser is trusted" t.trusteddays!/>
</#if>
<form method="post">
<p><label>Verification code <input type="text" name="vcode"></label></p>
<p><button type="submit">Verify</button></p>
</form>
<#if t?is_hash && t.tfaFaqhelpDoc??><p><a href="${t.tfaFaqhelpDoc?string?html}">Help</a></p></#if>
</body>
</html>
