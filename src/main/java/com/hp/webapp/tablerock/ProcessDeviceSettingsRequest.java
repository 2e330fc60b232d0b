/*
 * Saves a device's settings to a local file or restores them from an uploaded file, then sets the
 * forward path to a confirmation page or an error page. doRequest first copies the request
 * parameters and the looked-up device into fields, then createAndProcessRequest branches on the
 * "deviceSettings" parameter. The "save" branch gathers each included settings tree from the
 * device or from prototype test files, merges them into one DOM document and writes it through a
 * stream opened from a save dialog. Any other value hands the uploaded body to the load handler.
 * The private helpers share state only through the instance fields, so initializeParameters must
 * run before the others.
 */
package com.hp.webapp.tablerock;

import CydeDor.deviceSettings.DeviceSettingsException;
import CydeDor.deviceSettings.DeviceSettingsTree;
import CydeDor.deviceSettings.LoadSettingsHandler;
import CydeDor.deviceSettings.SaveSettingsHandler;
import CydeDor.deviceSettings.TransformDomTree;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.IDebug;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.proxy.HTTPFileHandler;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Dispatch target that keeps all per-request values in instance fields, so every private helper
 * reads state set by initializeParameters instead of taking parameters.
 */
public class ProcessDeviceSettingsRequest extends ComboDispatchee implements IToolBoxConstants {

	private HttpServletRequest	m_request;
	private HttpServletResponse	m_response;
	private String				m_remoteHost;
	private String				m_requestHeaders;
	private String				m_queryString;
	private String				m_requestURI;
	private ServletContext		m_servletContext;
	
	private HttpSession			m_sessionContext;

	private Device				m_device;
	private String				m_position;
	/**
	 * Category and position keys from the "cat" and "pos" parameters; the save branch uses them to
	 * walk the device's layout attribute down to that page's tree URL.
	 */
	private String				m_category;
	private String				m_displayTextMapParam;
	private String				m_devRequest;
	
	private String				m_jspReturnPath;
	private StringFactory		m_sf;
	private String				m_baseServerURI = null;
	private String				m_devName = null;
	private Device				m_currentDevice = null;
	private String				m_deviceParam = null;
	private String				m_catParam = null;
	private String				m_posParam = null;
	private String				m_menuParam = null;
	
	/**
	 * Value of the "deviceSettings" parameter; exactly "save" selects the save branch and any
	 * other value selects the restore branch.
	 */
	private String				m_settingsOption = null;
	/**
	 * Message key for doRequest's error page; only the restore branch sets it, when the uploaded
	 * file is rejected, otherwise a generic failure key is used.
	 */
	private String				m_errorMsg;
	
	// Output Stream for device settings data file.
	private FileOutputStream	m_FPO = null;
	
	public ProcessDeviceSettingsRequest() {
		super();
		
		// Starting with no key lets doRequest fall back to the generic restore-failure key.
		m_errorMsg = null;
	}

	public void doRequest(HttpServletRequest request, HttpServletResponse
			response) throws ServletException, IOException, EnumerationException {
		
		// setup the request parameters as data members
		try {
		    // Must run first because every later step reads the fields it fills.
		    initializeParameters(request, response);
		} catch (IOException exc) {
            processError(exc.getMessage());
            // m_request is assigned before anything in initializeParameters can throw, so it can
            // carry the extra device attribute here.
            m_request.setAttribute("additionalInfo", request.getParameter("device"));
            LogFile.msg("dorequest: "+exc.toString()); 
            return;
	    };
					
		// save or restore the device settings
		if(createAndProcessRequest()) {
			// determine which jsp to foward the servlet to
			setForwardPath();
		} else {
			// Save failures use a single key; restore failures prefer the specific key recorded by
			// createAndProcessRequest when there is one.
			if(m_settingsOption.equals("save")) {
				processError("res_save_settings_failed");
			} else {
				if(m_errorMsg == null) {
					processError("res_restore_settings_failed");
				} else {
					processError(m_errorMsg);
				}
			}
		}
		
	}
	
	/**
	* Initialize all data members from the incoming request
	*
	* @param       request        Incoming request to the servlet
	* @param       response       Outgoing response
	*/
	private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException {
		m_request = request;
		m_response = response;
        m_servletContext = m_request.getSession().getServletContext();
        
		// get the device name
		m_devName = request.getParameter("advDevice");
		m_queryString = request.getQueryString();
		m_devRequest = request.getParameter("devRequest");
		m_category = request.getParameter("cat");
		m_position = request.getParameter("pos");
		m_displayTextMapParam = request.getParameter("textMap");
		m_settingsOption = request.getParameter("deviceSettings");
		
        // Localized string table kept in the session; getSaveFileOutputStream takes the dialog
        // title from it.
        m_sf = (StringFactory)request.getSession().getAttribute("GlobalStrings");
		// The device is looked up only when "advDevice" was sent; otherwise m_device stays null.
		if(m_devName != null) {
			// get the device attribute from the device collection.
			m_device = getDevice( m_devName );
		}
	}

	/**
	* Set the forward path to the proper jsp page.
	*
	*/
	
	private void setForwardPath() {
	    
	    // clear the string buffer.
		m_forwardPath.delete(0, m_forwardPath.capacity());
		try {    
            
            if(m_device != null) {          
                // Reads the same device again from the session's "DeviceManager" enumerator to get
                // the address used in the confirmation URL.
                m_currentDevice = ((DeviceEnumerator) m_request.getSession().getAttribute("DeviceManager")).getDevice(m_devName);
                if (m_currentDevice != null) {
                    m_deviceParam = (String)m_currentDevice.getElement("address");
                    m_catParam = m_request.getParameter("cat");
                    m_posParam = m_request.getParameter("pos");
                    m_menuParam = m_request.getParameter("menu");
                    
					m_request.getContextPath();
					
                    // The confirmation URL is built only when address, category, position and menu
                    // are all present; otherwise the forward path stays empty.
                    if (m_deviceParam != null && m_catParam != null && m_posParam != null
                        && m_menuParam != null) {
                        m_request.setAttribute("device", m_deviceParam);
                    	m_forwardPath.delete(0,m_forwardPath.capacity()); // delete the old contents
                    	// Example: address dev1, cat net, pos 2, menu m gives
                    	// "/Advanced.jsp?synthesizer=Advanced.jsp&advDevice=dev1&cat=net&pos=2&menu=m&altContent="
                    	// followed by the save-settings confirmation page, which Advanced.jsp
                    	// shows as its content.
                    	m_forwardPath.append("/").append("Advanced.jsp")
                    		.append("?").append("synthesizer").append("=").append("Advanced.jsp")
                    		.append("&").append("advDevice").append("=").append(m_deviceParam)
                    		.append("&").append("cat").append("=").append(m_catParam)
                    		.append("&").append("pos").append("=").append(m_posParam)
                    		.append("&").append("menu").append("=").append(m_menuParam)
                    		.append("&").append("altContent").append("=").append(
                    		"/products/CydeDor/deviceSettings/syn_set_dev_saveSettings_conf.jsp");

                        // Replaces the "device" attribute set above with the address taken from
                        // m_device.
                        m_request.setAttribute("device", m_device.getElement("address"));
                    }
                } 
            }    
        } catch (EnumerationException e) {
            DebugOutput.println("ProcessDeviceSettingsRequest:setForward: "+e.getMessage(),3);
            LogFile.msg("ProcessDeviceSettingsRequest:setForward: "+e.getMessage());
        } catch (Exception e) {
            DebugOutput.println("ProcessDeviceSettingsRequest:setForward: "+e.getMessage(),3);
            LogFile.msg("ProcessDeviceSettingsRequest:setForward: "+e.getMessage());
        }
    
	}
	
	/**
	 * Points the forward path at the error page, passing the message key and the device's address
	 * as query parameters; it dereferences m_device, so it needs the device found in
	 * initializeParameters.
	 */
	private void processError(String errorMsg) {
		// clear the string buffer.
		m_forwardPath.delete(0, m_forwardPath.capacity());
	    m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(errorMsg).append("&").append("device").append("=").append(m_device.getElement("address"));    
	}
	
    /**
     * Returns true when the chosen operation finished: for save, once a file was picked in the
     * dialog; for restore, once a non-empty upload was passed to the load handler.
     */
    private boolean createAndProcessRequest() {
        
        boolean			resVal = false;
        
        if(m_settingsOption.equals("save")) {
			m_request.getSession().setAttribute("deviceSettings", "saveSettings");
		
			// Look up the XML tree URL of the current category and position
			String URLpath = (String)((PositionAttribute)((CategoryAttribute)((LayoutAttribute)m_device.getElement("SynthesizerAttribute")).getElement(m_category)).getElement(m_position)).getElement("xmlTreeURL");;
			
			// Processing the tree URL fills a container of DeviceSettingsTree handlers, one for
			// each settings tree to consider.
			SaveSettingsHandler sSettings = new SaveSettingsHandler(URLpath, m_device);
			sSettings.ProcessSaveRequest();
			
			
			// Get the container that contains all of the trees and properties.
			Vector deviceSettings = sSettings.getDeviceSettingsContainer();    	

			// Open a save file dialog and then get an output stream.
			if(getSaveFileOutputStream()) {
			    
			    // Reached only after a save file was chosen; when the dialog is cancelled no tree
			    // data is fetched and the method returns false.
			    DeviceSettingsTree	handler = null;
		        HttpRequest			servletRequest = null;
		        String 				xmlFilename = null;
		        TransformDomTree	transform = null;
		        InputStream 		is = null;
		        int					i;
		        
		        // One transform collects every included tree, so all of them end up in a single
		        // output document.
		        transform = new TransformDomTree();
		        
				// For each one of the DeviceSettingsTrees
				for(i=0;i<deviceSettings.size();++i) {
						// Get Handler for the tree.
				    	handler = (DeviceSettingsTree) deviceSettings.get(i);
				    	
				    	// Trees whose include flag is not "true", in any letter case, are skipped.
				    	if(handler.getTreeIncludeElement().compareToIgnoreCase("true") == 0) {
									
								String styleSheet = handler.getTreeTransform();
								
								// The stylesheet is resolved under the product's transforms folder
								// below the HomePath preference.
								String styleSheetPath = Preferences.getValue("HomePath") + (String)m_device.getElement("baseProductURI") +"/"+ "transforms/" + styleSheet; 
									
								// In prototype mode the tree data comes from local test files
								// instead of the device.
								if(((Boolean)m_device.getElement("prototypeUI")).booleanValue()) {
									// Example: a tree URL ending in "/cfg/network.xml" maps to
									// "testXML/test_network.xml" under the product folder.
									xmlFilename = this.getXMLFilename(handler.getTreeURL());
										// Using test files name convention to get file name
									String testfilepath = Preferences.getValue("HomePath") + (String)m_device.getElement("baseProductURI") +"/"+ "testXML/test_" + xmlFilename;
									try {
										is = new FileInputStream(testfilepath);
									} catch(FileNotFoundException e) {
										DebugOutput.println("ProcessDeviceSettingsRequest:createAndProcessRequest: "+e.getMessage(),3);
									}
								} else { 
									// Otherwise the tree URL is requested from the device over
									// HTTP, and the response stream is what gets transformed.
									servletRequest = new HttpRequest(m_device);
									servletRequest.SendRequest(servletRequest.createRequest(handler.getTreeURL()));
									
									is = servletRequest.getResponseStream();
								}
								
								// Build the DOM document from the tree data
								transform.BuildDOMDocument(is, styleSheetPath, handler.getTreeConversion(), handler.getTreeConversionType(), handler.getTreeStandaloneElement());
				    	}
				}
					
				if(transform != null) {
				    // write the dom document to the save file
					if(m_FPO != null) {
						try {    
							// The whole merged document is written and the stream closed; a write
							// error is only logged.
							transform.outputDOM(m_FPO);
							m_FPO.close();
						} catch(IOException e) {
							DebugOutput.println("ProcessDeviceSettingsRequest:createAndProcessRequest: "+e.getMessage(),3);
						}
					}
				}
				
				// Success is reported once a file was chosen, even if writing the document failed.
				resVal = true;
			}
        } else {
		    // Record in the session that settings are being loaded.
			try {
				// Any option other than "save" is handled as a restore.
				m_request.getSession().setAttribute("deviceSettings", "loadSettings");
				
				Boolean		prototypeUI = (Boolean) m_device.getElement("prototypeUI"); 
				
			    // Create the Load Settings Handler.
				LoadSettingsHandler lSettings = new LoadSettingsHandler(m_device);
				
				// Create a File Processor to retrieve the Form Encoding File Portion.
				HTTPFileHandler	fileHandler = new HTTPFileHandler(new BufferedInputStream(m_request.getInputStream()));
				
				// Get the file body contents of the upload file.
				String fileName = fileHandler.getHttpFileBody();

				// An empty body means nothing was uploaded, so the result stays false and the
				// generic restore-failure key is used.
				if(!fileName.equalsIgnoreCase("")) {
					// process file with Load Settings Handler
				    String defaultDir = "defaults" + System.getProperty("file.separator") + "settings" + System.getProperty("file.separator");
					// The web application's default settings folder is passed along with the
					// uploaded content to sendCommands.
					String defaultPath = m_servletContext.getRealPath(defaultDir); 

					lSettings.sendCommands(fileName, defaultPath, m_device);
					
					resVal = true;
				}
			} catch(FileNotFoundException e) {
				DebugOutput.println("ProcessDeviceSettingsRequest:createAndProcessRequest: "+e.getMessage(),3);
				resVal = false;
			} catch(IOException e) {
				DebugOutput.println("ProcessDeviceSettingsRequest:createAndProcessRequest: "+e.getMessage(),3);
				resVal = false;
			} catch(DeviceSettingsException e) {
				DebugOutput.println("ProcessDeviceSettingsRequest:createAndProcessRequest: Invalid file.",3);
				resVal = false;
				// Only this failure sets a specific key, which doRequest shows instead of the
				// generic one.
				m_errorMsg = new String("res_err_device_settings_invalid_file");
			}
        }
        
	    return resVal;
    }
    
    /**
     * Cuts a URL down to its last path segment ending in ".xml", dropping anything after it:
     * "/a/b.xml?x=1" gives "b.xml". Returns an empty string when ".xml" does not occur.
     */
    private String getXMLFilename(String URLpath) {
		String				tmpXMLFilename = "";
		int					beginIndex;
		int					endIndex;
        
        if((endIndex = URLpath.indexOf(".xml")) > -1) {
        	tmpXMLFilename = URLpath.substring(0,endIndex);
        	if((beginIndex = tmpXMLFilename.lastIndexOf("/")) > -1) {
        		tmpXMLFilename = tmpXMLFilename.substring(beginIndex + 1);
        	}
        	tmpXMLFilename += ".xml";
        }
        
        return tmpXMLFilename;
    }
    
    /**
     * Shows a Save dialog and opens m_FPO on the picked file; returns true only when a file was
     * picked and the stream opened.
     */
    private boolean getSaveFileOutputStream() {
	    IDebug		iwin = null;
		FileDialog	getSaveFileName = null;
		String		fileName = null;
		String		dirName = null;
		boolean 	saveFileChosen = false;
		
		try {    
		    // Using debugwin to get the container for the file dialog.
			iwin = (IDebug)Class.forName( "com.hp.webapp.tablerock.devkit.DebugWin" ).newInstance();
			iwin.setTitle("Save File Window");
			iwin.setBounds(-100,-100,0,0);
			iwin.show();
		
			getSaveFileName = new FileDialog(iwin.getWindow(), m_sf.getString("res_save_settings_title"),FileDialog.SAVE);
			// The dialog opens with a "*.tbx" name filter in the current working directory.
			getSaveFileName.setFile("*.tbx");
			getSaveFileName.setDirectory(".");
			// FileDialog is modal, so this call blocks until the user confirms or cancels.
			getSaveFileName.show();
	
		    if(getSaveFileName.getFile() != null) {
		        // A name with no dot gets ".tbx" added: "backup" becomes "backup.tbx", while
		        // "backup.xml" is kept as is.
		        if (getSaveFileName.getFile().indexOf(".") > -1) {
		            fileName = new String(getSaveFileName.getFile());
		        } else {
		            fileName = new String(getSaveFileName.getFile()+".tbx");
		        }
			} else {
		        // On cancel a default name is formed, but no stream is opened for it below.
		        fileName = new String("settings.tbx");
			}
			
			// Directory and file name are joined with no separator added between them.
			dirName = new String(getSaveFileName.getDirectory() + fileName);
			if(getSaveFileName.getFile() != null) {
				m_FPO = new FileOutputStream(dirName);
				iwin.dispose();
				saveFileChosen = true;
			} else {
	       	 iwin.dispose();
			}
		} catch(FileNotFoundException e) {
			DebugOutput.println("ProcessDeviceSettingsRequest:getSaveFileOutputStream: "+e.getMessage(),3);
	    } catch (ClassNotFoundException e) {
			DebugOutput.println("ProcessDeviceSettingsRequest:getSaveFileOutputStream: " + e.getMessage(),3);
		} catch (IllegalAccessException e) {
			DebugOutput.println("ProcessDeviceSettingsRequest:getSaveFileOutputStream: " + e.getMessage(),3);
		} catch (InstantiationException e) {
			DebugOutput.println("ProcessDeviceSettingsRequest:getSaveFileOutputStream: " + e.getMessage(),3);
		}
		
		return saveFileChosen;
	}
	
	// utility to ensure a directory is created and exists
	private static synchronized boolean VerifyDirectory(String path) {
		File dlogDir = null;
		boolean exists = false;
		dlogDir = new File(path);
		try {
			if(!dlogDir.exists()) exists = dlogDir.mkdir();
			else exists = true;
		} catch(Exception exc) {
			DebugOutput.println("ProcessDeviceSettingsRequest:VerifyDirectory: "+exc.getMessage(),3);
			DebugOutput.printStackTrace(exc, 1);
			LogFile.msg("ProcessDeviceSettingsRequest:VerifyDirectory: "+exc.toString());
		}
		
		return exists;
	}

}
