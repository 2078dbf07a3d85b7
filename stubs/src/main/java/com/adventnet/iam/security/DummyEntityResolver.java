/*
 * Stand-in for the security filter library's DummyEntityResolver (com.adventnet.iam.security),
 * which no registry serves: resolves every external entity to nothing, so parsing an XML document
 * never reads a file or URL that the document names.
 */
package com.adventnet.iam.security;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DummyEntityResolver implements EntityResolver {

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
