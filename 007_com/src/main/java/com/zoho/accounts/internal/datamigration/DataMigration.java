/*
 * Contract for a migration task that works on a servlet request and response, with separate
 * dry-run and stop operations.
 */
package com.zoho.accounts.internal.datamigration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DataMigration {
	
	 public void migrate(HttpServletRequest request,HttpServletResponse response) throws Exception;
	 
	 public void dryRun() throws Exception ;
	 
	 public void stop() throws Exception ;
}
