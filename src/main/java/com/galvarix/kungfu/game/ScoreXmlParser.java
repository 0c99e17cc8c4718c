/*
 * Parses a score XML stream with ScoreXmlHandler and returns its Frame list. It returns null when
 * parsing throws or the document had no scoreinfo element.
 */
package com.galvarix.kungfu.game;

import android.util.Log;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class ScoreXmlParser {
	final ScoresActivity activity;
	public ScoreXmlParser(ScoresActivity activity) {
		this.activity = activity;
	}
	
	public final List parse(InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches elements by local name, which a parser fills only when namespace aware
		factory.setNamespaceAware(true);
		try {
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持时保持默认设置
		}
		List scores = null;
		try {
			SAXParser parser = factory.newSAXParser();
			ScoreXmlHandler handler = new ScoreXmlHandler(this);
			// A null stream also makes parse throw, so it ends in the catch below and yields null.
			parser.parse(is,handler);
			is.close();
			scores = handler.getScores();
		} catch (Exception e) {
			Log.i("", e.getMessage());
		}
		return scores;
	}

}
