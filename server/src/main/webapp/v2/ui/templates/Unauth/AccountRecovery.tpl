<#-- The password recovery screen of AccountRecovery (ACCOUNT_RECOVERY): the values of DataHandler.loadRecoveryParams, and the login id that the recovery lookup handler takes first. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Forgot password</title>
<#list (jsURLs!"")?split(",") as url><#if url?has_content><script src="${url?html}"></script></#if></#list>
</head>
<body>
<h1>Forgot password</h1>
<form data-resource="lookup" action="${za.contextpath}/password/v2/lookup" data-path-field="loginid" data-suffix="?mode=primary" id="lookupform">
<p><label>Email address or mobile number <input type="text" name="loginid"></label></p>
<p class="message"></p>
<p><button type="submit">Next</button></p>
</form>
<@v "Support" support_email_address!/>
<#if user_guide_link?? && user_guide_link?has_content><p><a href="${user_guide_link?html}">Help</a></p></#if>
<#if signup_url?? && signup_url?has_content><p><a href="${signup_url?html}">Sign up</a></p></#if>
</body>
</html>
