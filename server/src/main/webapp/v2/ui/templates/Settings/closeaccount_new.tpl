<#-- The screen that closes an account from a mobile app (SSOKitCloseAccount, CLOSE_ACCOUNT): the account and the step of the closure, and the form that closes it through the close-account handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Close your account</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Close your account</h1>
<@v "Account" userZohoID!/>
<@v "Organization" org_name!/>
<@v "Organization owner" owner_email!/>
<@v "Support" support_email!/>
<@v "Step" step!/>
<#if zuid??>
<form data-resource="closeaccount" action="${za.contextpath}/webclient/v1/account/self/user/self/closeaccount">
<p><label>Password <input type="password" name="password"></label></p>
<p class="message"></p>
<p><button type="submit">Close my account</button></p>
</form>
</#if>
<#if closeaccount_help_doc?? && closeaccount_help_doc?has_content><p><a href="${closeaccount_help_doc?html}">Help</a></p></#if>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Cancel</a></p></#if>
</body>
</html>
