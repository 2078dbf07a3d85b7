<#-- The portal sign-up confirmation screen of SignupConfirmation (CLIENT_SIGNUP_CONFIRMATION): whether the request is valid or already confirmed, the address, and the form that confirms it, with a password when one must be set. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Confirm your account</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Confirm your account</h1>
<#if !((isValidRequest!true)?string == "true")><p class="error">This confirmation link is invalid or has expired.</p></#if>
<#if (isAlreadyConfirmed!false)?string == "true"><p>This account has already been confirmed.</p></#if>
<@v "Email address" email!/>
<@v "Administrator" adminEmailId!/>
<#if digest?? && (isValidRequest!true)?string == "true" && !((isAlreadyConfirmed!false)?string == "true")>
<form data-resource="confirmation" data-method="PUT" action="${za.contextpath}${uri_prefix!}/webclient/v1/confirmation/${digest?url('UTF-8')}">
<#if (is_set_password!false)?string == "true"><p><label>Password <input type="password" name="password"></label></p></#if>
<p class="message"></p>
<p><button type="submit">Confirm</button></p>
</form>
</#if>
<#if redirectUrl?? && redirectUrl?has_content><p><a href="${redirectUrl?html}">Continue</a></p></#if>
</body>
</html>
