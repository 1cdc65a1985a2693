package com.brabedex.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the HTML fragment of a feed item's description: its text and its first image.
 */
public class RssFeedDescriptionSAXParser extends DefaultHandler {

	public String description;
	public String thumbnailUrl;

	private final StringBuilder text = new StringBuilder();

	/**
	 * @throws Exception when the fragment is not well-formed
	 */
	public void parse(String htmlFragment) throws Exception {
		text.setLength(0);
		thumbnailUrl = null;
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new InputSource(new StringReader("<description>" + htmlFragment + "</description>")), this);
		description = text.toString().replaceAll("\\s+", " ").trim();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (thumbnailUrl == null && "img".equalsIgnoreCase(qName)) {
			thumbnailUrl = attributes.getValue("src");
		}
		text.append(' ');
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}
}
