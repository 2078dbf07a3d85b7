<#-- The mail of the notify type ORGMERGE_COMPLETION_NOTIFICATION (SendMail.MailType), named by MailUtil.getTemplateName: the values the mail carries in "ztpl", read with optString so that a value the sender left out stays out. Its subject is in templates.yml. -->
<#macro m label key><#if ztpl.optString(key)?has_content><p>${label}: ${ztpl.optString(key)}</p></#if></#macro>
<#macro a label key><#if ztpl.optString(key)?has_content><p><a href="${ztpl.optString(key)}">${label}</a></p></#if></#macro>
<html>
<body>
<p>Hello<#if ztpl.optString("FIRST_NAME")?has_content> ${ztpl.optString("FIRST_NAME")}</#if>,</p>
<p>The merge of the organizations has completed.</p>
<@m "From" "FROM_ORG_NAME"/>
<@m "Into" "TO_ORG_NAME"/>
<@m "Users moved" "USERS_MIGRATED"/>
<@m "Groups moved" "GROUPS_MIGRATED"/>
<@m "Domains moved" "DOMAINS_MIGRATED"/>
</body>
</html>
