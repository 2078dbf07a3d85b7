<%-- The data migration console of MigrationController (/internal/migration): the form that posts a migration action as the "data" JSON, and the links that download its files. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Data migration</title></head>
<body>
<h1>Data migration</h1>
<form method="post">
<p><label>Action (JSON) <textarea name="data">{"migrate": ""}</textarea></label></p>
<p><button type="submit">Run</button></p>
</form>
<p><a href="?download=input">Input files</a></p>
<p><a href="?download=output">Output files</a></p>
<p><a href="?download=outlog">Log</a></p>
</body>
</html>
