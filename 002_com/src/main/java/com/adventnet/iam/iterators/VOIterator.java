package com.adventnet.iam.iterators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Iterator;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;

/**
 * The value objects of an API method, fetched a page at a time through the API proxy as they are
 * walked (see UseVOIterator).
 */
public class VOIterator extends PagedIterator<VO> {

	/**
	 * How the values of an iterator method are fetched: type "method" with name
	 * "Class.method" of the paged method, or type "class"/"iamiterator" with the name of an
	 * iterator class.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface UseVOIterator {
		String type();

		String name();
	}

	public VOIterator(Object proxy, Method method, Object[] args) throws Exception {
		super(proxy, method, args, type(method), name(method));
	}

	/**
	 * The page size: the iterator threshold.
	 */
	public static int getLimit() {
		return IAMUtil.getIteratorThreshold();
	}

	public static Iterator<VO> getIterator(Object proxy, Method method, Object[] args) throws Exception {
		return namedIterator(proxy, method, args, type(method), name(method));
	}

	private static String type(Method method) {
		UseVOIterator use = method.getAnnotation(UseVOIterator.class);
		return use == null ? null : use.type();
	}

	private static String name(Method method) {
		UseVOIterator use = method.getAnnotation(UseVOIterator.class);
		return use == null ? null : use.name();
	}
}
