package com.adventnet.iam.internal;

import com.zoho.resource.task.TaskRunnable;

/**
 * A queue task whose run may queue notifications on its pool thread (ticket and cache clears):
 * as a request does at its end, the task publishes them once runTask() is over, so none stay
 * behind on the thread for the next task.
 */
public abstract class NotificationTaskRunnable extends TaskRunnable {

	@Override
	public void run() {
		try {
			super.run();
		} finally {
			NotificationUtil.publishNotifications();
		}
	}
}
