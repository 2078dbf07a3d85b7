<#-- The announcement dc-policy of AnnouncementServlet (DCPolicyAnnouncement): the data centres the account moved from and to, the privacy policy links, and the form that accepts it through the DC policy handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<#assign a = announcement!{}>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Your data has moved</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Your data has moved</h1>
<@v "User" a.user_name!/>
<@v "Moved from" a.user_migrated_from_dc!/>
<@v "Now kept in" a.current_dc!/>
<#if a.short_banner_url?? && a.short_banner_url?has_content><p><a href="${a.short_banner_url?html}">Privacy policy</a></p></#if>
<#if a.long_banner_url?? && a.long_banner_url?has_content><p><a href="${a.long_banner_url?html}">Privacy policy in full</a></p></#if>
<form data-resource="dcpolicy" action="${za.iam_contextpath}/webclient/v1/dcpolicy">
<p class="message"></p>
<p><button type="submit">Accept</button></p>
</form>
<#if a.visited_url?? && a.visited_url?has_content><p><a href="${a.visited_url?html}">Done</a></p></#if>
<#if a.remindme_url?? && a.remindme_url?has_content><p><a href="${a.remindme_url?html}">Remind me later</a></p></#if>
<#if a.skip_url?? && a.skip_url?has_content><p><a href="${a.skip_url?html}">Skip</a></p></#if>
<#if a.nxt_preann_url?? && a.nxt_preann_url?has_content><p><a href="${a.nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
