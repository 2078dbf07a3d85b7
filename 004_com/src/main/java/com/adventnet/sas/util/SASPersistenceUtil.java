package com.adventnet.sas.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

/**
 * The grid's access to the persistence layer.
 */
public class SASPersistenceUtil {

	/**
	 * The Persistence bean, which writes in the thread's transaction.
	 */
	public static Persistence getPersistence() throws Exception {
		return (Persistence) BeanUtil.lookup("Persistence"); //No I18N
	}
}
