/*
 * Names the task pools. TaskExecutor.getInstance finds a pool by the constant's name(), so a
 * constant here and the constant of the same name nested in TaskExecutor share one pool.
 */
package com.zoho.resource.task;

/**
 * The named task pools of TaskExecutor (the same names as TaskExecutor.ExecutorConstants).
 */
public enum ExecutorConstants {
	/**
	 * Renaming a constant sends its tasks to a different pool. Reordering the constants changes
	 * nothing, since only name() is used.
	 */
	Default,
	AuditExecutor,
	UserAuditExecutor,
	BackupUserAuditExecutor,
	ApiAuditExecutor,
	OAuthAuditExecutor,
	AMFAScoreAuditExecutor,
	AccountRecoveryAuditExecutor,
	UserAccountsExecutor,
	DCLUpdateExecutor,
	SignOutExecutor,
	ReauthExecutor,
	OAuthLastActivityExecutor,
	NotificationExecutor,
	NewNotificationExecutor,
	MailNotificationExecutor,
	MailAlertExecutor,
	InActiveAlertMailExecutor,
	SMSAlertExecutor,
	PushNotifyAlertExecutor,
	PubSubExecutor,
	MonitorExecutor,
	PortalBulkUserAddExecutor,
	AddNewOrgUserToSmartGroupsExecutor,
	SyncExistingOrgUsersToSmartGroupExecutor,
	SyncSmartFieldUpdationsToSmartGroups,
	SyncUserUpdationsToSmartGroupsExecutor;
}
