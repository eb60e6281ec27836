/*
 * SAX handler that collects the text inside return elements into returnValue and the text inside
 * exception elements into exception, matching tag names case-insensitively. characters may be
 * called several times for one text node, so each piece is appended. testSb records a flat echo of
 * every tag and text piece seen.
 */
package com.meltalia.duanqu.data.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 自定义的xml解析器，用于处理Webservice返回得到输请求结果，主要用于获取"return"标签之内的内容
 */
public class ParserJsonHandle extends DefaultHandler {

	/**
	 * 返回的json内容
	 */
	private String returnValue = null;

	/**
	 * xml标签
	 */
	private boolean isInReturn; // when enter return, set it true, use to get
								// the return result.
	private boolean isInException; // when it's true, get the Exception.
	private String exception;

	private StringBuffer testSb = new StringBuffer();

	public String getTest() {
		return testSb.toString();
	}

	public String getException() {
		return exception;
	}

	public String getReturnValue() {
		return returnValue;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Falls back to qName when the parser gives no local name, and lowercases so "Return" also
		// matches.
		String _tag = (localName.length() == 0 ? qName : localName)
				.toLowerCase().trim();
		testSb.append("<").append(_tag).append(">");
		if (_tag.equals("return")) {
			isInReturn = true;
		} else if (_tag.equals("exception")) {
			isInException = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String _tag = (localName.length() == 0 ? qName : localName)
				.toLowerCase().trim();
		testSb.append("</").append(_tag).append(">");
		if (_tag.equals("return")) {
			isInReturn = false;
		} else if (_tag.equals("exception")) {
			isInException = false;
		}
	}

	/**
	 * 解析字符内容
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		testSb.append(new String(ch, start, length));
		if (isInReturn) {
			// Starts from "" on the first chunk, so returnValue stays null when no return text was
			// seen.
			returnValue = (returnValue == null ? "" : returnValue)
					+ new String(ch, start, length);
		} else if (isInException) {
			exception = (exception == null ? "" : exception)
					+ new String(ch, start, length);
		}
	}
}
