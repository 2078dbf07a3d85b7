<#-- The screen that links an identity provider account to a portal account (PortalIDPAssociate, OPENID_ASSOCIATE): the provider and the address, and the form that links them through the federated account handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Link your account</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Link your account</h1>
<@v "Identity provider" providerName!/>
<@v "Email address" emailID!/>
<@v "Service" appDisplayName!/>
<#if digest??>
<form data-resource="associate" action="${za.contextpath}${uriPrefix!}/webclient/v1/fsregister/associate/${digest?url('UTF-8')}" data-query="servicename serviceurl">
<p><label>Password <input type="password" name="password"></label></p>
<p class="message"></p>
<p><button type="submit">Link</button></p>
</form>
</#if>
<#if serviceurl?? && serviceurl?has_content><p><a href="${serviceurl?html}">Cancel</a></p></#if>
</body>
</html>
