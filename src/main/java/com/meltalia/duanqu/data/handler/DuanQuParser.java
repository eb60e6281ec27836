/*
 * Wraps one shared SAX parser, which is created on the first getDuanQuParser call and reused after
 * that, and runs a caller's DefaultHandler over an input stream. parse reports its outcome as a
 * boolean instead of throwing.
 */
package com.meltalia.duanqu.data.handler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DuanQuParser {
	
	private static DuanQuParser parser = null;
	
	private SAXParser saxParser = null;
	
	/**
	 * If the factory cannot build a parser, saxParser stays null and every parse call returns
	 * false.
	 */
	private DuanQuParser() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			saxParser = null;
		} catch (SAXException e) {
			saxParser = null;
		}
	}
	
	public static DuanQuParser getDuanQuParser() {
		if(parser == null) {
			parser = new DuanQuParser();
		}
		return parser;
	}
	
	public boolean parse(InputStream in, DefaultHandler handler) {
		if(saxParser == null) return false;
		if(in == null) return false;
		if(handler == null) return false;
		
		try {
			InputSource is = new InputSource(in);
			XMLReader reader = saxParser.getXMLReader();
			// 不解析外部实体
			try {
				// A reader that rejects either feature throws, and that is ignored, so parsing
				// still goes ahead.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				
			}
			reader.setContentHandler(handler);
			// The handler receives events as they are read, so after a false return it may still
			// hold partial results.
			reader.parse(is);
		} catch (SAXException e) {
			
			return false;
		} catch (IOException e) {
			
			return false;
		}
		
		return true;
	}

}
