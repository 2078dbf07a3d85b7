/* Sends a screen's form to the REST handler that takes the flow's next step: a form with a
   data-resource attribute is sent to its action as JSON, {resource: {field: value...}}, with the
   method of its data-method attribute (POST by default). The answer's message goes into the
   form's element of class "message"; a redirect_uri (or redirect_url) in the answer is opened. The
   page's query parameters named in data-query (such as serviceurl) go along as fields; the field
   named in data-path-field is also the last segment of the address (a resource's identifier), and
   data-suffix ends the address (such as a query string). A field marked data-array goes as the list
   of its space-separated words. A form whose data-next names another form shows that form once
   its answer succeeds, with the answer's values in its fields of the same names (an identifier the
   next step's address ends in). */
document.addEventListener("DOMContentLoaded", function () {
	Array.prototype.forEach.call(document.querySelectorAll("form[data-resource]"), function (form) {
		form.addEventListener("submit", function (event) {
			event.preventDefault();
			var resource = form.dataset.resource;
			var fields = {};
			Array.prototype.forEach.call(form.elements, function (e) {
				if (e.name) {
					fields[e.name] = e.type === "checkbox" ? e.checked : e.hasAttribute("data-array") ? e.value.split(/\s+/).filter(Boolean) : e.value;
				}
			});
			(form.dataset.query || "").split(" ").forEach(function (name) {
				var value = new URLSearchParams(window.location.search).get(name);
				if (name && value !== null) {
					fields[name] = value;
				}
			});
			var body = {};
			body[resource] = fields;
			var url = form.action + (form.dataset.pathField ? "/" + encodeURIComponent(fields[form.dataset.pathField]) : "") + (form.dataset.suffix || "");
			fetch(url, {method: form.dataset.method || "POST", credentials: "same-origin",
					headers: {"Content-Type": "application/json"}, body: JSON.stringify(body)})
				.then(function (r) { return r.json(); })
				.then(function (json) {
					var part = json[resource] || {};
					var next = part.redirect_uri || part.redirect_url || json.redirect_uri || json.redirect_url;
					if (next) {
						window.location.href = next;
						return;
					}
					var following = form.dataset.next && document.getElementById(form.dataset.next);
					if (following && json.status_code < 300) {
						Object.keys(part).forEach(function (name) {
							if (following.elements[name]) {
								following.elements[name].value = part[name];
							}
						});
						following.hidden = false;
					}
					var e = json.errors && json.errors[0];
					var text = json.localized_message || part.localized_message || (e && (e.localized_message || e.message)) || json.message || json.code || "";
					var message = form.querySelector(".message");
					if (message) {
						message.textContent = text;
					}
				});
		});
	});
});
