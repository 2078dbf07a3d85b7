package com.zoho.accounts.onprem;

import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanUtil;

import java.lang.reflect.Method;

/**
 * This class is to provide service provider to fetch specific beans according to the method or client
 *
 */
public class OnPremInvoker extends Invoker {

	@Override
	public Object getRestBean(Method method, String clientZaid) {
		
		// A valid client zaid selects the "client" bean, and any other value keeps the default
		// lookup.
		if (Util.isValid(clientZaid)) {
			return BeanUtil.getRestBean(method, "client", false);
		}
		return super.getRestBean(method, clientZaid);
	}

}
