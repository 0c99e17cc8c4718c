/*
 * Turns an XML stream into a list of MediaInfo through SAX callbacks that share the text buffer
 * and the current game. startElement opens a new MediaInfo at each game element and clears the
 * buffer. characters gathers text, and endElement trims it into the field named by the closing
 * element. The game is added to the list when its own element closes.
 */
package com.galvarix.kungfu.game;

import com.galvarix.model.MediaInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the more-games list: game elements holding title, description, count, file (the game's
 * download) and tag (its icon's address) children, one MediaInfo each.
 */
public final class GameListParser extends DefaultHandler {
	final MoreGamesActivity activity;
	private List games = null;
	private MediaInfo game = null;
	private final StringBuilder text = new StringBuilder();
	public GameListParser(MoreGamesActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null on any failure, including a null stream.
	 */
	public final List parse(InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which every element check compares.
		factory.setNamespaceAware(true);
		try {
			// A parser that rejects these features throws, and the catch below lets parsing go
			// ahead anyway.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		// A fresh list is made on each call, and a failed parse replaces it with null rather than
		// returning a partial list.
		games = new ArrayList();
		try {
			factory.newSAXParser().parse(is, this);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards every game read so far, including a NumberFormatException
			// thrown from a count inside endElement.
			games = null;
		}
		return games;
	}

	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("game".equals(localName)) {
			game = new MediaInfo();
		}
		// Clearing here means the buffer holds only text read since the most recent start tag.
		text.setLength(0);
	}

	public final void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public final void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// Closing tags seen outside a game element are skipped.
		if (game == null) {
			return;
		} else if ("game".equals(localName)) {
			games.add(game);
			game = null;
		} else if ("title".equals(localName)) {
			game.setTitle(value);
		} else if ("description".equals(localName)) {
			game.setDescription(value);
		} else if ("count".equals(localName)) {
			// An empty or non-numeric count throws here, which ends the whole parse.
			game.setCount(Integer.parseInt(value));
		} else if ("file".equals(localName)) {
			game.setFile(value);
		} else if ("tag".equals(localName)) {
			game.setTag(value);
		}
	}
}
