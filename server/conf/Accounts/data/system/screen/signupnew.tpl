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
<p><img class="captcha" alt="Characters to type"> <a href="#" class="newcaptcha">New image</a></p>
<p><label>Characters in the image <input type="text" name="captcha" autocomplete="off"></label><input type="hidden" name="cdigest"></p>
<p class="message"></p>
<p><button type="submit">Sign up</button></p>
</form>
<script>
<#-- The sign-up captcha: a digest of the captcha handler's sign-up use case, and its image. -->
(function () {
	var form = document.querySelector("form[data-resource=signup]");
	function load() {
		fetch("${za.iam_contextpath}/webclient/v1/captcha", {method: "POST", headers: {"Content-Type": "application/json"},
				body: JSON.stringify({captcha: {usecase: "signup", servicename: new URLSearchParams(window.location.search).get("servicename") || "AaaServer"}})})
			.then(function (r) { return r.json(); })
			.then(function (json) {
				form.elements.cdigest.value = json.digest;
				return fetch("${za.iam_contextpath}/webclient/v1/captcha/" + encodeURIComponent(json.digest)).then(function (r) { return r.json(); });
			})
			.then(function (json) { form.querySelector("img.captcha").src = json.captcha.image_bytes; });
	}
	form.querySelector("a.newcaptcha").addEventListener("click", function (event) { event.preventDefault(); load(); });
	load();
})();
</script>
<#if s.termsOfServiceUrl??><p><a href="${s.termsOfServiceUrl?string?html}">Terms of service</a></p></#if>
<#if s.privacyPolicyUrl??><p><a href="${s.privacyPolicyUrl?string?html}">Privacy policy</a></p></#if>
</#if>
<p><a href="${za.iam_contextpath}/signin">Sign in</a></p>
</body>
</html>
