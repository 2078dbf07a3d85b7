// Stand-in for the update tool's handler interface (outside code that no registry serves): a class
// that a patch names runs install before the patch is applied and revert when it is taken back.
// install and revert return 1 on success; any other value stops the update.
package com.adventnet.tools.update;

import java.util.Properties;

public interface PrePostProcessInterface {

	int install(Properties properties);

	int revert(Properties properties);

	/**
	 * Files the handler changes, which the tool backs up first when isFilesToBeBackedUp is true.
	 */
	Object[] getFilesToModify();

	boolean isFilesToBeBackedUp();

	/**
	 * What the tool shows after install or revert failed.
	 */
	String getErrorMsg();
}
