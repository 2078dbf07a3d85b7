package com.zoho.accounts.ediscovery.agent;

/**
 * The stage a request's job has reached. Each stage is saved with the request before it runs, so
 * a restarted job resumes at the stage it stopped in.
 */
public enum EDiscoveryJobStatus {
	WAITING,
	STARTED,
	SQL_EXPORT,
	FILE_EXPORT,
	EXPORT_POST_PROCESS,
	SCHEDULER_EXPORT,
	SQL_IMPORT,
	SQL_POST_PROCESS,
	FILE_IMPORT,
	IMPORT_POST_PROCESS,
	SCHEDULER_IMPORT,
	COMPLETED
}
