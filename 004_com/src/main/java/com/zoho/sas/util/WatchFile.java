package com.zoho.sas.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thread that watches one file and tells its listener each time the file is created (or
 * written again) and when it is deleted. Interrupting the thread ends the watch.
 */
public class WatchFile extends Thread {

	private static final Logger LOGGER = Logger.getLogger(WatchFile.class.getName());

	private final File file;
	private final WatchFileListener listener;
	private final WatchService watchService;

	/**
	 * The file's folder must exist; it is watched from here on, so a change made right after the
	 * constructor returns is seen.
	 */
	public WatchFile(File file, WatchFileListener listener) {
		super("WatchFile-" + file.getName()); //No I18N
		this.file = file.getAbsoluteFile();
		this.listener = listener;
		try {
			this.watchService = FileSystems.getDefault().newWatchService();
			this.file.getParentFile().toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
		} catch (IOException e) {
			throw new UncheckedIOException("Unable to watch " + this.file, e); //No I18N
		}
	}

	@Override
	public void run() {
		Path name = file.toPath().getFileName();
		try {
			while (!isInterrupted()) {
				WatchKey key = watchService.take();
				for (WatchEvent<?> event : key.pollEvents()) {
					if (!name.equals(event.context())) {
						continue;
					}
					try {
						if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
							listener.onDelete();
						} else {
							listener.onCreate();
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Listener of " + file + " failed", e); //No I18N
					}
				}
				if (!key.reset()) {
					LOGGER.log(Level.SEVERE, "The folder of {0} can no longer be watched", file); //No I18N
					return;
				}
			}
		} catch (InterruptedException | ClosedWatchServiceException e) {
			LOGGER.log(Level.INFO, "Watch of {0} stopped", file); //No I18N
		} finally {
			try {
				watchService.close();
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "Closing the watch of " + file, e); //No I18N
			}
		}
	}
}
