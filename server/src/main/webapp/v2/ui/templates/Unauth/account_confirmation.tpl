<#-- The account confirmation screen of /confirm (webclient Confirmation, ACCOUNT_EMAIL_CONFIRMATION): the address, the error code if the link is not valid, and the form that confirms the account through the confirmation handler. -->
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
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<@v "Email address" emailId!/>
<@v "Service" service_name!/>
<@v "Signed in as" currentUserEmail!/>
<#if !(error_code?? && error_code?has_content) && digest??>
<form data-resource="confirmation" data-method="PUT" action="${za.contextpath}/webclient/v1/confirmation/${digest?url('UTF-8')}">
<#if (isPasswordRequired!false)?string == "true" || !((hasPassword!false)?string == "true")><p><label>Password <input type="password" name="password"></label></p></#if>
<p class="message"></p>
<p><button type="submit">Confirm</button></p>
</form>
</#if>
<#if redirectUrl?? && redirectUrl?has_content><p><a href="${redirectUrl?html}">Continue</a></p></#if>
<#if resetPassUrl?? && resetPassUrl?has_content><p><a href="${resetPassUrl?html}">Reset your password</a></p></#if>
<#if (logoutNeeded!false)?string == "true"><#if LogoutURL?? && LogoutURL?has_content><p><a href="${LogoutURL?html}">Sign out</a></p></#if></#if>
<#if tos_link?? && tos_link?has_content><p><a href="${tos_link}">Terms of service</a></p></#if>
<#if privacy_link?? && privacy_link?has_content><p><a href="${privacy_link}">Privacy policy</a></p></#if>
</body>
</html>
