/*
 * Turns SAX events from ConfigParser into VersionInfo records and pushes any sharestring text into
 * the owner's dialog message. startElement records the current tag, and characters stores text in
 * the current record only while inside a verinfo element. endElement adds the record to the list
 * when its verinfo element closes. currentTag is cleared at every end tag, so whitespace between
 * child elements is ignored.
 */
package com.galvarix.update;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class VersionInfoHandler extends DefaultHandler {
    final UpdateChecker owner;
    List versionInfos = null;
    VersionInfo currentInfo = null;
    boolean inVerInfo = false;
    private String currentTag = null;
    private StringBuilder shareText = null;

    VersionInfoHandler(UpdateChecker owner) {
        this.owner = owner;
    }

    public final List getVersionInfos() {
        return this.versionInfos;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        if (this.currentTag != null) {
            String theString = new String(ch, start, length);

            try {
                if (inVerInfo) {
                    if ("vercode".equals(currentTag)) {
                        // Text can arrive in several chunks, and each chunk is parsed on its own;
                        // a chunk that is not a number is dropped by the catch below.
                        currentInfo.setVersionCode((new Integer(theString.trim())).intValue());
                    } else if ("apkurl".equals(currentTag)) {
                        // Chunks are appended, so a URL delivered in pieces is rebuilt whole.
                        currentInfo.setApkUrl(currentInfo.getApkUrl() + theString);
                    } else if ("sharestring".equals(currentTag)) {
                        // This needs a sharestring start tag to have created shareText. The
                        // message is updated with the text gathered so far after each chunk.
                        owner.setDialogMessage(shareText.append(theString).toString());
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public final void endElement(String uri, String localName, String name) {
        if ("verinfo".equals(localName)) {
            // A verinfo end tag adds whatever record is current, including one that a ver start
            // tag has replaced.
            versionInfos.add(currentInfo);
            currentInfo = null;
            inVerInfo = false;
        }
        currentTag = null;
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attributes) {
        if ("verinfo".equals(localName)) {
            // Each verinfo start tag creates a fresh list, so the returned list holds only the
            // records added since the last verinfo start.
            versionInfos = new ArrayList();
            currentInfo = new VersionInfo(owner);
            inVerInfo = true;
        } else if ("ver".equals(localName)) {
            // A ver start tag replaces the current record with an empty one, dropping any values
            // read before it.
            currentInfo = new VersionInfo(owner);
        } else if ("sharestring".equals(localName)) {
            shareText = new StringBuilder();
        }
        currentTag = localName;
    }
}
