<#-- The screen of an email address used by an account it does not belong to (EmailDetachAction, EMAIL_DETACH_ACTION): the address, the action asked for, the error if any, and the form that takes the action through the email detach handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Your email address</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Your email address</h1>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<#if errors?? && errors?has_content><p class="error">${errors?string?html}</p></#if>
<@v "Email address" email!/>
<@v "Action" action!/>
<@v "Support" supportEmail!/>
<#if digest?? && !(error_code?? && error_code?has_content)>
<form data-resource="emaildetachaction" action="${za.contextpath}/webclient/v1/emaildetachaction/${digest?url('UTF-8')}">
<p><label><input type="checkbox" name="tos"> I agree to the terms of service and the privacy policy</label></p>
<p class="message"></p>
<p><button type="submit">Continue</button></p>
</form>
</#if>
<#if termsOfServiceUrl?? && termsOfServiceUrl?has_content><p><a href="${termsOfServiceUrl?html}">Terms of service</a></p></#if>
<#if privacyPolicyUrl?? && privacyPolicyUrl?has_content><p><a href="${privacyPolicyUrl?html}">Privacy policy</a></p></#if>
</body>
</html>
