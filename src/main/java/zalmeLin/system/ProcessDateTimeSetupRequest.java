/*
 * Handles one device web request for a date-and-time setup page and decides which page the request
 * is forwarded to next. doRequest first reads the request parameters and resolves the device in
 * initializeParameters, then lets constructForwardPath build the forward query or an error page.
 * Only when that step returns false does it go on to the device: postToDevice for POST,
 * getFromDevice otherwise. postToDevice collects the date parts into the shared instance fields
 * and sends a single yyyyMMddHHmmss-style value with the other form fields. Any step may clear the
 * inherited m_forwardPath and replace it with an error page.
 */
package zalmeLin.system;

import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessDateTimeSetupRequest extends ComboDispatchee {
    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private String m_remoteHost;
    private String m_requestHeaders;
    private String m_queryString;
    private ServletContext m_servletContext;
    private HttpSession m_sessionContext;
    private String m_synthesizer;
    private Device m_device;
    private String m_deviceRequest;
    private String m_urlType;
    private String m_position;
    private String m_category;
    private String m_menu;
    private String m_altContent = null;
    private String m_propFilename;

    private String DateTimeValue;
    private String Year = null;
    private String Month = null;
    private String Day = null;
    private String Hour = null;
    private String Minute = null;
    private String Second = null;
    private String AMPM = null;
    private String HourType = null;
    private String DateandTime = null;

    public void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, EnumerationException {
        try {
            initializeParameters(request, response);
        } catch (IOException e) {
            this.m_forwardPath.delete(0, this.m_forwardPath.capacity());
            this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(e.getMessage());
            this.m_request.setAttribute("additionalInfo", request.getParameter("device"));
            LogFile.msg("dorequest: " + e.toString());
            return;
        }
        // constructForwardPath returns true when it has already chosen the reply (an error page or
        // a plain page with no device call), so the device is contacted only on false.
        if (!constructForwardPath()) {
            if (this.m_request.getMethod().equals("POST")) {
                postToDevice(this.m_deviceRequest);
            } else {
                getFromDevice(this.m_deviceRequest);
            }
        }
    }

    /**
     * The parameters shadow the fields of the same name, so each value is copied into its field
     * first and then read back through this.
     */
    private void initializeParameters(HttpServletRequest m_request, HttpServletResponse m_response) throws IOException, EnumerationException {
        this.m_request = m_request;
        this.m_response = m_response;
        this.m_remoteHost = this.m_request.getRemoteHost();
        this.m_queryString = this.m_request.getQueryString();
        this.m_sessionContext = this.m_request.getSession();
        this.m_servletContext = this.m_request.getSession().getServletContext();
        this.m_synthesizer = this.m_request.getParameter("synthesizer");
        String deviceRequest = this.m_request.getParameter("advDevice");
        this.m_deviceRequest = this.m_request.getParameter("devRequest");
        this.m_urlType = this.m_request.getParameter("urlType");
        this.m_category = this.m_request.getParameter("cat");
        this.m_position = this.m_request.getParameter("pos");
        this.m_menu = this.m_request.getParameter("menu");
        // The literal text "null" for menu is treated the same as an absent parameter, so
        // constructForwardPath falls back to its default of 0.
        if (this.m_menu != null && this.m_menu.equals("null")) {
            this.m_menu = null;
        }
        this.m_altContent = this.m_request.getParameter("altContent");
        // The device comes from advDevice here; without it m_device stays as it is, and
        // constructForwardPath may resolve it from the URL path.
        if (deviceRequest != null) {
            this.m_device = getDevice(deviceRequest);
        }
        // The device's localization base name picks the string resources used for later error
        // messages.
        if (this.m_device != null) {
            this.m_propFilename = (String) this.m_device.getElement("localizationBaseName");
            setStringFactory(this.m_request, this.m_propFilename);
        }
        // This caching header holds only for replies that skip the device, because postToDevice
        // and getFromDevice replace Cache-Control with no-cache.
        this.m_response.setHeader("Cache-Control", "public, max-age=3600");
    }

    private boolean constructForwardPath() throws ServletException, IOException {
        boolean replied = false;
        // delete up to capacity() empties the whole buffer, since capacity is never below length
        // and StringBuffer clamps the end index to the length.
        this.m_forwardPath.delete(0, this.m_forwardPath.capacity());
        if (this.m_device == null) {
            // With no device yet, getResourceURI resolves it from the URL and returns the rest of
            // the path, which must exist under the device's baseProductURI; when it does exist the
            // forward path is left empty.
            try {
                String parameters = getResourceURI(false);
                String baseProductUri = (String) this.m_device.getElement("baseProductURI");
                StringBuffer synthPagePath = new StringBuffer("/").append(baseProductUri).append(parameters);
                if (!doesResourceExistLocally(synthPagePath, this.m_servletContext)) {
                    this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_invalid_device_request");
                }
            } catch (EnumerationException e) {
                this.m_forwardPath.delete(0, this.m_forwardPath.capacity());
                this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_invalid_device_request");
            }
            replied = true;
        } else if (this.m_deviceRequest == null) {
            StringBuffer synthPagePath2 = new StringBuffer(new StringBuffer().append("/").append(this.m_synthesizer).toString());
            if (!doesResourceExistLocally(synthPagePath2, this.m_servletContext)) {
                this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_file_not_found").append("&").append("device").append("=").append(this.m_device.getElement("address"));
                this.m_request.setAttribute("additionalInfo", synthPagePath2);
            }
            replied = true;
        } else {
            String baseProductUri2 = (String) this.m_device.getElement("baseProductURI");
            StringBuffer synthPagePath3 = new StringBuffer(new StringBuffer().append("/").append(this.m_synthesizer).toString());
            if (doesResourceExistLocally(synthPagePath3, this.m_servletContext)) {
                // The forward path starts with a query string, device=address, and cat, pos and
                // menu follow it; a missing value is sent as 0.
                this.m_forwardPath.append("?").append("device").append("=").append(this.m_device.getElement("address"));
                // When cat is absent but pos or menu is present, none of the three is added. For
                // example, cat=2 with no pos and no menu gives "&cat=2&pos=0&menu=0".
                if (this.m_category == null && this.m_position == null && this.m_menu == null) {
                    this.m_forwardPath.append("&").append("cat").append("=").append("0").append("&").append("pos").append("=").append("0").append("&").append("menu").append("=").append("0");
                } else if (this.m_category != null) {
                    if (this.m_position == null) {
                        if (this.m_menu != null) {
                            this.m_forwardPath.append("&").append("cat").append("=").append(this.m_category).append("&").append("pos").append("=").append("0").append("&").append("menu").append("=").append(this.m_menu);
                        } else {
                            this.m_forwardPath.append("&").append("cat").append("=").append(this.m_category).append("&").append("pos").append("=").append("0").append("&").append("menu").append("=").append("0");
                        }
                    } else {
                        if (this.m_menu == null) {
                            this.m_forwardPath.append("&").append("cat").append("=").append(this.m_category).append("&").append("pos").append("=").append(this.m_position).append("&").append("menu").append("=").append("0");
                        } else {
                            this.m_forwardPath.append("&").append("cat").append("=").append(this.m_category).append("&").append("pos").append("=").append(this.m_position).append("&").append("menu").append("=").append(this.m_menu);
                        }
                        // altContent is passed on only when both cat and pos were given.
                        if (this.m_altContent != null) {
                            this.m_forwardPath.append("&").append("altContent").append("=").append(this.m_altContent);
                        }
                    }
                }
                this.m_request.setAttribute("device", this.m_device.getElement("address"));
            } else {
                this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_file_not_found").append("&").append("device").append("=").append(this.m_device.getElement("address"));
                this.m_request.setAttribute("additionalInfo", synthPagePath3);
                // Only this branch returns true; the success branch above returns false, so
                // doRequest goes on to call the device.
                replied = true;
            }
        }
        return replied;
    }

    /**
     * Sends the submitted form to the device as one batch and, on failure, replaces the forward
     * path with an error page built by processError.
     */
    private void postToDevice(String synthPageName) {
        HashMap pageParams = new HashMap();
        pageParams.put("synthPageName", synthPageName);
        String name = null;
        String value = null;
        Enumeration enum_ = this.m_request.getParameterNames();
        while (enum_.hasMoreElements()) {
            name = (String) enum_.nextElement();
            value = this.m_request.getParameter(name);
            String queryString = this.m_request.getQueryString();
            // The test matches the exact text name=value anywhere in the query string. For
            // example, with query "devRequest=p&cat=1", the parameter cat with value 1 is left
            // out, while a POST body field such as DateYear is kept.
            int testindex = queryString == null ? -1 : queryString.indexOf(new StringBuffer().append(name).append("=").append(value).toString());
            // only forward parameters that did not come in the query string
            if (testindex == -1) {
                pageParams.put(name, value);
            }
            // The date fields are captured whether or not they were forwarded, because they feed
            // DateTimeValue below.
            if (name.compareTo("DateYear") == 0) {
                this.Year = value;
            } else if (name.compareTo("DateMonth") == 0) {
                this.Month = value;
            } else if (name.compareTo("DateDay") == 0) {
                this.Day = value;
            } else if (name.compareTo("Hour") == 0) {
                this.Hour = value;
            } else if (name.compareTo("Minute") == 0) {
                this.Minute = value;
            } else if (name.compareTo("AMPM") == 0) {
                this.AMPM = value;
            } else if (name.compareTo("HourType") == 0) {
                this.HourType = value;
            } else if (name.compareTo("DateandTime") == 0) {
                this.DateandTime = value;
            }
        }
        // DateandTime "1" means the user entered the date and time by hand; any other value uses
        // the server's current clock.
        if (this.DateandTime.compareTo("1") == 0) {
            this.DateTimeValue = constructDateTime(this.Year, this.Month, this.Day, this.Hour, this.Minute, this.AMPM, this.HourType);
        } else {
            this.DateTimeValue = constructDateTime();
        }
        DebugOutput.println(new StringBuffer().append("DateTimeValue (to device) = ").append(this.DateTimeValue).toString(), 5);
        pageParams.put("DateTimeValue", this.DateTimeValue);
        // setMultipleElements receives every collected field plus synthPageName and DateTimeValue
        // in one call; a false result means the device rejected or failed the write.
        Attribute AttribList = (Attribute) this.m_device.getElement("DeviceLanguageAttribute");
        if (!AttribList.setMultipleElements(pageParams)) {
            processError(AttribList);
        }
        // The Expires date in the past, together with no-cache, stops browsers and proxies from
        // reusing a reply that reflects device state.
        this.m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        this.m_response.setHeader("Cache-Control", "no-cache");
        this.m_response.setHeader("Pragma", "no-cache");
    }

    /**
     * Reads the page's attributes from the device and forwards a copy of them to the page through
     * a request attribute.
     */
    private void getFromDevice(String synthPageName) {
        String scope;
        Attribute AttribList = (Attribute) this.m_device.getElement("DeviceLanguageAttribute");
        // Only a urlType of exactly POST_ONLY asks for the NoUpdate scope; null or any other value
        // gives a Complete read.
        if (this.m_urlType == null || !this.m_urlType.equals("POST_ONLY")) {
            scope = "Complete";
        } else {
            scope = "NoUpdate";
        }
        boolean readSuccess = AttribList.update(scope, synthPageName);
        // A missing prototypeUI element counts as false; when it is true the page is shown even if
        // the read failed.
        Boolean proto = (Boolean) this.m_device.getElement("prototypeUI");
        if (proto == null) {
            proto = Boolean.FALSE;
        }
        if (proto.booleanValue() || readSuccess) {
            this.m_request.setAttribute("deviceResponse", AttribList.duplicate());
            // The value added here names the request attribute set just above, and it is appended
            // to the query that constructForwardPath built.
            this.m_forwardPath.append("&").append("devResponse").append("=").append("deviceResponse");
        } else {
            processError(AttribList);
        }
        this.m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        this.m_response.setHeader("Cache-Control", "no-cache");
        this.m_response.setHeader("Pragma", "no-cache");
    }

    /**
     * Replaces any forward path already built with an error page. It uses the device's last error
     * as the message key, or res_err_unknown when there is none, and adds res_err_v2 from the
     * session's GlobalStrings as extra detail.
     */
    private void processError(Attribute AttribList) {
        this.m_forwardPath.delete(0, this.m_forwardPath.capacity());
        String message = AttribList.getLastError();
        String addErrInfo = ((StringFactory) this.m_request.getSession().getAttribute("GlobalStrings")).getString("res_err_v2");
        if (message == null) {
            this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_unknown").append("&").append("device").append("=").append(this.m_device.getElement("address"));
            this.m_request.setAttribute("additionalInfo", addErrInfo);
        } else {
            this.m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(message).append("&").append("device").append("=").append(this.m_device.getElement("address"));
            this.m_request.setAttribute("additionalInfo", addErrInfo);
        }
    }

    private String getResourceURI(boolean fullURIFlag) throws IOException, EnumerationException {
        StringBuffer URIBuff = new StringBuffer("");
        String pathInfo = this.m_request.getRequestURL().toString();
        StringTokenizer st = new StringTokenizer(pathInfo, "/");
        // skip the leading URL segments; the sixth one names the device
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String devName = st.nextToken();
        if (this.m_device == null) {
            this.m_device = getDevice(devName);
        }
        while (st.hasMoreTokens()) {
            URIBuff.append("/").append(st.nextToken());
        }
        // The query string is added only when fullURIFlag is set; constructForwardPath passes
        // false, so it gets the bare path.
        if (this.m_queryString != null && fullURIFlag) {
            URIBuff.append("?").append(this.m_queryString);
        }
        return URIBuff.toString();
    }

    /**
     * Joins the values exactly as they were received, with no padding, and always ends with "00"
     * for seconds. With HourType "0" and AMPM "1", an hour of "3" becomes "15"; otherwise the hour
     * is used unchanged.
     */
    private String constructDateTime(String year_value, String month_value, String day_value, String hour_value, String minute_value, String AMPM_value, String hour_type) {
        String DateTimeVal = null;
        if (hour_type.compareTo("0") == 0 && AMPM_value.compareTo("1") == 0) {
            hour_value = Integer.toString(Integer.parseInt(hour_value) + 12);
        }
        DateTimeVal = new StringBuffer().append(year_value).append(month_value).append(day_value).append(hour_value).append(minute_value).append("00").toString();
        return DateTimeVal;
    }

    /**
     * Builds a 14-digit yyyyMMddHHmmss value from the server's default Calendar. The numeric
     * fields are YEAR 1, MONTH 2 (zero-based, hence the +1), DAY_OF_MONTH 5, HOUR_OF_DAY 11,
     * MINUTE 12 and SECOND 13.
     */
    private String constructDateTime() {
        String DateTimeVal = null;
        Calendar DateTimeInfo = Calendar.getInstance();
        this.Year = Integer.toString(DateTimeInfo.get(1));
        int monthValue = DateTimeInfo.get(2) + 1;
        // Values from 1 to 9 get a leading zero so that each part is two digits. For example,
        // month index 0 becomes 1 and then "01", while day 12 stays "12".
        if (monthValue <= 0 || monthValue > 9) {
            this.Month = Integer.toString(monthValue);
        } else {
            this.Month = new StringBuffer().append("0").append(Integer.toString(monthValue)).toString();
        }
        int DayValue = DateTimeInfo.get(5);
        if (DayValue <= 0 || DayValue > 9) {
            this.Day = Integer.toString(DayValue);
        } else {
            this.Day = new StringBuffer().append("0").append(Integer.toString(DayValue)).toString();
        }
        int hourValue = DateTimeInfo.get(11);
        if (hourValue < 0 || hourValue > 9) {
            this.Hour = Integer.toString(hourValue);
        } else {
            this.Hour = new StringBuffer().append("0").append(Integer.toString(hourValue)).toString();
        }
        int MinuteValue = DateTimeInfo.get(12);
        if (MinuteValue < 0 || MinuteValue > 9) {
            this.Minute = Integer.toString(MinuteValue);
        } else {
            this.Minute = new StringBuffer().append("0").append(Integer.toString(MinuteValue)).toString();
        }
        int SecondValue = DateTimeInfo.get(13);
        if (SecondValue < 0 || SecondValue > 9) {
            this.Second = Integer.toString(SecondValue);
        } else {
            this.Second = new StringBuffer().append("0").append(Integer.toString(SecondValue)).toString();
        }
        DateTimeVal = new StringBuffer().append(this.Year).append(this.Month).append(this.Day).append(this.Hour).append(this.Minute).append(this.Second).toString();
        return DateTimeVal;
    }
}
