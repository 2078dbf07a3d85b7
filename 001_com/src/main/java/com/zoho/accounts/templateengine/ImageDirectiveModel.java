package com.zoho.accounts.templateengine;

import com.zoho.accounts.PhotoUtil;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * FreeMarker directive of the images of a mail template: <@image .../> writes "cid:" and the
 * Content-ID of the image, and keeps the image's attributes under that id, for the mail to attach
 * it inline. An image is a file (img_path), an image uploaded with the template (img_id), or the
 * photo of a zid (zid, with type and size, e.g. type="USER" size="THUMBNAIL").
 */
public class ImageDirectiveModel implements TemplateDirectiveModel
{
	private final Map<String, Map<String, Object>> imageAttributes = new LinkedHashMap<>();

	@Override
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException
	{
		Map<String, Object> attributes = new HashMap<>();
		for (Object name : params.keySet())
		{
			String value = String.valueOf(params.get(name));
			String key = String.valueOf(name);
			if ("type".equals(key)) //No I18N
			{
				attributes.put(key, PhotoUtil.Type.valueOf(value.toUpperCase(Locale.ENGLISH)));
			}
			else if ("size".equals(key)) //No I18N
			{
				attributes.put(key, PhotoUtil.Size.valueOf(value.toUpperCase(Locale.ENGLISH)));
			}
			else
			{
				attributes.put(key, value);
			}
		}
		if (attributes.containsKey("zid")) //No I18N
		{
			attributes.putIfAbsent("type", PhotoUtil.Type.USER); //No I18N
			attributes.putIfAbsent("size", PhotoUtil.Size.NORMAL); //No I18N
		}
		String contentId = null;
		for (Map.Entry<String, Map<String, Object>> image : imageAttributes.entrySet())
		{
			if (image.getValue().equals(attributes))
			{
				contentId = image.getKey();
			}
		}
		if (contentId == null)
		{
			contentId = "image" + (imageAttributes.size() + 1) + "@template"; //No I18N
			imageAttributes.put(contentId, attributes);
		}
		env.getOut().write("cid:" + contentId); //No I18N
	}

	/** The images of the template by their Content-ID. */
	public Map<String, Map<String, Object>> getImageAtributes()
	{
		return imageAttributes;
	}
}
