<#-- The announcement BLOCK_UNCONFIRMED of AnnouncementServlet: the user, the values of its announcement class, the form that sends a code to the address or number and the form that confirms it with the code, and the links that go on, ask later or skip. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Confirm your email address</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Confirm your email address</h1>
<@v "User" user_name!/>
<@v "Email address" email!/>
<@v "Mobile number" mobile!/>
<form data-resource="blockunconfirmeduser" data-method="POST" action="${za.contextpath}/webclient/v1/announcement/blockunconfirmeduser" data-next="codeform">
<#if mobile?? && mobile?has_content><p><label>Mobile number <input type="text" name="mobile" value="${mobile?html}"></label><input type="hidden" name="countrycode" value="${(country_code!'')?html}"></p><#else><p><label>Email address <input type="email" name="email_id" value="${(email!'')?html}"></label></p></#if>
<p class="message"></p>
<p><button type="submit">Send code</button></p>
</form>
<form id="codeform" hidden data-resource="blockunconfirmeduser" data-method="PUT" action="${za.contextpath}/webclient/v1/announcement/blockunconfirmeduser" data-path-field="encrypted_data">
<input type="hidden" name="encrypted_data">
<p><label>Code <input type="text" name="code"></label></p>
<p class="message"></p>
<p><button type="submit">Confirm</button></p>
</form>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Continue</a></p></#if>
<#if visited_url?? && visited_url?has_content><p><a href="${visited_url?html}">Done</a></p></#if>
<#if remindme_url?? && remindme_url?has_content><p><a href="${remindme_url?html}">Remind me later</a></p></#if>
<#if skip_url?? && skip_url?has_content><p><a href="${skip_url?html}">Skip</a></p></#if>
<#if dont_show_again_url?? && dont_show_again_url?has_content><p><a href="${dont_show_again_url?html}">Do not show again</a></p></#if>
<#if nxt_preann_url?? && nxt_preann_url?has_content><p><a href="${nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
