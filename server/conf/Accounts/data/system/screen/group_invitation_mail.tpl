<#-- The mail of the notify type GROUP_INVITATION (SendMail.MailType), named by MailUtil.getTemplateName: the values the mail carries in "ztpl", read with optString so that a value the sender left out stays out. Its subject is in templates.yml. -->
<#macro m label key><#if ztpl.optString(key)?has_content><p>${label}: ${ztpl.optString(key)}</p></#if></#macro>
<#macro a label key><#if ztpl.optString(key)?has_content><p><a href="${ztpl.optString(key)}">${label}</a></p></#if></#macro>
<html>
<body>
<p>Hello<#if ztpl.optString("FIRST_NAME")?has_content> ${ztpl.optString("FIRST_NAME")}</#if>,</p>
<p>You are invited to join a group. Accept with the link below.</p>
<@m "Group" "grp_name"/>
<@m "Invited by" "inviter_name"/>
<@a "Open the link" "invitation_url"/>
</body>
</html>
