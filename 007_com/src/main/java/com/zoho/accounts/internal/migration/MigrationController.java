/*
 * Exposes one shared migration over HTTP. GET either streams the migration's input files, output
 * files or log file as a zip attachment, or forwards to a JSP page, passing optional script and
 * style paths taken from init parameters. POST reads a JSON "data" parameter and acts on the first
 * key it recognises: a migrate action (start, pause, resume, stop, delete), log retrieval, status
 * info, file upload into the input directory, or deleting one named migration file. START runs the
 * migration on a background thread and calls complete in a finally block, so writers are closed
 * and file maps are rebuilt for the next attempt. The migration lives in a static field, so every
 * request works on the same instance.
 */
package com.zoho.accounts.internal.migration;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MigrationController extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(MigrationController.class.getName());

	/**
	 * Null until the first POST creates it, and null again after a DELETE action; GET downloads
	 * and info requests return early while it is null.
	 */
	private static Migration migration;

	private String jsPath;
	private String cssPath;
	enum MigrationAction {
		START, PAUSE, RESUME, STOP, DELETE;
	}
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String path = config.getInitParameter("jspath");
		// Only one leading and one trailing slash are removed, so "/static/js/" becomes
		// "static/js".
		jsPath = path != null ? trim(path, "/") : null;
		path = config.getInitParameter("csspath");
		cssPath = path != null ? trim(path, "/") : null;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext context = request.getServletContext();
		String item = request.getParameter("download");
		if (item != null) {
			// download inputFile or outputFile or logFile
			if (item.isEmpty()) {
				LOGGER.log(Level.WARNING, "No item Provided.");
				return;
			}

			if (migration == null) {
				LOGGER.log(Level.WARNING, "No Active migration to download from");
				return;
			}

			// An unknown item matches the empty default, and the response gets no body.
			switch (item) {
			case "input": {
				List<File> inputFiles = new LinkedList<>();
				for (File file : migration.getInputFiles().values()) {
					inputFiles.add(file);
				}
				if (inputFiles.size() > 0) {
					sendAsAttachment(response, inputFiles, "inputFiles.zip");
				} else {
					LOGGER.log(Level.INFO, "no input files for download");
				}
				break;
			}
			case "output": {
				List<File> outputFiles = new LinkedList<>();
				for (File file : migration.getOutputFiles().values()) {
					outputFiles.add(file);
				}
				if (outputFiles.size() > 0) {
					sendAsAttachment(response, outputFiles, "outputFiles.zip");
				} else {
					LOGGER.log(Level.INFO, "no output files for download");
				}
				break;
			}
			case "outlog": {
				File outLogFile = migration.getOutLogFile();
				// sendAsAttachment skips files that do not exist, so a missing log file yields a
				// zip with no entries.
				sendAsAttachment(response, Arrays.asList(outLogFile), "logs.zip");
				break;
			}
			default:
			}

		} else {
			// Render Page
			try {
				if(jsPath != null) {
					request.setAttribute("jspath", jsPath);
				}
				if(cssPath != null) {
					request.setAttribute("csspath", cssPath);
				}
				// The attributes are set only when the matching init parameter was configured.
				context.getRequestDispatcher("/internal/migration.jsp").forward(request, response);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		if(migration == null) {
			migration = new MigrationImpl();
			LOGGER.log(Level.INFO, "Migration object inited");
		}

		// The cast only works when the request arrives wrapped by the security layer; the "data"
		// parameter carries the whole command as JSON.
		JSONObject requestJSON = ((SecurityRequestWrapper) request).getJSONObjectParameter("data");

		// The keys are tested in this order, and only the first one present is handled.
		if (requestJSON.has("migrate")) {
			String actionParam = requestJSON.getString("migrate");

			if (actionParam == null || actionParam.isEmpty()) {
				LOGGER.log(Level.WARNING, "No Action Provided.");
				return;
			}
			
			// The value is upper-cased first, so "pause" matches PAUSE; any other text makes
			// valueOf throw IllegalArgumentException.
			MigrationAction action = MigrationAction.valueOf(actionParam.toUpperCase());
			if (!action.equals(MigrationAction.START) && migration == null) {
				LOGGER.log(Level.SEVERE, "No Active migration to proceed: {0}", action.toString());
				return;
			}
			switch (action) {
			case START: {
				if(migration == null) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					LOGGER.log(Level.SEVERE,"migration obj is null");
					break;
				}
				else if (!migration.isDone()) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					migration.getMigrationLogger().log("past migration is not done. stop that and retry.");
					break;
				}

				JSONObject params = requestJSON.getJSONObject("params");
				Map<String, String> paramsMap = new LinkedHashMap<>();
				for (String key : params.keySet()) {
					paramsMap.put(key, params.getString(key));
				}
				migration.setParams(paramsMap);
				
				// initialize must come before the permission check, because isValidUser writes
				// rejections through the migration logger that initialize creates.
				migration.initialize();

				if (!isValidUser()) {
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}

				User user = IAMUtil.getCurrentActualUser();
				migration.setStartedBy(user.getContactEmail());

				// This runs on the common fork-join pool. The finally block calls complete whether
				// migrate returns or throws; complete sleeps five seconds, closes the writers,
				// increments attempts and sets the status to COMPLETED.
				CompletableFuture.runAsync(new Runnable() {
					@Override
					public void run() {
						try {
							migration.start();
						} catch (Exception e) {
							LOGGER.log(Level.SEVERE, "exception occured while running migration ", e);
						} finally {
							migration.complete();
						}
					}
				});

				break;
			}
			// PAUSE skips the permission check, while RESUME requires it.
			case PAUSE:
				migration.pause();
				break;
			case RESUME:
				if (isValidUser()) {
					migration.resume();
				}
				break;
			case STOP:
				// stop changes the state only when the migration is RUNNING or PAUSED; the migrate
				// code sees the change through canRun.
				migration.stop();
				response.getWriter().append(migration.getMigrationLogger().getLogs());
				break;
			case DELETE:
				// The directory tree is removed and the reference is dropped, so the next POST
				// builds a fresh instance.
				migration.deleteAllMigrationFiles();
				migration.clearAllMemory();
				migration = null;
				break;
			default:
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				LOGGER.log(Level.WARNING, "Unsupported `action` : {0}", actionParam);
			}
		}

		else if (requestJSON.has("request")) {

			String item = requestJSON.getString("request");

			if (item == null || item.isEmpty()) {
				LOGGER.log(Level.WARNING, "No item Provided.");
				return;
			}

			switch (item) {
			case "outlog":
				// This case has no break, but it falls into default, which only breaks.
				if (migration != null && !migration.getStatus().equals(Migration.MigrationStatus.YET_TO_START)) {
					response.getWriter().append(migration.getMigrationLogger().getLogs());
				} else {
					return;
				}
			default:
				break;

			}
		}

		else if (requestJSON.has("info")) {
			String item = requestJSON.getString("info");

			if (item == null || item.isEmpty()) {
				LOGGER.log(Level.WARNING, "No item Provided.");
				return;
			}

			if (migration == null) {
				LOGGER.log(Level.WARNING, "No Active migration to get status");
				return;
			}

			switch (item) {
			case "status": {
				response.getWriter().append(migration.getStatus().toString());
				break;
			}
			case "attempts": {
				response.getWriter().append(String.valueOf(migration.getAttempts()));
				break;
			}
			case "metadata": {
				response.getWriter().append(migration.getMetaData().toString());
				break;
			}
			default:
				break;
			}
		}

		else if (requestJSON.has("upload")) {
			// The flag arrives as a string; only "true" (in any letter case) goes on to read the
			// multipart files.
			if (!Boolean.parseBoolean(requestJSON.getString("upload"))) {
				return;
			}

			List<UploadedFileItem> items = ((SecurityRequestWrapper) request).getMultipartFiles();
			for (UploadedFileItem item : items) {
				long size = item.getFileSize();
				request.setAttribute("file.content.type", item.getDetectedContentType());
				File currFile = item.getUploadedFile();
				LOGGER.log(Level.INFO, String.format("uploaded %s[%d]", item.getFileName(), size));
				// Each file is moved into the input directory under its client-supplied name.
				// appendInputFile ignores names that resolve outside that directory.
				migration.appendInputFile(item.getFileName(), currFile);
			}
		}

		else if (requestJSON.has("delete")) {
			// Deleting is refused while a migration is active. With no migration it still runs,
			// because deleteMigrationFile is static and uses the last computed directory.
			if (migration != null && !migration.isDone()) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			String file = requestJSON.getString("delete");
			// Every "file:" occurrence is removed, so "file:users.csv" becomes "users.csv".
			file = file.replace("file:", "");
			Migration.deleteMigrationFile(file);
		}
	}
	
	private void sendAsAttachment(HttpServletResponse response, List<File> files, String attachmentName) {
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"%s\"", attachmentName));
		// Closing the stream in try-with-resources finishes the zip and closes the response output
		// stream.
		try (ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());) {
			for (File file : files) {
				if (!file.exists() || file.isDirectory()) {
					continue;
				}
				// Entries are named by bare file name, so two files with the same name in
				// different directories would clash in the archive.
				zos.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream fis = new FileInputStream(file)) {
					byte[] buffer = new byte[4096];
					int length;
					// read returns -1 at end of file; the loop copies 4096-byte chunks until then.
					while ((length = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, length);
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, String.format("error getting file: %s", file.getPath()), e);
				}
				zos.closeEntry();
			}
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "error creating zip", e);
		}
	}

	private boolean isValidUser() {
		User currentUser = IAMUtil.getCurrentActualUser();

		if (currentUser == null) {
			migration.getMigrationLogger().log("user is null. aborting migration.");
			LOGGER.log(Level.SEVERE, "user is null", new IAMException(IAMException.IAMErrorCode.ACL01));
			return false;
		}
		
		// Allowed users are stored as bare names. Each one is expanded into an email in the
		// current user's domain, and the resulting user is matched by zuid.
		for (String name : migration.getAllowedUsers()) {
			User migUser = getUserFromEmailUserName(name);
			if (migUser != null && migUser.getZuid().equals(currentUser.getZuid())) {
				return true;
			}
		}

		migration.getMigrationLogger().log("user has no permission to operate " + currentUser.getContactEmail());
		LOGGER.log(Level.WARNING, "user has no permission to operate {0}", currentUser.getContactEmail());
		return false;
	}

	private User getUserFromEmailUserName(String userName) {
		User currentUser = IAMUtil.getCurrentActualUser();
		// The text after the first "@" of the current user's contact email becomes the domain for
		// the allowed name.
		String currentDeploymentEmailDomain = currentUser.getContactEmail().split("@")[1];
		String email = String.format("%s@%s", userName, currentDeploymentEmailDomain);
		User migUser = null;
		try {
			migUser = Util.USERAPI.getUser(email);
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "can't get user from email:{0}, exception:{1}", new Object[] { email, e });
		}

		return migUser;
	}
	
	/**
	 * Strips ch once from each end. The offsets move by a single character, which fits the
	 * one-character "/" used in init.
	 */
	private String trim(String string, String ch) {
		if(string.startsWith(ch)) {
		string = string.substring(1);
		}
		if(string.endsWith(ch)) {
		string = string.substring(0,string.length()-1);
		}
		return string;
	}
}
