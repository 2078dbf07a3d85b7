<#-- The API console of DeveloperConsole (APIConsoleUtil.TemplateScreen.API_CONSOLE, read from
     ui/templates beside the console's server home): the signed-in user, the background screen, and
     the form that registers a client through the console's client handler. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>API Console</title>
<script src="${contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>API Console</h1>
<#if user_name??><p>Signed in as ${user_name?string?html}</p></#if>
<#if (unconfirmed_user!false)?string == "true"><p>Confirm your account before you register a client.</p></#if>
${background_tpl!""}
<form data-resource="oauthclient" action="${contextpath}/apiconsole/v1/oauthclient">
<p><label>Client name <input type="text" name="client_name"></label></p>
<p><label>Client type <input type="text" name="client_type" value="WEB"></label></p>
<p><label>Home page URL <input type="url" name="home_page_url"></label></p>
<p><label>Redirect URIs, separated by spaces <input type="text" name="client_redirect_uri" data-array></label></p>
<p class="message"></p>
<p><button type="submit">Create</button></p>
</form>
</body>
</html>
