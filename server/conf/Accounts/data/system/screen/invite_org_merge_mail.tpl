<#-- The mail of the notify type INVITE_ORG_MERGE (SendMail.MailType), named by MailUtil.getTemplateName: the values the mail carries in "ztpl", read with optString so that a value the sender left out stays out. Its subject is in templates.yml. -->
<#macro m label key><#if ztpl.optString(key)?has_content><p>${label}: ${ztpl.optString(key)}</p></#if></#macro>
<#macro a label key><#if ztpl.optString(key)?has_content><p><a href="${ztpl.optString(key)}">${label}</a></p></#if></#macro>
<html>
<body>
<p>Hello<#if ztpl.optString("FIRST_NAME")?has_content> ${ztpl.optString("FIRST_NAME")}</#if>,</p>
<p>An organization asks to merge with yours. Answer with the link below.</p>
<@m "Organization that asks" "ACCOUNT_NAME"/>
<@m "Your organization" "INVITED_ACCOOUNT_NAME"/>
<@a "Open the link" "URL"/>
<@a "Open the link" "DIGEST_URL"/>
</body>
</html>
