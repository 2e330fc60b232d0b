package com.hp.webapp.tablerock.devkit.proxy;

import java.io.IOException;

/**
 * A failure to reach or talk to a device; its error code is null when only a
 * message was given.
 */
public class IOProxyException extends IOException {

	private ErrorCodesFromProxy m_code;

	public IOProxyException(String message) {
		super(message);
	}

	public IOProxyException(ErrorCodesFromProxy code) {
		super(code.toString());
		m_code = code;
	}

	public ErrorCodesFromProxy getProxyErrorCode() {
		return m_code;
	}
}
