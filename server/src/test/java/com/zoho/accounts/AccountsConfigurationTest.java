/*
 * Checks that configuration keys are read from key=value lines in a file inside the folder named
 * by the conf.dir system property, each value typed by the default the caller passes or by the key
 * constant's own type. Each test writes or points at such a file, sets conf.dir and then clears
 * the cached configuration so the next access loads the new file. restore runs after every test
 * and undoes both steps, so no test reads values left by another.
 */
package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Configuration keys are read typed with the caller's default, from the configuration folder's file.
 */
public class AccountsConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void restore() {
		// Both the property and the cached values are cleared, so a later test cannot see this
		// test's file.
		System.clearProperty("conf.dir");
		AccountsConfiguration.clearConfiguration();
	}

	private void useConfiguration(String... lines) throws IOException {
		// The folder rule refuses a second folder with the same name, so this helper can be called
		// only once per test.
		File dir = folder.newFolder("conf");
		try (Writer w = new FileWriter(new File(dir, AccountsConfiguration.CONFIGURATION_FILE))) {
			for (String line : lines) {
				w.write(line + "\n");
			}
		}
		// The cache is cleared only after conf.dir is set, so the next read comes from the new
		// folder rather than from values loaded earlier.
		System.setProperty("conf.dir", dir.getPath());
		AccountsConfiguration.clearConfiguration();
	}

	@Test
	public void typedReadsTakeConfiguredValueElseCallersDefault() throws IOException {
		// The padded value " 20 " and the list "en, fr,de" check trimming: the assertions below
		// expect 20 and the three bare language codes.
		useConfiguration("block.invalid.servicename=true", "tmp.token.validty= 20 ", "iam.allowed.languages=en, fr,de", "cdn.disabled.orgs=10,20");
		assertTrue(AccountsConfiguration.isInited());
		assertTrue(AccountsConfiguration.getConfigurationTyped("block.invalid.servicename", false));
		assertFalse(AccountsConfiguration.getConfigurationTyped("block.invalid.uniqueid", false));
		// A key missing from the file gives back the caller's default unchanged, here the boxed 5.
		assertEquals(Integer.valueOf(5), AccountsConfiguration.getConfigurationTyped("absent.limit", 5));
		assertEquals(Arrays.asList("en", "fr", "de"), AccountsConfiguration.getConfigurationTyped("iam.allowed.languages", new ArrayList<String>()));
		assertEquals(20, AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		// 20 minutes converts to 20 × 60 × 1000 = 1,200,000 milliseconds.
		assertEquals(20 * 60 * 1000, AccountsConfiguration.TMP_TOKEN_VALIDTY.minsToMillSeconds());
		// This key is not in the file, so 6 is the constant's own default.
		assertEquals(6, AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue());
		assertTrue(AccountsConfiguration.CDN_DISABLED_ORGS.checkCommaSpearatedList("20", false));
		// Matching is by whole list element: "2" is not found in the list 10,20 even though "20"
		// begins with it.
		assertFalse(AccountsConfiguration.CDN_DISABLED_ORGS.checkCommaSpearatedList("2", false));
	}

	@Test
	public void patternConfigurationMatchesNothingUntilSet() throws IOException {
		// The Java literal puts two backslashes before each dot in the file; the match below shows
		// the value is returned as a compiled Pattern.
		useConfiguration("trusted.cors.domains=.*\\\\.example\\\\.org");
		assertTrue(AccountsConfiguration.TRUSTED_CORS_DOMAINS.hasValue());
		assertTrue(((Pattern) AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue()).matcher("app.example.org").matches());
		assertFalse(((Pattern) AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue()).matcher("example.com").matches());
		assertFalse(AccountsConfiguration.SKIP_REFERRER_DOMAINS.hasValue());
		// An unset pattern key still returns a Pattern, and that Pattern does not match even the
		// empty string.
		assertFalse(((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher("").matches());
	}

	@Test
	public void valueThatDoesNotParseGivesDefault() throws IOException {
		// An integer key whose text does not parse falls back to its default instead of failing.
		useConfiguration("tfa.totp.code.size=six");
		assertEquals(6, AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue());
	}

	@Test
	public void shippedConfigurationLoads() {
		// The relative path resolves against the working directory, so this test only finds the
		// configuration when run from the module folder.
		System.setProperty("conf.dir", new File("conf").getAbsolutePath());
		AccountsConfiguration.clearConfiguration();
		assertTrue(AccountsConfiguration.isInited());
		List<String> languages = AccountsConfiguration.SUPPORTED_LANGUAGES.valueList;
		assertTrue(languages.contains("en"));
		assertEquals("admin@localhost", AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());
	}
}
