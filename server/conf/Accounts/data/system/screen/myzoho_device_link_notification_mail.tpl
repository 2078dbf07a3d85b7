<#-- The mail of the notify type MYZOHO_DEVICE_LINK_NOTIFICATION (SendMail.MailType), named by MailUtil.getTemplateName: the values the mail carries in "ztpl", read with optString so that a value the sender left out stays out. Its subject is in templates.yml. -->
<#macro m label key><#if ztpl.optString(key)?has_content><p>${label}: ${ztpl.optString(key)}</p></#if></#macro>
<#macro a label key><#if ztpl.optString(key)?has_content><p><a href="${ztpl.optString(key)}">${label}</a></p></#if></#macro>
<html>
<body>
<p>Hello<#if ztpl.optString("FIRST_NAME")?has_content> ${ztpl.optString("FIRST_NAME")}</#if>,</p>
<p>A device has been linked to your account.</p>
<@m "Device" "DEVICE_NAME"/>
<@m "Time" "TIME"/>
<@m "IP address" "IP_ADDRESS"/>
<@m "Location" "LOCATION"/>
<@m "Device" "DEVICE"/>
<@m "Browser" "BROWSER_NAME"/>
<@m "Support" "SUPPORT_EMAIL_ID"/>
</body>
</html>
