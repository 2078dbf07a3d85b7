<#-- The sign-up screen of /register (SignupAction): the "signup" values of DataHandler.loadSignupParams and the form that creates the account through the sign-up handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sign up</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Sign up</h1>
<#assign s = signup!{}>
<#if s?is_hash>
<@v "Minimum password length" s.minpwdlen!/>
<@v "Support" s.supportEmail!/>
<form data-resource="signup" action="${za.iam_contextpath}/webclient/v1/register/signup" data-query="servicename serviceurl">
<p><label>First name <input type="text" name="firstname"></label></p>
<p><label>Email address <input type="email" name="email" value="${(s.emailId!"")?string}"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><label><input type="checkbox" name="tos"> I agree to the terms of service and the privacy policy</label></p>
<p class="message"></p>
<p><button type="submit">Sign up</button></p>
</form>
<#if s.termsOfServiceUrl??><p><a href="${s.termsOfServiceUrl?string?html}">Terms of service</a></p></#if>
<#if s.privacyPolicyUrl??><p><a href="${s.privacyPolicyUrl?string?html}">Privacy policy</a></p></#if>
</#if>
<p><a href="${za.iam_contextpath}/signin">Sign in</a></p>
</body>
</html>
