<#-- The organization merge screen of /invitation/org/merge (webclient Confirmation, ORG_MERGE_REQUEST): the two organizations, or the error, and the forms that accept or reject the merge through the organization merge handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Organization merge request</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Organization merge request</h1>
<#if Error_message?? && Error_message?has_content><p class="error">${Error_message?string?html}</p></#if>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<@v "Organization that asks" initatior_org_name!/>
<@v "Its administrator" initatior_contacat_email!/>
<@v "Your organization" invited_org_name!/>
<#if digest?? && !(error_code?? && error_code?has_content)>
<form data-resource="orgmerge" data-method="PUT" action="${za.contextpath}/webclient/v1/orgmerge/${digest?url('UTF-8')}">
<p class="message"></p>
<p><button type="submit">Accept</button></p>
</form>
<form data-resource="orgmerge" data-method="DELETE" action="${za.contextpath}/webclient/v1/orgmerge/${digest?url('UTF-8')}">
<p class="message"></p>
<p><button type="submit">Reject</button></p>
</form>
</#if>
</body>
</html>
