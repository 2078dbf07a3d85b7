<#-- The mail of the notify type CLOSE_USER (SendMail.MailType), named by MailUtil.getTemplateName: the values the mail carries in "ztpl", read with optString so that a value the sender left out stays out. Its subject is in templates.yml. -->
<#macro m label key><#if ztpl.optString(key)?has_content><p>${label}: ${ztpl.optString(key)}</p></#if></#macro>
<#macro a label key><#if ztpl.optString(key)?has_content><p><a href="${ztpl.optString(key)}">${label}</a></p></#if></#macro>
<html>
<body>
<p>Hello<#if ztpl.optString("FIRST_NAME")?has_content> ${ztpl.optString("FIRST_NAME")}</#if>,</p>
<p>Your account in the organization has been closed.</p>
<@m "Email address" "EMAIL_ID"/>
<@m "Organization" "ACCOUNT_NAME"/>
<@m "Service" "APPACCOUNT_NAME"/>
<@m "Support" "SUPPORT_EMAIL_ID"/>
</body>
</html>
