<#-- The announcement pp-newsletter-update of AnnouncementServlet (UserGDPRPPAnnouncement): the privacy policy links and the form that accepts it, with the newsletter if offered, through UserPPAndNewsLetterAnnouncement. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<#assign a = announcement!{}>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Our privacy policy has changed</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Our privacy policy has changed</h1>
<@v "User" a.user_name!/>
<#if a.short_banner_url?? && a.short_banner_url?has_content><p><a href="${a.short_banner_url?html}">Privacy policy</a></p></#if>
<#if a.long_banner_url?? && a.long_banner_url?has_content><p><a href="${a.long_banner_url?html}">Privacy policy in full</a></p></#if>
<form method="post" action="${za.iam_contextpath}/userppandnewsletterannouncement">
<#if (a.newslettercheckbox_needed!false)?string == "true"><p><label><input type="checkbox" name="nl_opted" value="true"> Send me the newsletter</label></p></#if>
<p><button type="submit">Accept</button></p>
</form>
<#if a.visited_url?? && a.visited_url?has_content><p><a href="${a.visited_url?html}">Done</a></p></#if>
<#if a.remindme_url?? && a.remindme_url?has_content><p><a href="${a.remindme_url?html}">Remind me later</a></p></#if>
<#if a.skip_url?? && a.skip_url?has_content><p><a href="${a.skip_url?html}">Skip</a></p></#if>
<#if a.nxt_preann_url?? && a.nxt_preann_url?has_content><p><a href="${a.nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
