package com.adventnet.iam.iterators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

/**
 * The protocol-buffer messages of an API method, fetched a page at a time through the API proxy
 * as they are walked (see UseMessageIterator).
 */
public class MessageIterator extends PagedIterator<Object> {

	/**
	 * How the messages of an iterator method are fetched: type "method" with name
	 * "Class.method" of the paged method, or type "class" with the name of an iterator class.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface UseMessageIterator {
		String type();

		String name();
	}

	public MessageIterator(Object proxy, Method method, Object[] args) throws Exception {
		super(proxy, method, args, method.getAnnotation(UseMessageIterator.class).type(), method.getAnnotation(UseMessageIterator.class).name());
	}

	/**
	 * The iterator of the class that the annotation names; null when it names a paged method.
	 */
	public static Object getIterator(Method method, Object[] args) throws Exception {
		UseMessageIterator use = method.getAnnotation(UseMessageIterator.class);
		return use == null ? null : namedIterator(null, method, args, use.type(), use.name());
	}
}
