/*
 * Resolves the folder that holds native client applications once, at construction. The launch
 * methods then ask the shared StatusClientMonitor to start a program, the scan or fax program, or
 * the default web browser on a given client. All state is static, so the constructor must run
 * before any launch method, and each new instance replaces the path and monitor used by every
 * caller. The folder is the USER_INSTALL_DIR entry of a shared-paths properties file under the
 * application path, joined to the NativeAppFolder preference with a backslash.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 *  Handles all native app launches
 *
 */
 
public class NativeAppLauncher
{
  private static ServletContext servletContext = null;
  private static StatusClientMonitor statusClientMonitor = null;
  private static String nativeAppPath = null;
  
  public NativeAppLauncher( ServletContext servletContext )
  {
    // The servlet context must already hold the StatClientMonitor attribute, because the static
    // launch methods call the monitor without a null check.
    NativeAppLauncher.servletContext = servletContext;
    statusClientMonitor = (StatusClientMonitor) NativeAppLauncher.servletContext.getAttribute("StatClientMonitor");
    String fname = (String)Preferences.getValue("PathToSharedPaths");
	  String appPath = (String)Preferences.getValue("NativeAppFolder");
	  
	  //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	  // Use the shared paths file to get the installation directory.  
	  //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	  String absPath = PersistenceManager.GetAppPath() + fname;
    File file = new File(absPath);

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // read in values from the properties file
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    Properties properties = new Properties();
    // If the file cannot be opened or read, the properties stay empty and nativeAppPath becomes
    // the empty string. With USER_INSTALL_DIR C:\Prog and NativeAppFolder Apps, it becomes
    // C:\Prog\Apps.
    try 
    {
      properties.load(new FileInputStream (file));
    }
    catch (Exception e) 
    {
      DebugOutput.println("NativeAppLauncher: Error: Could not load file", 1);
      nativeAppPath = "";
    }

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // Set the installation directory to native app path.
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    nativeAppPath = properties.isEmpty() ? "" : properties.getProperty("USER_INSTALL_DIR") + "\\" + appPath;
    
    // Register this instance in the servlet context
    servletContext.setAttribute("NatAppLauncher", this);
  }
  
  /**
   * Returns false only when an argument is null; otherwise it returns true once the request is
   * handed to the monitor. Path and parameters are both URL-encoded, so tool.exe under
   * C:\Prog\Apps is sent as C%3A%5CProg%5CApps%5Ctool.exe.
   */
  public static boolean launchNativeApp( String clientAddress, String appName, String appParams  )
  {
    boolean result = true;
    
    if( null == appName || null == appParams || null == clientAddress )
    {
      result = false;
      
      DebugOutput.println( "appNameAndParams or clientAddress is null", 3 );
    }
    else
    {
    
      String launchStr = nativeAppPath + "\\" + appName;
    
      statusClientMonitor.launchNativeApp( clientAddress, 
                                           URLEncoder.encode(launchStr),
                                           URLEncoder.encode(appParams) );
    }
    
    return result;
  }
  
  /**
   * The URL is sent URL-encoded; the result is false only for a null argument.
   */
  public static boolean launchDefaultWebBrowser( String clientAddress, String url )
  {
    boolean result = true;
    
    if ( null == clientAddress || null == url )
    {
      result = false;
      
      DebugOutput.println("launchDefaultWebBrowser: clientAddress or url is null", 1);
    }      
    else
    {
      DebugOutput.println("launchDefaultWebBrowser: URL = " + url, 3);
      
      statusClientMonitor.launchDefaultWebBrowser( clientAddress, URLEncoder.encode(url) );
    }
    
    return result;
  }
  
  /**
   * The program name comes from the ScanAppName preference; unlike launchNativeApp, neither the
   * path nor the parameters are URL-encoded before being passed on.
   */
  public static boolean launchScanApp( String clientAddress, String parameters )
  {
    boolean result = true;
    
    if ( null == clientAddress || null == parameters )
    {  
      result = false;
      DebugOutput.println("A passed parameter is null", 1);
    }
    else
    {
      String scanAppPath = nativeAppPath + "\\" + (String)Preferences.getValue("ScanAppName");
    
      statusClientMonitor.launchNativeApp( clientAddress, scanAppPath, parameters );
    }      
    return result;
  }
    
  /**
   * Same pattern as launchScanApp, with the program name taken from the FaxAppName preference.
   */
  public static boolean launchFaxApp( String clientAddress, String parameters )
  {  
    boolean result = true;
    
    if ( null == clientAddress || null == parameters )
    {
      result = false;
      DebugOutput.println("A passed parameter is null", 1);
    }      
    else
    {  
      String faxAppPath = nativeAppPath + "\\" + (String)Preferences.getValue("FaxAppName");
    
      statusClientMonitor.launchNativeApp( clientAddress, faxAppPath, parameters );
    }  
    return result;
  }  
}
