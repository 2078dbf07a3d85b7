/*
 * Runs AccountsDDDiffGenerator.main on two generated data dictionaries, old then new, that differ
 * by one added column. It then checks the HTML report written to IAMDDChanges.html in the working
 * directory.
 */
package com.zoho.accounts.onprem.patch;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AccountsDDDiffGeneratorTest {

	/**
	 * Each call makes a new temp directory holding a data-dictionary.xml with the single
	 * IAMAppKeyStore table.
	 */
	private static File dd(String columns) throws Exception {
		File dir = Files.createTempDirectory("dd").toFile();
		Files.write(new File(dir, "data-dictionary.xml").toPath(), ("<data-dictionary name=\"Accounts\"><table name=\"IAMAppKeyStore\"><columns>"
				+ columns + "</columns></table></data-dictionary>").getBytes("UTF-8"));
		return dir;
	}

	@Test
	public void reportListsTheAddedColumn() throws Exception {
		String key = "<column name=\"PUBLIC_KEY\"><data-type>CHAR</data-type></column>";
		File report = new File("IAMDDChanges.html");
		try {
			AccountsDDDiffGenerator.main(new String[] { dd(key).getPath(), dd(key + "<column name=\"HASHED_PUBLIC_KEY\"><data-type>CHAR</data-type></column>").getPath() });
			String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
			assertTrue(html, html.contains("<td>IAMAppKeyStore</td><td>HASHED_PUBLIC_KEY</td><td>column added (CHAR)</td>"));
			// A column present in both dictionaries is not reported.
			assertTrue(!html.contains("<td>PUBLIC_KEY</td>"));
		} finally {
			report.delete();
		}
	}
}
