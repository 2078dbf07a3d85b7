/* The recovery form of AccountRecovery.tpl, one step a submit, each the one that the last answer
   names: the login id goes to the lookup handler (POST password/v2/lookup/{login id}?mode=primary),
   whose token goes with a captcha (POST webclient/v1/captcha, image from webclient/v1/captcha/{digest})
   to the captcha handler (POST password/v2/lookup/{login id}/captcha?token=&captcha=&cdigest=). Its
   answer's jwt (header Z-Authorization) and modes lead on: a code is mailed to the chosen address
   (POST password/v2/primary/{identifier}/emailrecoveryauth/{e_email}, with the address typed in
   full) and checked (PUT, same address); a second factor, if the answer asks for one (MFA302), goes to
   password/v2/secondary/{identifier}/totpsecrecoveryauth or recoverycodesecrecoveryauth; and the new
   password to the reset handler (PUT password/v2/reset/{identifier}/password). */
document.addEventListener("DOMContentLoaded", function () {
	var form = document.getElementById("recoveryform");
	if (!form) {
		return;
	}
	var base = form.dataset.contextpath;
	var step = "lookup";
	var token = null;
	var cdigest = null;
	var rec = null;
	var handlers = {totp: "totpsecrecoveryauth", recoverycode: "recoverycodesecrecoveryauth"};
	function show(text) {
		document.getElementById("message").textContent = text;
	}
	function error(json) {
		var e = json.errors && json.errors[0];
		return json.localized_message || (e && (e.localized_message || e.message)) || json.message || json.code || "Error";
	}
	function send(method, url, body) {
		var headers = {"Content-Type": "application/json"};
		if (rec) {
			headers["Z-Authorization"] = rec.jwt;
		}
		return fetch(base + url, {method: method, credentials: "same-origin", headers: headers, body: JSON.stringify(body)})
			.then(function (r) { return r.json(); });
	}
	function reveal(id) {
		document.getElementById(id).hidden = false;
	}
	function captcha() {
		send("POST", "/webclient/v1/captcha", {captcha: {usecase: "recovery"}}).then(function (json) {
			cdigest = json.digest;
			return fetch(base + "/webclient/v1/captcha/" + encodeURIComponent(cdigest), {credentials: "same-origin"}).then(function (r) { return r.json(); });
		}).then(function (json) {
			document.getElementById("captchaimage").src = json.captcha.image_bytes;
		});
	}
	function loginid() {
		return encodeURIComponent(form.loginid.value);
	}
	form.addEventListener("submit", function (event) {
		event.preventDefault();
		if (step === "lookup") {
			send("POST", "/password/v2/lookup/" + loginid() + "?mode=primary", {}).then(function (json) {
				if (!json.lookup) {
					show(error(json));
					return;
				}
				token = json.lookup.token;
				form.loginid.readOnly = true;
				captcha();
				reveal("captcharow");
				show("");
				step = "captcha";
			});
		} else if (step === "captcha") {
			send("POST", "/password/v2/lookup/" + loginid() + "/captcha?token=" + encodeURIComponent(token) + "&captcha=" + encodeURIComponent(form.captcha.value) + "&cdigest=" + encodeURIComponent(cdigest), {}).then(function (json) {
				if (!json.captcha) {
					show(error(json));
					captcha();
					return;
				}
				rec = json.captcha;
				var modes = rec.modes || {};
				form.e_email.innerHTML = "";
				["lookup_id", "email"].forEach(function (m) {
					((modes[m] || {}).data || []).forEach(function (d) {
						form.e_email.add(new Option(d.email, d.e_email));
					});
				});
				form.email_id.value = form.loginid.value;
				reveal("emailrow");
				show("");
				step = "send";
			});
		} else if (step === "send") {
			send("POST", "/password/v2/primary/" + rec.identifier + "/emailrecoveryauth/" + form.e_email.value, {emailrecoveryauth: {email_id: form.email_id.value}}).then(function (json) {
				show(error(json));
				if (json.emailrecoveryauth) {
					reveal("coderow");
					step = "code";
				}
			});
		} else if (step === "code" || step === "mfa") {
			var url = "/password/v2/primary/" + rec.identifier + "/emailrecoveryauth/" + form.e_email.value;
			var method = "PUT";
			var handler = "emailrecoveryauth";
			if (step === "mfa") {
				handler = handlers[form.mfa_mode.value];
				url = "/password/v2/secondary/" + rec.identifier + "/" + handler;
				method = "POST";
			}
			var body = {};
			body[handler] = {code: step === "mfa" ? form.mfa_code.value : form.code.value};
			send(method, url, body).then(function (json) {
				var done = json[handler];
				if (done && done.modes) {
					form.mfa_mode.innerHTML = "";
					done.modes.allowed_modes.filter(function (m) { return handlers[m]; }).forEach(function (m) {
						form.mfa_mode.add(new Option(m, m));
					});
					reveal("mfarow");
					show("");
					step = "mfa";
				} else if (done && done.status === "success") {
					reveal("passwordrow");
					show("");
					step = "reset";
				} else {
					show(error(json));
				}
			});
		} else if (step === "reset") {
			send("PUT", "/password/v2/reset/" + rec.identifier + "/password", {password: {newpassword: form.newpassword.value}}).then(function (json) {
				show(error(json));
				if (json.password && json.password.status === "success") {
					reveal("signinlink");
					step = "done";
				}
			});
		}
	});
});
