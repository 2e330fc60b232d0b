/*
 * Names each outcome of a Proxy exchange with one shared constant that carries a resource key.
 * HTTPException, IOProxyException and ProxyReturnValue each hold one of these as the outcome they
 * report.
 */
package com.hp.webapp.tablerock.devkit.proxy;

/**
 * The outcome of a Proxy exchange with a device. The constants are compared
 * by identity; toString gives the res_ key of the text a user sees.
 */
public class ErrorCodesFromProxy {

	/**
	 * Unlike the other keys, the success key has no res_ prefix.
	 */
	public static final ErrorCodesFromProxy errOK = new ErrorCodesFromProxy("OK");
	public static final ErrorCodesFromProxy errConnection = new ErrorCodesFromProxy("res_err_no_connection");
	public static final ErrorCodesFromProxy errDeviceWriting = new ErrorCodesFromProxy("res_err_dev_write");
	public static final ErrorCodesFromProxy errDeviceReading = new ErrorCodesFromProxy("res_err_dev_read");
	public static final ErrorCodesFromProxy errHttp301 = new ErrorCodesFromProxy("res_err_http_301_moved_permanently");
	public static final ErrorCodesFromProxy errHttp400 = new ErrorCodesFromProxy("res_err_http_400_bad_request");
	public static final ErrorCodesFromProxy errHttp401 = new ErrorCodesFromProxy("res_err_http_401_unauthorized");
	public static final ErrorCodesFromProxy errHttp403 = new ErrorCodesFromProxy("res_err_http_403_forbidden");
	public static final ErrorCodesFromProxy errHttp404 = new ErrorCodesFromProxy("res_err_http_404_not_found");
	public static final ErrorCodesFromProxy errHttp406 = new ErrorCodesFromProxy("res_err_http_406_not_acceptable");
	public static final ErrorCodesFromProxy errHttp407 = new ErrorCodesFromProxy("res_err_http_407_proxy_authentication_required");
	public static final ErrorCodesFromProxy errHttp408 = new ErrorCodesFromProxy("res_err_http_408_request_timeout");
	public static final ErrorCodesFromProxy errHttp410 = new ErrorCodesFromProxy("res_err_http_410_gone");
	public static final ErrorCodesFromProxy errNoLibrary = new ErrorCodesFromProxy("res_err_device_not_available");
	public static final ErrorCodesFromProxy errInvalidDevice = new ErrorCodesFromProxy("res_err_invalid_device");

	private String m_resKey;

	/**
	 * equals is not overridden, so an instance made here never equals a constant, even when it has
	 * the same key.
	 */
	public ErrorCodesFromProxy(String resKey) {
		m_resKey = resKey;
	}

	/**
	 * HTTPException and IOProxyException pass this key on as their exception message.
	 */
	public String toString() {
		return m_resKey;
	}
}
