/*
 * Defines a migration that, once started with a run parameter other than false, logs every
 * parameter and then makes up to 49 one-second passes while canRun allows. Each pass writes a
 * fixed text to two output writers and logs each line of the input1.txt reader. It also gives the
 * Migration base its name, id, allowed users and service migration type.
 */
package com.zoho.accounts.internal.migration;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MigrationImpl extends Migration {

	@Override
	protected String getMigrationName() {
		return "User migration";
	}
	
	@Override
	protected String getMigrationId() {
		return "#ticket4";
	}

	@Override
	protected void migrate(MigrationLogger outLogger, Map<String, Reader> inputReaders, Map<String, String> params) throws Exception {
		
		// A missing run parameter, or one equal to exactly false, only logs a hint; nothing is
		// opened or written. Any other value, such as true, goes ahead.
		if(params.getOrDefault("run", "false").equals("false")) {
			outLogger.log("pass param run");
			return;
		}
		Writer output1   = getNewOutputWriter("output.txt");
		Writer output2   = getNewOutputWriter("output2.txt");
		BufferedReader errormsg = new BufferedReader(inputReaders.get("input1.txt"));
		for(String key : params.keySet()) {
			outLogger.log("param "+key+": "+params.get(key));
		}
		// Counts from 1 to 49 and stops early once canRun returns false. The first pass reads the
		// input until readLine returns null, so later passes normally log no input lines.
		for(int i=1; i<50 && canRun(); i++) {
			outLogger.log(i+": migrate invoked");
			output1.write("migration invoked writing to output");
			output2.write("migration invoked output2");
			String line;
			while((line = errormsg.readLine()) != null) {
				outLogger.log("reading from input "+line);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				outLogger.log(e.getMessage());
			}
		}
		
	}
	
	@Override
	protected Set<String> getAllowedUsers() {
		return new HashSet<>(Arrays.asList(new String[] {"alex.doe", "sam.roe"}));
	}
	
	@Override
	protected MigrationType getMigrationType() {
		return MigrationType.SERVICE_MIGRATION;
	}
}
