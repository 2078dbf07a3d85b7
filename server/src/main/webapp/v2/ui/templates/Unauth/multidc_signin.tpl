<#-- The multi-data-center sign-in screen of MultiDCSignin (MULTIDC_SIGNIN): the account signed in in another data center, and the links to go on with it, sign in with another account, or sign up. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Continue with your account</title>
</head>
<body>
<h1>Continue with your account</h1>
<@v "Signed in as" existing_user_email!/>
<@v "Name" existing_user_name!/>
<@v "This data center" current_dc!/>
<@v "Service" service_display_name!/>
<@v "Account here" cloned_user_email!/>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Continue</a></p></#if>
<#if login_url?? && login_url?has_content><p><a href="${login_url?html}">Sign in with another account</a></p></#if>
<#if signup_url?? && signup_url?has_content><p><a href="${signup_url?html}">Sign up</a></p></#if>
<#if logout_url?? && logout_url?has_content><p><a href="${logout_url?html}">Sign out</a></p></#if>
</body>
</html>
