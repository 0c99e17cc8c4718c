/*
 * SAX callbacks that build a list of Frames. A scoreinfo start tag begins a fresh list, and a
 * score start tag begins a fresh Frame that is appended at its end tag. Text inside username,
 * userscore and countscore is written into the current Frame while inside scoreinfo. If there are
 * several scoreinfo elements, only the last one's list is kept.
 */
package com.galvarix.kungfu.game;

import android.util.Log;

import com.galvarix.model.Frame;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ScoreXmlHandler extends DefaultHandler{
	final ScoreXmlParser parser;
	List scores = null;
	Frame frame = null;
	private String tag = null;
	/** The element's text so far: a parser may hand it over in several chunks. */
	private String text = "";
	boolean in_scoreinfo = false;
	ScoreXmlHandler(ScoreXmlParser parser) {
		this.parser = parser;
	}
	public final List getScores() {
		return this.scores;
	}
	public final void characters(char[] ch, int start, int length) {//当读到字符数据时调用
		if(tag != null){
			// Chunks are appended to text and the whole text so far is written each time, so the
			// last call wins: chunks "12" then "34" set the score to 12, then to 1234.
			String infomation = text = text + new String(ch, start, length);
			try {
				if (this.in_scoreinfo) {
					if ("username".equals(tag)){
						frame.setPath(infomation);
					}else if("userscore".equals(tag)){
						// Text that is not an integer throws; the exception is caught and logged
						// below, and the field keeps its previous value.
						frame.setDuration((new Integer(infomation)).intValue());
					}else if("countscore".equals(tag)){
						frame.setWidth((new Integer(infomation)).intValue());
					}
				} 
			} catch (Exception e) {
				Log.i("", e.getMessage());
			}
		}

	}
	
	public final void endDocument() //xml文档读到结尾时调用
			throws SAXException {
		super.endDocument();
	}
	
	public final void endElement(String uri, String localName, String qName) {//结束元素时调用
		if ("score".equals(localName)) {
			scores.add(frame);
			frame = null;
		}else if ("scoreinfo".equals(localName)){
			this.in_scoreinfo = false;
		} 
		// tag is cleared at every end tag, so text between elements is not written into the Frame.
		tag = null;
	}
	
	public final void startDocument() //当读到xml文档开头时调用
			throws SAXException {
		super.startDocument();
	}
	
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) { //当读到开始元素时调用
		if ("scoreinfo".equals(localName)) {
			if (scores != null) {
				scores.clear();
				scores = null;
			}
			scores = new ArrayList();
			in_scoreinfo = true;
		}else if("score".equals(localName)){
			frame = new Frame();
		}
		tag = localName;
		text = "";
	}

}
