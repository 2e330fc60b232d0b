package com.hp.webapp.tablerock.devkit.proxy;

/**
 * A device answered with an HTTP status that is not 200.
 */
public class HTTPException extends Exception {

	private ErrorCodesFromProxy m_code;

	public HTTPException(ErrorCodesFromProxy code) {
		super(code.toString());
		m_code = code;
	}

	public ErrorCodesFromProxy getProxyErrorCode() {
		return m_code;
	}
}
