/*
 * Parses an XML stream of version records with SAX and returns the list built by a
 * VersionInfoHandler, which also writes to the owning UpdateChecker. Namespace awareness is turned
 * on because the handler matches elements by localName.
 */
package com.galvarix.update;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.galvarix.engine.util.StreamUtils;

public final class ConfigParser {
    final UpdateChecker owner;

    public ConfigParser(UpdateChecker owner) {
        super();
        this.owner = owner;
    }

    /**
     * Returns null when input is null, when parsing throws, or when no verinfo element was seen.
     * The stream is handed to closeQuietly whether or not parsing succeeds.
     */
    public final List parseVersionInfos(InputStream input) {
        List result = null;
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        saxFactory.setNamespaceAware(true);
        // Keep external entities out where the parser supports turning them off
        try {
            saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        try {
            SAXParser parser = saxFactory.newSAXParser();
            VersionInfoHandler versionHandler = new VersionInfoHandler(owner);
            parser.parse(input, versionHandler);
            result = versionHandler.getVersionInfos();
        } catch (Exception ex) {
        } finally {
            StreamUtils.closeQuietly(input);
        }

        return result;
    }

}
