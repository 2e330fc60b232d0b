package com.hp.webapp.tablerock.devkit.parser;

/**
 * An XML file could not be read.
 */
public class XMLParserException extends Exception {

	public XMLParserException(String message) {
		super(message);
	}
}
