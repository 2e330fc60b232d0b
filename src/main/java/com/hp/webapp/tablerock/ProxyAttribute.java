package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;
import com.hp.webapp.tablerock.devkit.proxy.HttpResponse;
import com.hp.webapp.tablerock.devkit.proxy.Proxy;
import com.hp.webapp.tablerock.devkit.proxy.ProxyReturnValue;

/**
 * A page of a device's embedded web server read through the proxy, as the
 * browser asked for it: update("Complete", request) sends the raw HTTP
 * request (HttpRequest.createRequest) to the device and keeps the answer's
 * body and headers. Errors are the res_ keys of ErrorCodesFromProxy.
 */
public class ProxyAttribute extends Attribute {

	private byte[] m_content;
	private HttpResponse m_response;

	/**
	 * @param requestHeaders the request to send
	 * @param readNow TRUE sends it now; the attribute is not made when that fails
	 */
	public ProxyAttribute(String requestHeaders, Device device, Boolean readNow) throws Exception {
		m_device = device;
		if (readNow.booleanValue() && !update("Complete", requestHeaders)) {
			throw new Exception(getLastError());
		}
	}

	public boolean update(String mode, String requestHeaders) {
		if (mode.equals("NoUpdate")) {
			return true;
		}
		ProxyReturnValue answer = new Proxy().startProcessing(m_device, requestHeaders);
		if (answer.getErrorCode() != ErrorCodesFromProxy.errOK) {
			setLastError(answer.getErrorCode().toString());
			return false;
		}
		setLastError(null);
		m_content = answer.getDeviceContent();
		m_response = answer.getProxyHttpResponse();
		return true;
	}

	public byte[] getDeviceContent() {
		return m_content;
	}

	public HttpResponse getProxyHttpResponse() {
		return m_response;
	}

	public Attribute duplicate() {
		return this;
	}
}
