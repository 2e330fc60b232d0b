package com.hp.webapp.tablerock.devkit.proxy;

/**
 * What a Proxy exchange gave: the body the device sent, the outcome, and the
 * device's response headers.
 */
public class ProxyReturnValue {

	private byte[] m_deviceContent;
	private ErrorCodesFromProxy m_errorCode;
	private boolean m_chunked;
	private HttpResponse m_httpResponse;

	public ProxyReturnValue() {
	}

	public byte[] getDeviceContent() {
		return m_deviceContent;
	}

	public void setDeviceContent(byte[] content) {
		m_deviceContent = content;
	}

	public ErrorCodesFromProxy getErrorCode() {
		return m_errorCode;
	}

	public void setErrorCode(ErrorCodesFromProxy code) {
		m_errorCode = code;
	}

	/**
	 * Whether the device sent the body chunked.
	 */
	public void setChunked(boolean chunked) {
		m_chunked = chunked;
	}

	public void setProxyHttpResponse(HttpResponse response) {
		m_httpResponse = response;
	}

	public HttpResponse getProxyHttpResponse() {
		return m_httpResponse;
	}
}
