/* The sign-in form of signin.tpl: the login id goes to the lookup handler
   (POST signin/v2/lookup/{login id}), then the password, with the lookup's digest, to the password
   handler (POST signin/v2/primaryauth/{identifier}/passwordauth?digest=...). The page's own query
   parameters (serviceurl, servicename...) go along with both, and the answer's redirect_uri is
   opened. */
document.addEventListener("DOMContentLoaded", function () {
	var form = document.getElementById("signinform");
	if (!form) {
		return;
	}
	var lookup = null;
	var query = window.location.search;
	function show(text) {
		document.getElementById("message").textContent = text;
	}
	function error(json) {
		var e = json.errors && json.errors[0];
		return json.localized_message || (e && (e.localized_message || e.message)) || json.message || json.code || "Error";
	}
	function post(url, body) {
		return fetch(url, {method: "POST", credentials: "same-origin", headers: {"Content-Type": "application/json"}, body: JSON.stringify(body)})
			.then(function (r) { return r.json(); });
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
		} else {
			var sep = query ? "&" : "?";
			post(form.dataset.primaryauth + encodeURIComponent(lookup.identifier) + "/passwordauth" + query + sep + "digest=" + encodeURIComponent(lookup.digest),
					{passwordauth: {password: form.password.value}}).then(function (json) {
				var done = json.passwordauth;
				if (done && done.redirect_uri) {
					window.location.href = done.redirect_uri;
				} else {
					show(done ? (done.code || "") : error(json));
				}
			});
		}
	});
});
