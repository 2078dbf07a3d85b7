<#-- The sign-in screen of the SignIn action (signin): the form that posts the login id to the lookup handler and then the password to the password handler, by the script of the sign-in page. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Sign in</title>
<script src="${za.iam_contextpath}/v2/components/js/signin.js"></script>
</head>
<body>
<h1>Sign in</h1>
<#if (isValidrequest!true)?string == "false"><p class="error">This sign-in request is invalid.</p></#if>
<form id="signinform" method="post" data-lookup="${za.iam_contextpath}/signin/v2/lookup/" data-primaryauth="${za.iam_contextpath}/signin/v2/primaryauth/">
<p><label>Email address or mobile number <input type="text" name="login_id" autocomplete="username"></label></p>
<p id="passwordrow" hidden><label>Password <input type="password" name="password" autocomplete="current-password"></label></p>
<p id="message"></p>
<p><button type="submit">Next</button></p>
</form>
<#if frtpassurl?? && frtpassurl?has_content><p><a href="${frtpassurl?html}">Forgot password?</a></p></#if>
<#if signupurl?? && signupurl?has_content><p><a href="${signupurl?html}">Sign up</a></p></#if>
</body>
</html>
