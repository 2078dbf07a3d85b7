<#-- The account access screen of /access/zoho/account (webclient Confirmation, ACCOUNT_PASSWORD): the header key, the address and account, and the form that sets the password through the confirmation handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Access your account</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Access your account</h1>
<#if HEADER?? && HEADER?has_content><h2><@i18n key=HEADER/></h2></#if>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<@v "Email address" emailId!/>
<@v "Account" ACCOUNT_NAME!/>
<@v "Signed in as" current_user_email!/>
<#if !(error_code?? && error_code?has_content) && digest??>
<form data-resource="confirmation" data-method="PUT" action="${za.contextpath}/webclient/v1/confirmation/${digest?url('UTF-8')}">
<#if (isPasswordRequired!"false") == "true" || (hasPassword!"false") != "true"><p><label>Password <input type="password" name="password"></label></p></#if>
<p class="message"></p>
<p><button type="submit">Continue</button></p>
</form>
</#if>
<#if redirectUrl?? && redirectUrl?has_content><p><a href="${redirectUrl?html}">Continue</a></p></#if>
<#if LogoutURL?? && LogoutURL?has_content><p><a href="${LogoutURL?html}">Sign out</a></p></#if>
<#if tos_link?? && tos_link?has_content><p><a href="${tos_link}">Terms of service</a></p></#if>
<#if privacy_link?? && privacy_link?has_content><p><a href="${privacy_link}">Privacy policy</a></p></#if>
</body>
</html>
