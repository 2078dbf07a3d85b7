package com.adventnet.iam.iterators;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;

/**
 * Walks, a page at a time, over what an API method's iterator form stands for. The method's
 * annotation names the paged method that fetches one page: "Class.method", called through the same
 * proxy with the iterator's arguments and the page's start index and size. When the iterator's
 * last argument is an int that the paged method takes in place of the start index, it is the
 * first start index. A method named by no paged method is called once as it is, or, for an
 * iterator form, under its name without "Iterator", and its whole result is walked.
 */
abstract class PagedIterator<T> implements Iterator<T> {

	private static final Logger LOGGER = Logger.getLogger(PagedIterator.class.getName());

	private final Object proxy;
	private final Object[] args;
	private Method pagedMethod = null;
	private int startArgAt = -1;
	private int start = 0;
	private boolean lastPage = false;
	private Iterator<?> page = Collections.emptyIterator();

	PagedIterator(Object proxy, Method method, Object[] args, String type, String name) throws Exception {
		this.proxy = proxy;
		Object[] given = args == null ? new Object[0] : args;
		if ("method".equals(type) && IAMUtil.isValid(name) && name.lastIndexOf('.') > 0) { //No I18N
			Class<?> cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
			findPagedMethod(cls, name.substring(name.lastIndexOf('.') + 1), method.getParameterTypes(), given);
		}
		if (pagedMethod == null) {
			Method whole = method;
			if (!Collection.class.isAssignableFrom(method.getReturnType()) && method.getName().endsWith("Iterator")) { //No I18N
				whole = method.getDeclaringClass().getMethod(method.getName().substring(0, method.getName().length() - "Iterator".length()), method.getParameterTypes()); //No I18N
			}
			this.args = given;
			this.lastPage = true;
			this.page = toIterator(call(whole, given));
		} else {
			this.args = given;
		}
	}

	/**
	 * Finds the paged method: either the iterator's last int argument is the start index (one
	 * parameter more, for the page size), or the start index and page size go in after the
	 * leading arguments (two parameters more; the latest place that fits).
	 */
	private void findPagedMethod(Class<?> cls, String name, Class<?>[] types, Object[] given) {
		int n = types.length;
		for (Method m : cls.getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (m.getName().equals(name) && n > 0 && isInt(types[n - 1]) && p.length == n + 1 && fits(p, types, n - 1)) {
				pagedMethod = m;
				startArgAt = n - 1;
				start = ((Number) given[n - 1]).intValue();
				return;
			}
		}
		for (int at = n; at >= 0; at--) {
			for (Method m : cls.getMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (m.getName().equals(name) && p.length == n + 2 && fits(p, types, at)) {
					pagedMethod = m;
					startArgAt = at;
					return;
				}
			}
		}
	}

	/**
	 * True when the parameters take the first {@code at} types, then two ints, then the rest of
	 * the types (less the start index when there is one parameter less than types plus two).
	 */
	private static boolean fits(Class<?>[] p, Class<?>[] types, int at) {
		int rest = p.length - at - 2;
		if (rest < 0 || !isInt(p[at]) || !isInt(p[at + 1])) {
			return false;
		}
		for (int i = 0; i < at; i++) {
			if (!same(p[i], types[i])) {
				return false;
			}
		}
		for (int i = 0; i < rest; i++) {
			if (!same(p[at + 2 + i], types[at + i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean isInt(Class<?> c) {
		return c == int.class || c == Integer.class;
	}

	private static boolean same(Class<?> a, Class<?> b) {
		return a.equals(b) || (isInt(a) && isInt(b)) || ((a == long.class || a == Long.class) && (b == long.class || b == Long.class)) || a.isAssignableFrom(b);
	}

	private Object call(Method m, Object[] callArgs) throws Exception {
		try {
			if (proxy instanceof InvocationHandler) {
				return ((InvocationHandler) proxy).invoke(null, m, callArgs);
			}
			return m.invoke(proxy, callArgs);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} catch (Exception e) {
			throw e;
		} catch (Throwable t) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, t);
		}
	}

	private static Iterator<?> toIterator(Object result) {
		if (result instanceof Collection) {
			return ((Collection<?>) result).iterator();
		}
		if (result instanceof Iterator) {
			return (Iterator<?>) result;
		}
		return result == null ? Collections.emptyIterator() : Collections.singletonList(result).iterator();
	}

	/**
	 * Fetches the next page; a page shorter than the page size is the last.
	 */
	private void fetch() {
		int limit = VOIterator.getLimit();
		boolean startGiven = startArgAt == args.length - 1 && args.length > 0 && pagedMethod.getParameterCount() == args.length + 1;
		Object[] callArgs = new Object[pagedMethod.getParameterCount()];
		int j = 0;
		for (int i = 0; i < startArgAt; i++) {
			callArgs[j++] = args[i];
		}
		callArgs[j++] = start;
		callArgs[j++] = limit;
		for (int i = startGiven ? args.length : startArgAt; i < args.length; i++) {
			callArgs[j++] = args[i];
		}
		try {
			Object result = call(pagedMethod, callArgs);
			int size = result instanceof Collection ? ((Collection<?>) result).size() : 0;
			lastPage = size < limit;
			start += size;
			page = toIterator(result);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Fetching the page at {0} of {1} failed", new Object[]{start, pagedMethod}); //No I18N
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean hasNext() {
		while (!page.hasNext() && !lastPage) {
			fetch();
		}
		return page.hasNext();
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return (T) page.next();
	}

	/**
	 * The iterator of the class that the annotation names ("class" or "iamiterator"), made with
	 * (proxy, method, arguments); null when it names none or the class is not there.
	 */
	@SuppressWarnings("unchecked")
	static <E> Iterator<E> namedIterator(Object proxy, Method method, Object[] args, String type, String name) throws Exception {
		if ("method".equals(type) || !IAMUtil.isValid(name)) { //No I18N
			return null;
		}
		Class<?> cls;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			LOGGER.log(Level.FINE, "No iterator class {0}; the method''s result is walked", name); //No I18N
			return null;
		}
		return (Iterator<E>) cls.getConstructor(Object.class, Method.class, Object[].class).newInstance(proxy, method, args);
	}
}
