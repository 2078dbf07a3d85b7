package com.zoho.accounts.saml;

import java.util.ArrayList;
import java.util.List;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.DeepUnwrap;

/**
 * The String helpers that a SAML name id expression may call (String.append(...) and the like,
 * see SAMLUtil.validateSamlNameIdRegex), each taking and giving text.
 */
public class FreeMarkerStringExp {

	private static List<String> getArguments(List<?> arguments, int least, String name) throws TemplateModelException {
		if (arguments.size() < least) {
			throw new TemplateModelException(name + " needs at least " + least + " argument(s)"); //No I18N
		}
		List<String> values = new ArrayList<>(arguments.size());
		for (Object argument : arguments) {
			Object value = argument instanceof TemplateModel ? DeepUnwrap.unwrap((TemplateModel) argument) : argument;
			values.add(value == null ? "" : value.toString());
		}
		return values;
	}

	private static int getIndex(String value, String name) throws TemplateModelException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new TemplateModelException(name + " needs a number, not " + value); //No I18N
		}
	}

	/**
	 * append(a, b, ...): the texts one after the other.
	 */
	public static class StringAppend implements TemplateMethodModelEx {
		@Override
		public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
			return String.join("", getArguments(arguments, 1, "append")); //No I18N
		}
	}

	/**
	 * join(separator, a, b, ...): the texts with the separator between them.
	 */
	public static class StringJoin implements TemplateMethodModelEx {
		@Override
		public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
			List<String> values = getArguments(arguments, 2, "join"); //No I18N
			return String.join(values.get(0), values.subList(1, values.size()));
		}
	}

	/**
	 * substring(text, begin[, end]): the part of the text from begin up to end (or its end).
	 */
	public static class SubString implements TemplateMethodModelEx {
		@Override
		public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
			List<String> values = getArguments(arguments, 2, "substring"); //No I18N
			String text = values.get(0);
			int begin = getIndex(values.get(1), "substring"); //No I18N
			int end = values.size() > 2 ? getIndex(values.get(2), "substring") : text.length(); //No I18N
			if (begin < 0 || end > text.length() || begin > end) {
				throw new TemplateModelException("substring range " + begin + "-" + end + " lies outside the text"); //No I18N
			}
			return text.substring(begin, end);
		}
	}

	public static class StringUpperCase implements TemplateMethodModelEx {
		@Override
		public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
			return getArguments(arguments, 1, "toUpperCase").get(0).toUpperCase(); //No I18N
		}
	}

	public static class StringLowerCase implements TemplateMethodModelEx {
		@Override
		public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
			return getArguments(arguments, 1, "toLowerCase").get(0).toLowerCase(); //No I18N
		}
	}

	/**
	 * replace(text, target, replacement): the text with each target replaced, as written.
	 */
	public static class StringReplace implements TemplateMethodModelEx {
		@Override
		public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
			List<String> values = getArguments(arguments, 3, "replace"); //No I18N
			return values.get(0).replace(values.get(1), values.get(2));
		}
	}
}
