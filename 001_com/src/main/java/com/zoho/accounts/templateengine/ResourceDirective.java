/*
 * FreeMarker directive that writes an HTML include tag for a resource path into the template
 * output. It requires a "path" parameter and sets the rebranded flag from whether the "rebranded"
 * value passes Util.isValid. It passes any "attributes" on to HtmlResourceIncluder, which builds
 * the tag text, and ignores the body and loop variables.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.templateengine.util.HtmlResourceIncluder;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class ResourceDirective implements TemplateDirectiveModel{
	
    @SuppressWarnings("rawtypes")
	@Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
        throws TemplateException, IOException {
        
        if (!params.containsKey("path")) {
            throw new TemplateModelException("The 'path' parameter is required.");
        }

        String path = params.get("path").toString();
		String rebrandedAttr = "";
		Boolean isRebrandedFile = false;

        if (params.get("rebranded") != null) {
            rebrandedAttr = params.get("rebranded").toString();
        }

		isRebrandedFile = Util.isValid(rebrandedAttr);
		String tag;

        if (params.containsKey("attributes")) {
            String attributes = params.get("attributes").toString();
            tag = HtmlResourceIncluder.addResource(path, attributes, isRebrandedFile);
        }
        else {
            tag = HtmlResourceIncluder.addResource(path, isRebrandedFile);
        }

        // Writing to env.getOut places the tag exactly where the directive appears in the
        // template.
        Writer out = env.getOut();
        out.write(tag);

    }
    
}
