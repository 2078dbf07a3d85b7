/* The sign-in form of signin.tpl: the login id goes to the lookup handler
   (POST signin/v2/lookup/{login id}), then the password, with the lookup's digest, to the password
   handler (POST signin/v2/primaryauth/{identifier}/passwordauth?digest=...). The page's own query
   parameters (serviceurl, servicename...) go along with both, and the answer's redirect_uri is
   opened. When the password answer asks for a second factor (MFA302, with a token and the allowed
   modes), the code of the chosen mode goes, with the token, to its handler
   (POST signin/v2/secondaryauth/{identifier}/totpsecauth or recoverycodesecauth), and then the
   sign-in is finished, trusting the browser if asked (POST signin/v2/secondaryauth/{identifier}/trustmfa).
   A portal's page opened from a mailed sign-in link (data-magicdigest) looks the link's digest up
   (mode=digest) and posts it to signin/v2/primaryauth/{identifier}/digestauth/{link digest}. */
document.addEventListener("DOMContentLoaded", function () {
	var form = document.getElementById("signinform");
	if (!form) {
		return;
	}
	var lookup = null;
	var mfa = null;
	var handlers = {totp: "totpsecauth", recoverycode: "recoverycodesecauth"};
	var query = window.location.search;
	function show(text) {
		document.getElementById("message").textContent = text;
	}
	function error(json) {
		var e = json.errors && json.errors[0];
		return json.localized_message || (e && (e.localized_message || e.message)) || json.message || json.code || "Error";
	}
	function post(url, body, token) {
		var headers = {"Content-Type": "application/json"};
		if (token) {
			headers["Z-Authorization"] = "Zoho-ticket " + token;
		}
		return fetch(url, {method: "POST", credentials: "same-origin", headers: headers, body: JSON.stringify(body)})
			.then(function (r) { return r.json(); });
	}
	function go(done) {
		if (done && done.redirect_uri) {
			window.location.href = done.redirect_uri;
			return true;
		}
		return false;
	}
	if (form.dataset.magicdigest) {
		// A mailed sign-in link: its digest is looked up (mode=digest), then posted to its handler.
		post(form.dataset.lookup + encodeURIComponent(form.dataset.magicdigest) + "?mode=digest", {}).then(function (json) {
			if (!json.lookup) {
				show(error(json));
				return;
			}
			post(form.dataset.primaryauth + encodeURIComponent(json.lookup.identifier) + "/digestauth/" + encodeURIComponent(form.dataset.magicdigest) + "?digest=" + encodeURIComponent(json.lookup.digest), {digestauth: {}}).then(function (json) {
				if (!go(json.digestauth)) {
					show(json.digestauth ? (json.digestauth.code || "") : error(json));
				}
			});
		});
	}
	form.addEventListener("submit", function (event) {
		event.preventDefault();
		if (lookup === null) {
			post(form.dataset.lookup + encodeURIComponent(form.login_id.value) + query, {}).then(function (json) {
				if (json.lookup) {
					lookup = json.lookup;
					form.login_id.readOnly = true;
					document.getElementById("passwordrow").hidden = false;
					show("");
				} else {
					show(error(json));
				}
			});
		} else if (mfa === null) {
			var sep = query ? "&" : "?";
			post(form.dataset.primaryauth + encodeURIComponent(lookup.identifier) + "/passwordauth" + query + sep + "digest=" + encodeURIComponent(lookup.digest),
					{passwordauth: {password: form.password.value}}).then(function (json) {
				var done = json.passwordauth;
				if (done && done.token && done.modes) {
					mfa = done;
					form.mfa_mode.innerHTML = "";
					done.modes.allowed_modes.filter(function (m) { return handlers[m]; }).forEach(function (m) {
						form.mfa_mode.add(new Option(m, m));
					});
					form.password.readOnly = true;
					document.getElementById("mfarow").hidden = false;
					show("");
				} else if (!go(done)) {
					show(done ? (done.code || "") : error(json));
				}
			});
		} else {
			var base = form.dataset.secondaryauth + encodeURIComponent(lookup.identifier) + "/";
			var handler = handlers[form.mfa_mode.value];
			var body = {};
			body[handler] = {code: form.mfa_code.value};
			post(base + handler + query, body, mfa.token).then(function (json) {
				if (!(json[handler] && json[handler].status === "success")) {
					show(error(json));
					return;
				}
				post(base + "trustmfa" + query, {trustmfa: {trust: form.trust.checked}}, mfa.token).then(function (json) {
					if (!go(json.trustmfa)) {
						show(json.trustmfa ? (json.trustmfa.code || "") : error(json));
					}
				});
			});
		}
	});
});
