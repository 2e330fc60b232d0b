/*
 * Serves the status-client sockets. The Ipdaemon component raises connection, data, readiness and
 * error events on this listener, which admits at most maxStatClients connections and pairs each
 * connection id with its remote host in two mirror maps. Each incoming message is a block of lines
 * ended by a blank line, and its first line picks a handler: ENUM, QUEUE, LOCALE, GET, VERSION or
 * STATUS ALERTS. Handlers store results in clientAddressDataString under "<host>-<suffix>" keys
 * and notify listeners through fireElementChangeEvent. Replies go straight to the connection
 * recorded for the host, while alerts and launch requests go through the registry communicator
 * instead when the manager is connected. A host must connect before anything reaches it, and
 * LOCALE should precede GET SYSTRAY_TEXT.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import ipworks.IPWorksException;
import ipworks.Ipdaemon;
import ipworks.IpdaemonConnectedEvent;
import ipworks.IpdaemonConnectionRequestEvent;
import ipworks.IpdaemonDataInEvent;
import ipworks.IpdaemonDisconnectedEvent;
import ipworks.IpdaemonErrorEvent;
import ipworks.IpdaemonEventListener;
import ipworks.IpdaemonReadyToSendEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

/**
 * Handles the client connections to the StatusClientServer
 */

public class StatusClientMonitor extends ElementChangeHandler implements IpdaemonEventListener, IHWEPConstants, IAlertsConstants, IDevKitConstants
{
	// CONSTANTS
	public static final int maxStatClients = 16;
	public static final int ERROR = 0;
	public static final int WARNING = 1;

	// Data Members
	int currentConnectedStatClients = 0;

	/**
	 * Maps each connection id, as a boxed Integer, to the remote host reported when the connection
	 * came up. disconnected checks its keys to decide whether a closing connection needs cleanup.
	 */
	Map connectionIdClientAddress = null;
	/**
	 * Reverse map from host address to connection id, used by every send path to find the socket.
	 * Because it is keyed by host, a second connection from the same host replaces the earlier id.
	 */
	Map clientAddressConnectionId = null;
	/**
	 * Per-host data keyed "<host>-DevEnumData", "<host>-QueueStatus", "<host>-Locale" or
	 * "<host>-SupportsStatusAlerts". Values are Strings, a Locale or a Boolean depending on the
	 * suffix, and getStatusClientData reads them back by the same key.
	 */
	Map clientAddressDataString = null;
	/**
	 * Ids of connections for which the daemon has raised a ReadyToSend event. Entries leave only
	 * on disconnect, and isReadyToSend polls this set.
	 */
	Set connectionIdReadyToSend = null;

 	ServletContext servletContext = null;

 	/**
 	 * Always used through a cast to Ipdaemon, so the server object passed in must be an Ipdaemon
 	 * subclass for any send or lookup to work.
 	 */
 	StatusClientServer daemonServer = null;

 	String m_clientAddress = null;
 	/**
 	 * One field shared by all clients, so it holds the version from whichever client sent VERSION
 	 * last.
 	 */
 	String m_clientVersion = null;
 	/**
 	 * Sent back to every client in the reply to its VERSION line.
 	 */
 	String m_monitorVersion = "100";
 	/**
 	 * Context root taken in the constructor, or later set by setBaseServerURI, and spliced into
 	 * the DefaultURL of the tray text.
 	 */
 	String baseServerURI = null;
 	/**
 	 * Port placed between the local address and the context root in the DefaultURL of the tray
 	 * text.
 	 */
 	String systemPort = "5225";
 	/**
 	 * Holds only the most recent code from an error event; each new error overwrites it.
 	 */
 	int errorCode = 0;
 	
 	/**
 	 * CRLF CRLF terminator set as each connection's EOL, so one DataIn event normally carries one
 	 * whole message ending in a blank line. It stays null if the encoding lookup failed.
 	 */
 	byte[] eolBytes = null;
 	
 	/**
 	 * Filled by processENUM with "PortName=...\n" line keys and device text values. The
 	 * queue-status timer task reads it and prefixes each value with a Queue= line.
 	 */
 	Map queueStatusMap = new HashMap();
 	/**
 	 * Fixed sample alert, filled once by createDummyAlertInfo during construction.
 	 */
 	AlertInfo dummyAI = new AlertInfo();	// JUST A DUMMY ALERT OBJECT

 	/**
 	 * CONSTRUCTOR
 	 * @param daemonServer - the StatusClientServer object
 	 * @param servletContext - the servlet context
 	 */
	public StatusClientMonitor(StatusClientServer daemonServer, ServletContext servletContext) 
	{
    	DebugOutput.println("Enter - StatusClientMonitor constructor >", 1);

    	this.servletContext   = servletContext;

    	this.daemonServer = daemonServer;

		// The maps are built before this object registers as a listener, so any event delivered to
		// it finds them in place.
		connectionIdClientAddress = new HashMap();
		clientAddressConnectionId = new HashMap();
		clientAddressDataString = new HashMap();
		connectionIdReadyToSend = new HashSet();
 	
		try
		{
			// UnsupportedEncodingException is an IOException, so a failed lookup is only logged
			// and leaves eolBytes null.
			eolBytes = "\r\n\r\n".getBytes("UTF-8");
		}
		catch(IOException e)
		{
			DebugOutput.printStackTrace(e, 1);
		}
		
		// Set up listener for StatusClient Server
		try
		{
			// A server that is not an Ipdaemon throws ClassCastException here. That is logged, and
			// this monitor then receives no events.
			Ipdaemon daemon = (Ipdaemon)daemonServer;
			daemon.addIpdaemonEventListener(this);
		}
		catch(Exception e)
		{
			DebugOutput.printStackTrace(e, 1);
		}
		
		// Create a hard-coded dummy AlertInfo so that it is always available
		createDummyAlertInfo();

    	baseServerURI = ToolboxUtilities.getContextRoot(servletContext);
    	
		// Stored in the servlet context under this name so other code can look up the running
		// monitor.
		servletContext.setAttribute("StatClientMonitor", this);
		
 		DebugOutput.println("Exit - StatusClientMonitor constructor <", 1);
	}

	/**
	 * Invoked when connection is made from an incoming client
	 * The IPWorks framework instantiates an IpdaemonConnectedEvent 
	 * object to capture connection details
	 * param connectedEvent the object containing connection information
	 */
	public synchronized void connected(IpdaemonConnectedEvent connectedEvent)
	{
		String remoteHost = null;

		// A status code of 0 means the connection is up; only then is the EOL set and the host
		// recorded.
		if(0 == connectedEvent.statusCode)
		{
			// Setting the EOL per connection makes DataIn events split input at the blank-line
			// terminator and flag it through EOL, which dataIn checks.
			try
			{
				((Ipdaemon)daemonServer).setEOL(connectedEvent.connectionId, eolBytes);
				remoteHost = ((Ipdaemon)daemonServer).getRemoteHost(connectedEvent.connectionId);
			}
			catch(Exception e) 
			{
				DebugOutput.printStackTrace(e, 1);
			}

			// If the host lookup threw, null is stored both as the address for this id and as a
			// key in the reverse map.
			connectionIdClientAddress.put(new Integer(connectedEvent.connectionId), remoteHost);

			clientAddressConnectionId.put(remoteHost, new Integer(connectedEvent.connectionId));
		}
		else
		{
			// Undoes the increment made when connectionRequest accepted this connection, since it
			// never came up.
			currentConnectedStatClients--;
			DebugOutput.println("Error: " + connectedEvent.statusCode, 1);
			DebugOutput.println("Description: " + connectedEvent.description, 1);
		}
	}

	/**
	 * Invoked when connection is requested from an incoming client
	 * The IPWorks framework instantiates an IpdaemonConnectionRequestEvent 
	 * object to capture connection details
	 * param connReqEvent the object containing connection information
	 */
	public synchronized void connectionRequest(IpdaemonConnectionRequestEvent connReqEvent)
	{
		DebugOutput.println("StatusClientMonitor - connectionRequest >", 1);
         
 		Ipdaemon ipD = (Ipdaemon)daemonServer;
		// The limit checks the daemon's own live connection count, not
		// currentConnectedStatClients. With 16 connections already open, the request is refused.
		if(ipD.getConnectionCount() < maxStatClients)
		{
			connReqEvent.accept 	   = true;
			// Balanced by a decrement in connected on failure, or in disconnected.
			currentConnectedStatClients++;

			try
			{
				// These setters act on the daemon as a whole rather than on the new connection,
				// and failures are only logged.
				ipD.setInBufferSize(32768);
				ipD.setOutBufferSize(32768);
			}
			catch(IPWorksException e)
			{
			    DebugOutput.printStackTrace(e, 1);
			}
		}
		else
		{
			connReqEvent.accept = false;
		}

		DebugOutput.println("StatusClientMonitor - connectionRequest <", 1);		
	}

	/**
	 * Invoked when data is sent from a client over the connection
	 * The IPWorks framework instantiates an IpdaemonDataInEvent 
	 * object to capture input data and send it to the process method 
	 * for further processing
	 * @param dataInEvent the object containing data information
	 */
	public void dataIn(IpdaemonDataInEvent dataInEvent)
	{
		// EOL false means the text arrived without the blank-line terminator.
		if(false == dataInEvent.EOL)
		{
		    DebugOutput.println("Incoming data does not have proper EOL: ", 1);
 		    // Only unterminated data shorter than 32768 bytes counts as malformed and closes the
 		    // connection. Longer data, and any case where the disconnect throws, falls through to
 		    // normal processing below.
 		    if(32768 > dataInEvent.text.length)
 		    {
 		        try
 		        {
 		            String clientAddress = ((Ipdaemon)daemonServer).getRemoteHost(dataInEvent.connectionId);

 		            if(null != clientAddress)
 		            {
 		                DebugOutput.println(new StringBuffer().append(" clientAddress = ").append(clientAddress).toString(), 1);
 		            }
 		            else
 		            {
 		                DebugOutput.println("clientAddress is null", 1);
 		            }
 		            ((Ipdaemon)daemonServer).disconnect(dataInEvent.connectionId);

 		            DebugOutput.println("Due to malformed data, StatusClientMonitor has disconnected from StatusClient", 1);

 		            // Returning here keeps the dropped data out of processStatusClientData.
 		            return;
 		        }
	 		    catch(IPWorksException e)
	 		    {
	 		        DebugOutput.printStackTrace(e, 1);
	 		    }
 		    }
		}
		
		// Terminated data is parsed here, along with the unterminated cases above that were not
		// dropped.
		processStatusClientData(dataInEvent);
	}

	/**
	 * Invoked when a client disconnects
	 * The IPWorks framework instantiates an IpdaemonDisconnectedEvent 
	 * object to capture connection details
	 * param disconnectedEvent the object containing connection information
	 *
	 */
	public void disconnected(IpdaemonDisconnectedEvent disconnectedEvent)
	{
		String clientAddress = null;
		
		try
		{
			// If the lookup fails, the address stays null.
			clientAddress = ((Ipdaemon)daemonServer).getRemoteHost(disconnectedEvent.connectionId);
		}
		catch(IPWorksException e)
		{
			DebugOutput.println(e.getLocalizedMessage(), 1);
		}
		
		synchronized(this)
		{
			currentConnectedStatClients--;
		}

		// Only connections recorded by a successful connected event are cleaned up and announced;
		// others just lower the counter.
		if(connectionIdClientAddress.containsKey(new Integer(disconnectedEvent.connectionId)))
		{
			// The comparison only picks a log message; cleanup below runs either way.
			if(clientAddress.equalsIgnoreCase((String)connectionIdClientAddress.get(new Integer(disconnectedEvent.connectionId))))
			{
				DebugOutput.println("disconnect: clientAddress and event's clientAddress are the same", 1);
			}
			else
			{
				DebugOutput.println("disconnect: clientAddress and event's clientAddress are NOT the same", 1);
			}
			
			connectionIdClientAddress.remove(new Integer(disconnectedEvent.connectionId));					
			// The reverse entry is removed by the host the daemon reports now, not by the value
			// stored at connect time.
			clientAddressConnectionId.remove(clientAddress);
			connectionIdReadyToSend.remove(new Integer(disconnectedEvent.connectionId));

			// Listeners receive the host as the first argument and "DISCONNECTED" as the third.
			// The queue and enumeration events use other argument orders.
			fireElementChangeEvent(clientAddress, null, "DISCONNECTED");
		}
	}

	/**
	 * Invoked when error occurs with the connection
	 * The IPWorks framework instantiates an IpdaemonErrorEvent 
	 * object to capture Error information and send it to the process method 
	 * for further processing
	 * @param errorEvent the object containing error information
	 */
	public void error(IpdaemonErrorEvent errorEvent)
	{
		errorCode = errorEvent.errorCode;
		DebugOutput.println("Error: " + errorEvent.errorCode + " - " + errorEvent.description, 1);
	}

	public void readyToSend(IpdaemonReadyToSendEvent rtsEvent)
	{
		// The daemon raises this when a connection can take more data. The id stays in the set
		// until disconnected removes it.
		connectionIdReadyToSend.add(new Integer(rtsEvent.connectionId));
	}
	

	//=======================================================================
	//======= The following methods are used for Alerts ======================================	

 	public void sendAlert(String clientAddress, AlertInfo alertInfo)
  	{
  		byte[] data = null;
 		ByteArrayOutputStream alertDataStream = new ByteArrayOutputStream();
 		BufferedWriter alertDataWriter = null;
 		StringBuffer alertTextBuff = new StringBuffer();
 		// Fetched before the route is chosen, but used only on the manager route.
 		ToolboxRegistryCommunicatorServlet toolboxRegistry = (ToolboxRegistryCommunicatorServlet)servletContext.getAttribute("ToolboxRegistryCommunicatorObject");

 		// When the manager is connected, the alert goes to it and nothing is written to the socket
 		// here.
 		if(true == ToolboxUtilities.getIsToolboxManagerConnected(servletContext))
 		{
 			toolboxRegistry.sendAlertDataToManager(alertInfo, clientAddress);
 		}
 		else
 		{
 			try
 			{
 				/*
 				 * Open output streams
 				*/
 				alertDataWriter = new BufferedWriter(new OutputStreamWriter(alertDataStream, "UTF-8"));
 				
 				/*
 				 *  Format the data that applet and alerts window will use.
 				*/
 				if(0 == alertInfo.getStatus()) // retract alert
 				{
 					DebugOutput.println("sendAlert: Retracting Alert", 1);
 					
					 // A retraction carries only the id; for example, id 7 gives "ALERT
					 // RETRACT\r\nId=7\r\n\r\n". The closing blank line matches the message
					 // terminator used on these connections.
					 alertDataWriter.write("ALERT RETRACT");
					 alertDataWriter.write("\r\n");
					 alertDataWriter.write("Id=");
					 alertDataWriter.write(String.valueOf(alertInfo.getId()));
	
					 alertDataWriter.write("\r\n\r\n");
 				}
 				else // Alert Present
 				{
 					// Any non-zero status shows the alert as key=value lines in the fixed order
 					// below, ending with Caption and a blank line.
 					DebugOutput.println("sendAlert: Sending Alert", 1);

 					alertDataWriter.write("ALERT SHOW");
 					alertDataWriter.write("\r\n");
 					
 					alertDataWriter.write("Id=");
 					alertDataWriter.write(String.valueOf(alertInfo.getId()));
 					alertDataWriter.write("\r\n");

 					alertDataWriter.write("Severity=");
 					alertDataWriter.write(alertInfo.getSeverity());
 					alertDataWriter.write("\r\n");
 					
					String alertSeverityText = alertInfo.getSeverityText();
 					alertDataWriter.write("SeverityText=");
 					alertDataWriter.write(alertSeverityText);
 					alertDataWriter.write("\r\n");
 					
 					alertDataWriter.write("NotifyBy=");
 					alertDataWriter.write(alertInfo.getNotifyBy());
 					alertDataWriter.write("\r\n");

 					alertDataWriter.write("PrinterName=");
 					alertDataWriter.write(alertInfo.getFriendlyName());
 					alertDataWriter.write("\r\n");

 					alertDataWriter.write("DriverName=");
 					alertDataWriter.write(alertInfo.getDevModel());
 					alertDataWriter.write("\r\n");

 					alertDataWriter.write("PortName=");
 					alertDataWriter.write(alertInfo.getDevAddress());
 					alertDataWriter.write("\r\n");

 					alertDataWriter.write("LongDescription=");
 					// The extra long description, if any, is appended straight after the long one
 					// with no separator, on the same LongDescription line.
 					alertTextBuff.append(alertInfo.getLongDescription());
 					
 					String alertExtraLongDesc = null;
 					alertExtraLongDesc = alertInfo.getExtraLongDesc();
 					if(null != alertExtraLongDesc)
 					{
 						alertTextBuff.append(alertExtraLongDesc);
	 				}
 					
 					alertDataWriter.write(alertTextBuff.toString());
 					alertDataWriter.write("\r\n");
 					
 					alertDataWriter.write("ShortDescription=");
 					alertDataWriter.write(alertInfo.getShortDescription());
 					alertDataWriter.write("\r\n");
 					
 					// Each optional link is written as a Text line followed by a URL line, and
 					// only when both the URL and its text are non-null. The four link blocks that
 					// follow obey the same rule.
 					if(null != alertInfo.getOrderSuppliesURL() )
 					{
 						String alertOrderSuppliesURLText = alertInfo.getOrderSuppliesURLText();
 						
 						if(null != alertOrderSuppliesURLText)
 						{
						    alertDataWriter.write("OrderSuppliesURLText=");
						    alertDataWriter.write(alertOrderSuppliesURLText);
						    alertDataWriter.write("\r\n");

						    String alertOrderSuppliesURL = alertInfo.getOrderSuppliesURL();
						    alertDataWriter.write("OrderSuppliesURL="); 
						    alertDataWriter.write(alertOrderSuppliesURL);
						    alertDataWriter.write("\r\n");  
 						}
	   				}

 					if(null != alertInfo.getDeviceStatusURL() )
 					{
 						String alertDeviceStatusURLText = alertInfo.getDeviceStatusURLText();
 						
 						if(null != alertDeviceStatusURLText)
 						{
 					 	    alertDataWriter.write("DeviceStatusURLText=");
 							alertDataWriter.write(alertDeviceStatusURLText);
 							alertDataWriter.write("\r\n");
 									
 							String alertDeviceStatusURL = alertInfo.getDeviceStatusURL();
 							alertDataWriter.write("DeviceStatusURL=");
 							alertDataWriter.write(alertDeviceStatusURL);
 							alertDataWriter.write("\r\n");	
 						}
					}

	 				if(null != alertInfo.getSuppliesStatusURL())
	 				{
	 					String alertSuppliesStatusURLText = alertInfo.getSuppliesStatusURLText();
	 					
	 					if(null != alertSuppliesStatusURLText)
	 					{
							alertDataWriter.write("SuppliesStatusURLText=");
 							alertDataWriter.write(alertSuppliesStatusURLText);
 							alertDataWriter.write("\r\n");
 									
 							String alertSuppliesStatusURL = alertInfo.getSuppliesStatusURL();
 							alertDataWriter.write("SuppliesStatusURL=");
 							alertDataWriter.write(alertSuppliesStatusURL);
 							alertDataWriter.write("\r\n");           
	 					}
					}

	 				if(null != alertInfo.getAlertURL())
	 				{
	 					String alertAlertURLText = alertInfo.getAlertURLText();
	 					
	 					if(null != alertAlertURLText)
	 					{
							alertDataWriter.write("AlertURLText=");
 					 	    alertDataWriter.write(alertAlertURLText);
							alertDataWriter.write("\r\n");
									
							String alertAlertURL = alertInfo.getAlertURL();
							alertDataWriter.write("AlertURL=");
							alertDataWriter.write(alertAlertURL);
							alertDataWriter.write("\r\n");                
	 					}

					}

	 				if(null != alertInfo.getHelpURL())
	 				{
	 					String alertHelpURLText = alertInfo.getHelpURLText();
	 					
	 					if(null != alertHelpURLText)
	 					{
 							alertDataWriter.write("HelpURLText=");
							alertDataWriter.write(alertHelpURLText);
							alertDataWriter.write("\r\n");
									
							String alertHelpURL = alertInfo.getHelpURL();
							alertDataWriter.write("HelpURL=");
							alertDataWriter.write(alertHelpURL);
							alertDataWriter.write("\r\n");        
	   				    }

					}
					
					/*
					* Generate our caption for the client
					*/
					String alertCaption = alertInfo.getCaption();
					// The double CRLF after Caption ends the message for the client.
					alertDataWriter.write("Caption=");
					alertDataWriter.write(alertCaption);
					alertDataWriter.write("\r\n\r\n");
	   			}

	 		}
			catch(IOException e)
			{
			    DebugOutput.println(e.getLocalizedMessage(), 1);
			}	
 			
			try
			{
			    // The BufferedWriter holds the text until flushed; without this, toByteArray would
			    // miss the buffered part of the alert.
			    alertDataWriter.flush();
			    
			    data = alertDataStream.toByteArray();
			    
			    // When no connection is recorded for the host, the formatted alert is dropped
			    // without a log line.
			    Integer idx1 = (Integer)clientAddressConnectionId.get(clientAddress);

			    if(null != idx1)
			    {
			        try
			        {
			            ((Ipdaemon)daemonServer).send(idx1, data);
			        }
			        catch(Exception e1)
			        {
			            DebugOutput.println(e1.getMessage(), 1);
			        }
			    }
			}
			catch(IOException e)
			{
			    DebugOutput.println(e.getLocalizedMessage(), 1);
			}
		}
 	}

	/**
	 * Parse out and return value of Key/Value pair if present
	 * @param key - to get value for
	 * @param rawDataStr - input string data to parse
	 * @return value for input key if both key and value are present
	 *         empty string otherwise
	 */
 	public String getValue(String key, String rawDataStr)
	{
		String parsedStr = "";
		
		if(null != rawDataStr)
		{
			parsedStr = rawDataStr.trim();
		
			if(parsedStr.length() > 0)
			{
				// Drops as many leading characters as the key has, without checking that the text
				// starts with the key. For example, key "Id=" with raw "  Id= 7 " trims to "Id=
				// 7", and substring(3) then trim gives "7". Null or blank input yields "", and
				// non-blank input shorter than the key throws StringIndexOutOfBoundsException.
				parsedStr = parsedStr.substring(key.length()).trim();
			}
		}
		
		return parsedStr;
	}

	//=======================================================================
	//=============== Local Methods ========================================    
	
	/*
	 * Sends Data to the client
	 */
 	public void sendDataToClient(String clientAddress, String textToSend)
	{
		Integer connectionId = null;
		
		// The text goes to the connection recorded for the host. Without one, or with null text,
		// nothing is sent and nothing is logged.
		connectionId = (Integer)clientAddressConnectionId.get(clientAddress);

		if(null != textToSend && null != connectionId)
		{

		    try
		    {
			Ipdaemon ipD = (Ipdaemon)daemonServer;
			// Send failures are logged and swallowed, so callers get no signal.
			ipD.send(connectionId, textToSend.getBytes("UTF-8"));
		    }
		    catch(Exception e)
		    {
			DebugOutput.println(e.getMessage(), 1);
		    }   
		}
	}

	// queue status
	private void sendTimedQueueStatus(long seconds)
	{
		// The task first runs after 30000 ms, and the argument is passed straight through as the
		// Timer period, which Timer counts in milliseconds. Each call creates a new Timer thread.
		new Timer().schedule(new QueueStatusTimerTask(this), 30000, seconds);
	}

	/**
	 * Periodically replays every device entry from queueStatusMap to listeners as a queue-status
	 * message.
	 */
	private static class QueueStatusTimerTask extends TimerTask
	{
		/**
		 * Flips after every run, so the Queue= prefix alternates between IDLE and PRINTING from
		 * run to run, starting with IDLE.
		 */
		boolean isPrinting;
		/**
		 * Reused for every entry and cleared after each event.
		 */
		StringBuffer buf;
		private final StatusClientMonitor statusClientMonitor;

		private QueueStatusTimerTask(StatusClientMonitor statusClientMonitor)
		{
			this.statusClientMonitor = statusClientMonitor;
			this.isPrinting = false;
			this.buf = new StringBuffer();
		}

		public void run()
		{
			String printerStatusString = null;
			
			if(this.isPrinting)
			{
				printerStatusString = "Queue=PRINTING" + "\n";
			}
			else
			{
				printerStatusString = "Queue=IDLE" + "\n";
			}
			
			// Iterates the live map that processENUM writes to.
			Iterator queues = this.statusClientMonitor.queueStatusMap.keySet().iterator();

			DebugOutput.println("*** QUEUE STATUS ***", 1);

			while(queues.hasNext())
			{
				this.buf.append(printerStatusString);
				this.buf.append(this.statusClientMonitor.queueStatusMap.get((String)queues.next()));
				// Each entry becomes "Queue=IDLE\n" or "Queue=PRINTING\n" followed by the stored
				// device text, fired with the loopback address as the source.
				this.statusClientMonitor.fireElementChangeEvent("127.0.0.1", null, this.buf.toString());// *** should NOT be hard-coded address

				// debug
				DebugOutput.println(this.buf.toString(), 1);

				// delete clamps the end index to the current length, so passing the capacity
				// clears the whole buffer.
				this.buf.delete(0, this.buf.capacity());
			}
			this.isPrinting = (!this.isPrinting);
		}
	}

	/**
	 * Decodes one message as UTF-8 and dispatches on its first line; a blank first line ends
	 * processing. Handlers read their remaining lines from the same reader, so each consumes only
	 * the lines after the command.
	 */
	private void processStatusClientData(IpdaemonDataInEvent ipDaemonDataInEv)
	{
	    String clientAddress = null;
	    InputStreamReader isr1 = null;
	    BufferedReader br = null;
	    String oneLine = null;
	    int dataLength = 0;
	    
	    ByteArrayInputStream bais = null;
	    byte[] incomingBuff = null;

	    int idx = ipDaemonDataInEv.connectionId;
	    incomingBuff = ipDaemonDataInEv.text;
	    dataLength = incomingBuff.length;
	    
	    if((null != incomingBuff) && (0 != incomingBuff.length))
	    {
	    	boolean lastLine = ipDaemonDataInEv.EOL; // EOF
	    	
	    	DebugOutput.println(new StringBuffer().append("StatusClientData: EOF = ").append((lastLine ? "true" : "false")).toString(), 1);
	    	
	    	try
	    	{
	    		// The host is looked up from the daemon again rather than taken from
	    		// connectionIdClientAddress.
	    		clientAddress = ((Ipdaemon)daemonServer).getRemoteHost(ipDaemonDataInEv.connectionId);
	    	}
	    	catch(Exception e)
	    	{
	    		DebugOutput.println(e.getLocalizedMessage(), 1);
	    	}

	    	if(null == clientAddress)
	    	{
	    		// fall back to the loopback address when the remote host is unknown
	    		DebugOutput.println("Setting clientAddress to 127.0.0.1", 1);

	    		// With an unknown host, results are stored and sent under the loopback address.
	    		// Replies then reach a client only if a connection is recorded for that address.
	    		clientAddress = "127.0.0.1";
	    	}
	    	
	    	DebugOutput.println(new StringBuffer().append("ConnectionId: ").append(ipDaemonDataInEv.connectionId).append(", clientAddress: ").append(clientAddress).toString(), 1);

	    	bais = new ByteArrayInputStream(incomingBuff);

	    	try
	    	{
	    		isr1 = new InputStreamReader(bais, "UTF-8");

	    		br = new BufferedReader(isr1);
	    	}
	    	catch(UnsupportedEncodingException e)
	    	{
	    		DebugOutput.println(e.getLocalizedMessage(), 1);
	    	}

	    	try
	    	{
	    		// If the reader could not be made, this throws NullPointerException. The catch
	    		// below logs it, leaving oneLine null.
	    		oneLine = br.readLine();
	    	}
	    	catch(Exception e)
	    	{
	    		DebugOutput.println(e.getMessage(), 1);
	    	}

	    	DebugOutput.println("StatusClientMonitor: processStatusClientData", 1);

	    	// An empty or whitespace-only first line ends processing without a reply.
	    	if((null == oneLine) || (0 == oneLine.trim().length()))
	    	{
	    		DebugOutput.println("StatusClientMonitor: processStatusClientData: SC data (oneLine) IS null", 1);
	    	}
	    	else
	    	{
	    		DebugOutput.println("StatusClientMonitor: processStatusClientData: SC data (oneLine) is NOT null", 1); // debug
	    		
	    		oneLine = oneLine.trim();
	    		// it's either "ENUM", "QUEUE", "LOCALE", "GET", "VERSION" or "STATUS ALERTS"
	    		
	    		DebugOutput.println(oneLine, 1);

	    		// Prefix tests run in this order and the first match wins; a line matching none is
	    		// ignored.
	    		if(oneLine.startsWith("ENUM")) 
	    		{
	    			processENUM(oneLine, br, clientAddress);
	    		}
	    		else if(oneLine.startsWith("QUEUE")) 
	    		{
	    			processQUEUE(oneLine, br, clientAddress);
	    		}
	    		else if(oneLine.startsWith("LOCALE")) 
	    		{
	    			processLOCALE(oneLine, clientAddress);
	    		}
	    		else if(oneLine.startsWith("GET")) 
	    		{
	    			processGET(oneLine, br, ipDaemonDataInEv.connectionId, clientAddress);
	    		}
	    		else if(oneLine.startsWith("VERSION")) 
	    		{
	    			processVERSION(oneLine, clientAddress);
	    		}
				else if(oneLine.startsWith("STATUS ALERTS")) 
				{
					processSTATUSALERTS(oneLine, clientAddress);
				}	      
	    		
	    		try
	    		{
	    			oneLine = br.readLine();
	    		}
	    		catch(EOFException eofe) 
	    		{
	    			DebugOutput.println(eofe.getLocalizedMessage(), 1);	      
	    		}
	    		catch(IOException e) 
	    		{
	    			DebugOutput.println(e.getLocalizedMessage(), 1);
	    		}

	    		try
	    		{
	    			// Closing happens only on this non-blank path; the blank path leaves the
	    			// in-memory streams to be collected.
	    			bais.close();
	    			br.close();
	    		}
	    		catch (Exception ioe)
	    		{
	    			DebugOutput.println(ioe.getLocalizedMessage(), 1); 	
	    		}

	    		DebugOutput.println(new StringBuffer().append("clientAddress: ").append(clientAddress).toString(), 1);
	    	}
	    }
	}

	/**
	 * Handles "ENUM DEVICE" by echoing the following device lines into an enumeration response and
	 * indexing each device for queue status. "ENUM NODEVICE" registers an empty enumeration
	 * instead. Returns false only when reading fails.
	 */
	private boolean processENUM(String oneLine, BufferedReader br, String clientAddress) 
	{
	    String enumType = null;
	    String remoteData = null;

	    StringBuffer deviceEntry = new StringBuffer();

	    StringBuffer responseBuffer = new StringBuffer();
	    
	    String printerNameLine = null;
	    String driverNameLine = null;
	    String portNameLine = null;
	    
	    // Takes everything after the keyword, so "ENUM DEVICE" gives "DEVICE". Matching is
	    // case-insensitive, and any other value does nothing and returns true.
	    enumType = oneLine.substring("ENUM".length()).trim();
	    
	    try
	    {
	    	if(enumType.equalsIgnoreCase("DEVICE")) 
	    	{
	    		responseBuffer.append("Response:Enumerate\n");	      
	    		remoteData = br.readLine();
	    		
	    		// Lines are read until a blank line or the end of the message.
	    		while((null != remoteData) && (0 < remoteData.trim().length()))
	    		{   
	    			// A repeated ENUM DEVICE header inside the block closes the previous section
	    			// with "end" and opens a new Response:Enumerate section.
	    			if(remoteData.trim().equalsIgnoreCase("ENUM DEVICE"))
	    			{
	    				responseBuffer.append("end\nResponse:Enumerate\n");
	    			}
	    			else
	    			{
	    				DebugOutput.println(remoteData.trim(), 1);

	    				responseBuffer.append(new StringBuffer().append(remoteData.trim()).append("\n").toString());

	    				// construct the data we need to make a LOCAL queue status string
	    				if(remoteData.trim().startsWith("PrinterName")) 
	    				{
	    					// PrinterName and DriverName lines are remembered until the next
	    					// PortName line closes the device.
	    					printerNameLine = new StringBuffer().append(remoteData.trim()).append("\n").toString();
	    				}
	    				else if(remoteData.trim().startsWith("DriverName")) 
	    				{
	    					driverNameLine = new StringBuffer().append(remoteData.trim()).append("\n").toString();
	    				}
	    				else if(remoteData.trim().startsWith("PortName")) 
	    				{
	    					portNameLine = new StringBuffer().append(remoteData.trim()).append("\n").toString();
	    					
	    					// For lines "PrinterName=P", "DriverName=D", "PortName=COM1" from host
	    					// h, the key is "PortName=COM1\n" and the value is
	    					// "PrinterName=P\nDriverName=D\nPortName=COM1\nh". A name line not yet
	    					// seen appends as the text "null", and an earlier device's names carry
	    					// over when new ones are absent.
	    					deviceEntry.append(new StringBuffer().append(printerNameLine).append(driverNameLine).append(portNameLine).append(clientAddress).toString());

	    					// A later device with the same PortName line replaces the earlier
	    					// entry.
	    					queueStatusMap.put(portNameLine, deviceEntry.toString());

	    					deviceEntry.delete(0, deviceEntry.capacity());
	    				}
	    			}

	    			remoteData = br.readLine();
	    		}

	    		// The response ends with a final section reading "finished", so a one-device block
	    		// gives "Response:Enumerate\n<lines>Response:Enumerate\nfinished\n".
	    		responseBuffer.append("Response:Enumerate\nfinished\n");
	    		
	    		// The enumeration is stored only after the whole block has been read.
	    		sendEnumDevicesData(responseBuffer, clientAddress);
	    	}
	    	else if(enumType.equalsIgnoreCase("NODEVICE")) 
	    	{
	    		try
	    		{
	    			// A null enumeration string records that the client reported no devices;
	    			// nothing is fired.
	    			EnumerationData.addEnumeration(clientAddress, null);  
	    		}
	    		catch(EnumerationException e3)
	    		{
	    			DebugOutput.println(e3.getMessage(), 1);
	    		}
	    	}

	    }
	    catch(EOFException eofe) 
	    {
	    	DebugOutput.println(eofe.getMessage(), 1);   
	    	// On a read failure, no enumeration is stored or sent.
	    	return false;
	    }
	    catch(IOException e) 
	    {
	    	DebugOutput.println(e.getMessage(), 1);
	    	return false;    
	    }	    
	    
	    DebugOutput.println(new StringBuffer().append("Response Buffer: ").append(responseBuffer.toString()).toString(), 1);

	    responseBuffer.delete(0, responseBuffer.capacity());
	    
	    responseBuffer = null;

	    return true;
  	}  

  	/**
  	 * Stores the enumeration text, registers it with EnumerationData and fires
  	 * ENUMERATION_CHANGED. If no Client comes back, it asks the Manager for the host's device
  	 * manager and tries once more.
  	 */
  	protected void sendEnumDevicesData(StringBuffer enumData, String clientAddress)
  	{
	    String enumDataStr = null;
	    Client client = null;
	    AlertsSettingsAttribute alertsAttr = null;
	    
	    // A null buffer stores a null value under the "-DevEnumData" key and registers a null
	    // enumeration.
	    if(null == enumData)
	    {
	    	clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-DevEnumData").toString(), enumDataStr);
	    }
	    else
	    {		
	    	clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-DevEnumData").toString(), enumData.toString());

	    	enumDataStr = enumData.toString();
	    }

	    try
	    {
	    	// Register the enumeration data and get the client object
	    	client = (Client)EnumerationData.addEnumeration(clientAddress, enumDataStr);
	    	
	    	// This event passes the tag first and the host third.
	    	if(null != client)
	    	{
	    		fireElementChangeEvent("ENUMERATION_CHANGED", null, clientAddress);
	    	}
	    	else
	    	{
	    		DebugOutput.println("addEnumeration client is NULL so call createClient( .. )", 1);
	    		
	    		// The retry below shows whether a Client exists after this call.
	    		createClient(clientAddress);

	    		DebugOutput.println("After createClient(..) .. next .. addEnumeration(..) again", 1);

	    		// create EnumData..
	    		client = (Client)EnumerationData.addEnumeration(clientAddress, enumDataStr);

	    		if(null == client)
	    		{
	    			DebugOutput.println("re-addEnumeration client is still NULL - just return", 1);

	    			// If the second attempt also yields nothing, no event is fired and alert
	    			// settings are not touched.
	    			return;
	    		}
	    		else
	    		{
	    			DebugOutput.println("createClient(..) successfully created the client", 1);
	    		}

	    		fireElementChangeEvent("ENUMERATION_CHANGED", null, clientAddress);
	    	}

	    	alertsAttr = null;	    	
	    	
	    	// The element under this name must be an AlertsSettingsAttribute. Any other type
	    	// throws ClassCastException, which is not caught here.
	    	alertsAttr = (AlertsSettingsAttribute)client.getElement("AlertsSettingsAttrib");
	    	if(null != alertsAttr)
	    	{
	    		alertsAttr.enumerateSettings();
				// After the alert settings are enumerated, a second ENUMERATION_CHANGED is fired,
				// this time with the host first.
				fireElementChangeEvent(clientAddress, null, "ENUMERATION_CHANGED");
	    	}
	    }
	    catch(EnumerationException ee)
	    {
	    	DebugOutput.println(ee.getMessage(), 1);
	    }
  	} 
  	
  	/**
  	 * Builds queue status from the QUEUE line and the lines after it, stores it under
  	 * "<host>-QueueStatus" and fires it to listeners.
  	 */
  	private boolean processQUEUE(String oneLine, BufferedReader br, String clientAddress) 
  	{
	    String remoteData = null;
	    StringBuffer responseBuffer = new StringBuffer();
	    
	    // "QUEUE PRINTING" gives "PRINTING", so the text starts "Queue=PRINTING\n". Each later
	    // non-blank line is appended trimmed with a newline until a blank line or the end of the
	    // message.
	    String queueStatus = oneLine.substring("QUEUE".length()).trim();

	    responseBuffer.append(new StringBuffer().append("Queue=").append(queueStatus).append("\n").toString());
	    
	    try 
	    {
	    	remoteData = br.readLine();
	    	
	    	while((null != remoteData) && 0 < remoteData.trim().length())
	    	{
	    		DebugOutput.println(remoteData.trim(), 1);

	    		responseBuffer.append(new StringBuffer().append(remoteData.trim()).append("\n").toString());
	    		remoteData = br.readLine();
	    	}
	      
	    }
	    catch(EOFException eofe) {
	    	// On EOF, the lines read so far are still stored and fired. Any other read error
	    	// returns false with nothing stored.
	    	DebugOutput.println(eofe.getMessage(), 1);
	    }
	    catch(IOException e) 
	    {
	    	DebugOutput.println(e.getLocalizedMessage(), 1);
	    	return false;
	    }

	    // send it down the line..
	    DebugOutput.println("StatusClientMonitor: QueueStatus - fireElementChangeEvent() to ClientAlerts", 1);

	    clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-QueueStatus").toString(), responseBuffer.toString()); // for ClientAlerts

	    // Listeners get the host first and the whole status text as the third argument.
	    fireElementChangeEvent(clientAddress, null, responseBuffer.toString());
	    	
	    DebugOutput.println(new StringBuffer().append("Response Buffer: ").append(responseBuffer.toString()).toString(), 1);

	    responseBuffer.delete(0, responseBuffer.capacity());
	  	
	    responseBuffer = null;
	  	
	    return true;
  	}
  	  	
  	//====================================================================
  	//======================================= Queue Status Processing ===========
  	/**
  	 * Stores the queue status for the client and notifies the listeners.
  	 * @param queueStatus
  	 * @param clientAddress
  	 * @return true if both arguments are present, false otherwise
  	 */
  	public boolean processQUEUE(String queueStatus, String clientAddress)
  	{
  		boolean bResult = false;
  		
  		// If either argument is null, nothing is stored or fired and the method returns false.
  		if((null != queueStatus) && (null != clientAddress))
  		{
  			DebugOutput.println("StatusClientMonitor: QueueStatus - fireElementChangeEvent() to ClientAlerts", 3);

  			clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-QueueStatus").toString(), queueStatus); // for ClientAlerts

  			fireElementChangeEvent(clientAddress, null, queueStatus);

  			DebugOutput.println(new StringBuffer().append("Queue Status: ").append(queueStatus).toString(), 3);
  			
  			bResult = true;
  		}
  		
  		return bResult;
  	}
  	
  	/**
  	 * If the queue status is an update of an unsupported driver and the printer is found,
  	 * posts the unsupported driver data to the ToolboxManager registry.
  	 */
  	public boolean processQUEUE(String queueStatus, String clientAddress, String unsupportedDriverFlag)
  	{
  		boolean bResult = false;
  		
  		if((null != queueStatus) && (null != clientAddress))
  		{
  			// A null flag falls back to the two-argument form. Any flag other than "true",
  			// compared case-insensitively, returns false with nothing stored.
  			if(null == unsupportedDriverFlag)
  			{
  				bResult = processQUEUE(queueStatus, clientAddress);
  			}
  			else
  			{
  				if(unsupportedDriverFlag.equalsIgnoreCase("true")) // update of an unsupported driver ie. this is an unsupported printer
  				{
  					DebugOutput.println("StatusClientMonitor: QueueStatus - fireElementChangeEvent() to ClientAlerts", 
  							3);

  					// The status is stored before the device lookup, so it stays stored even when
  					// this method later returns false.
  					clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-QueueStatus").toString(), queueStatus); // for ClientAlerts
					
					boolean printerFound = false;
					String propertyTag = null;
					String tmpQueueStatusString = null;
					String driverName = null;
					String driverNameTag = "DriverName";
					String portAddress = null;
					String portNameTag = "PortName";
					String deviceAddress = null;
					String model = null;
					
					// The status text must contain a DriverName and a PortName line, each followed
					// by a newline. Otherwise indexOf returns -1 and substring throws before
					// anything is fired.
					tmpQueueStatusString = queueStatus.substring(queueStatus.indexOf(driverNameTag));

					propertyTag = tmpQueueStatusString.substring(0, tmpQueueStatusString.indexOf("\n"));
					// The value is taken from the first '=' in the tag line onward, then trimmed.
					driverName = propertyTag.substring(propertyTag.indexOf("=")).trim();
					
					DebugOutput.println(new StringBuffer().append("Unsupported driver name - queue status = ").append(driverName).toString(), 
							3);
					
					tmpQueueStatusString = queueStatus.substring(queueStatus.indexOf(portNameTag));
					
					propertyTag = tmpQueueStatusString.substring(0, tmpQueueStatusString.indexOf("\n"));
					portAddress = propertyTag.substring(propertyTag.indexOf("=")).trim();
					
					DebugOutput.println(new StringBuffer().append("Unsupported device address - queue status = ").append(portAddress).toString(), 
							3);

					// With no ClientManager in the context, or no client for the host, no device
					// is searched and the status is simply fired.
					ClientManager clientMgr = (ClientManager)servletContext.getAttribute("ClientMgrObject");
					
					// Construct the unsupported driver URL:
					StringBuffer unsupportedDriverURL = null;			
					DeviceEnumerator enumerator = null;
		  			Iterator iter = null;
		  			String deviceIdentifier = null;
		  			Device tmpDevice = null;
		  			StringBuffer requestParams = null;

					if(null != clientMgr)
					{
						enumerator = clientMgr.getClient(clientAddress);
					}

					if(null != enumerator)
					{
						try
						{
							// Every device identifier of the client is compared case-insensitively
							// with the parsed port value. If several match, the last one with a
							// non-null device wins.
							for(iter = enumerator.Enumerate(null); (true == iter.hasNext());)
							{
								deviceIdentifier = (String)iter.next();
								
								// is it the device we want to use?
								if(deviceIdentifier.equalsIgnoreCase(portAddress))
								{
									tmpDevice = enumerator.getDevice(deviceIdentifier);
	
									if(null != tmpDevice)
									{
										model = (String)tmpDevice.getElement("Model");
										deviceAddress = deviceIdentifier;
										printerFound = true;
									}
									else
									{
										DebugOutput.println("The device is null!!", 1);
									}
								}
							}
						}
						catch(Exception ee)
						{
							DebugOutput.println(new StringBuffer().append("Exception: ").append(ee.toString()).toString(), 1);
							
							// Any failure during the search returns false without firing the
							// status.
							return false;
						}
						
						if(true == printerFound)
						{
							/**
							 * Post the unsupported driver data to the ToolboxManager registry
							 */
							unsupportedDriverURL = new StringBuffer("http://127.0.0.1:5225/ToolboxManager/toolboxRegistry");
									
							// When a matching device is found, its driver, host, device address,
							// model and the toolbox version are appended as query parameters
							// without URL encoding. The post result is returned, and the status is
							// not fired on this path.
							requestParams = new StringBuffer("?reqType=unsupportedDriverData");
									
							requestParams.append("&driverName=" + driverName);
									
							requestParams.append("&ClientAddress=" + clientAddress);
									
							requestParams.append("&deviceAddress=" + deviceAddress);
									
							requestParams.append("&deviceModel=" + model);
									
							requestParams.append("&ToolboxVersion=" + ToolboxUtilities.getToolboxVersion(servletContext));
									
							return ToolboxUtilities.postDataToURL(new StringBuffer().append(unsupportedDriverURL.toString()).append(requestParams.toString()).toString(), 
												null);
						}
					}// end if(null != enumerator)

					// Reached when no matching device was found; listeners get the status and the
					// method returns true.
					fireElementChangeEvent(clientAddress, null, queueStatus);
						
					DebugOutput.println(new StringBuffer().append("Queue Status: ").append(queueStatus).toString(), 3);
					
					bResult = true;
				} // end if(unsupportedDriverFlag.equalsIgnoreCase("true"))
			}
		}
		
  		return bResult;
  	}

  	//====================================================================
  	//====================================================================

  	public boolean processLOCALE(String oneLine, String clientAddress)
  	{
  		String localeValue = null;
	    String language = null;
	    String country = null;
	    Locale locale = null;
	    StringBuffer responseBuffer = new StringBuffer();

  		StringTokenizer localeTokenizer = null;
  		
  		localeValue = oneLine.substring("LOCALE".length()).trim();
  		
  		// Splits on underscore or hyphen: "LOCALE en_US" gives language "en" and country "US",
  		// while "LOCALE fr" gives "fr" for both.
  		localeTokenizer = new StringTokenizer(localeValue, "_-");
  		
  		if(true == localeTokenizer.hasMoreTokens())
  		{
  			language = localeTokenizer.nextToken();
  		}

  		if(true == localeTokenizer.hasMoreTokens())
  		{
  			country = localeTokenizer.nextToken();
  		}
  		else
  		{
  			country = language;
  		}
  		
  		// With nothing after LOCALE, language and country stay null and the Locale constructor
  		// throws NullPointerException.
  		locale = new Locale(language, country);
  		
	    // Stored as a Locale object, which processGetSystrayText later reads for its strings.
	    clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-Locale").toString(), locale);

  	    DebugOutput.println(new StringBuffer().append("Locale = ").append(localeValue).toString(), 1);

  	    DebugOutput.println(new StringBuffer().append("Response Buffer: ").append(responseBuffer.toString()).toString(), 1);

  	    responseBuffer.delete(0, responseBuffer.capacity());

	    responseBuffer = null;
	  	
	    // No reply is sent to the client for a LOCALE line.
	    return true;
  	}

  	/**
  	 * Routes GET ICON, GET SYSTRAY_TEXT and GET DUMMY_ALERT by the text after GET, compared
  	 * case-insensitively. Anything else is ignored, and true is returned in every case.
  	 */
  	private boolean processGET(String GetRequest, BufferedReader br, int connectionId, String clientAddress)
  	{
	    String GetValue = null;
	    String printerType = null;
	    String driverName = null;

  	    GetValue = GetRequest.substring("GET".length()).trim();
  		
  	    if(GetValue.equalsIgnoreCase("ICON")) 
  	    {		
	      try 
	      {
	        // ICON expects exactly two more lines, "Type=..." then "DriverName=...". A missing
	        // line makes readLine return null, and the resulting NullPointerException is not
	        // handled by the IOException catch.
	        printerType = (((br.readLine()).trim()).substring("Type=".length()).trim());
	        driverName = (((br.readLine()).trim()).substring("DriverName=".length()).trim());
	        
	        processGetIcon(printerType, driverName, connectionId);
	      }
	      catch(IOException e) 
	      {
	        DebugOutput.println(e.getLocalizedMessage(), 1);      
	      }
  	    }
	    else if(GetValue.equalsIgnoreCase("SYSTRAY_TEXT"))
	    {
	      // The reply goes to the connection recorded for the host; the passed id is used only to
	      // find the local address.
	      processGetSystrayText(connectionId, clientAddress);
	    }
	    else if(GetValue.equalsIgnoreCase("DUMMY_ALERT"))
	    {
	      processGetDummyAlert(clientAddress);
	    }	    
	    
	    return true;
  	} 
  	
  	/*
  	 * Route the icon data & send using the outputstream
  	 */
  	private void processGetIcon(String type, String driverName, int connectionId)
  	{

  	    // Builds the icon path under the application path, reads the file and streams it back
  	    // framed as "BINARY <length>\r\n", then the raw bytes, then "\r\n".
  	    StringBuffer fileName = new StringBuffer(PersistenceManager.GetAppPath());
  	    String fileExtension_bmp = ".bmp"; //default to windows
  	    String fileExtension_gif = ".gif"; // used for mac type
  	    String fileExtension_jpg = ".jpg"; // used for jpeg type

  	    String tempDriver = null;

  	    byte[] data = null;

  	    // Types WIN or BMP, MAC or GIF, and JPEG or JPG pick the extension case-insensitively; any
  	    // other type keeps ".bmp".
  	    String fileExtension = fileExtension_bmp;

  	    // Fixed true, so one retry is always allowed after a send that moves no bytes.
  	    boolean retry = true;

  	    if(type.equalsIgnoreCase("WIN") || type.equalsIgnoreCase("BMP"))
  	    {
  		      fileExtension = fileExtension_bmp;
  	    }
  	    else if(type.equalsIgnoreCase("MAC") || type.equalsIgnoreCase("GIF"))
  	    {
  		      fileExtension = fileExtension_gif;
  	    }	
  	    else if(type.equalsIgnoreCase("JPEG") || type.equalsIgnoreCase("JPG"))
  	    {
  		      fileExtension = fileExtension_jpg;
  	    }	  

  	    tempDriver = new StringBuffer(driverName.replace(' ','_')).toString(); // the icons dir structure uses underscores not white spaces

  	    // The products directory is the boundary that the resolved icon path must stay inside.
  	    String productsDir = new StringBuffer(fileName.toString()).append("products").toString();

    	    // For example, driver "My Printer" with type "GIF" gives "<app
    	    // path>products/My_Printer/images/My_Printer.gif".
    	    fileName.append(new StringBuffer().append("products/").append(tempDriver).append("/images/")
  	    .append(tempDriver).append(fileExtension).toString());

  	    DebugOutput.println(new StringBuffer().append("icon path: ").append(fileName.toString()).toString(), 1);

  	    // read the icon data
        	    if(isInsideFolder(productsDir, fileName.toString()))
        	    {
        	        // A path that resolves outside the products folder leaves data null, which
        	        // leads to a "BINARY 0" reply.
        	        data = this.readBinaryFile(fileName.toString());
        	    }
        	    else
        	    {
        	        DebugOutput.println("icon path is outside the products folder", 1);
        	    }
        	    
        	    try
        	    {
        	        // A missing, unreadable or empty file sends "BINARY 0\r\n" followed by the
        	        // closing "\r\n".
        	        if((null != data) && 0 < data.length)
        	        {
        	            ByteArrayInputStream theIconBAIS = new ByteArrayInputStream(data);
        	            BufferedInputStream theIconStream = new BufferedInputStream(theIconBAIS);

        	            int numBytesRead = 0;
        	            int dataLength = 0;
        	            int idx = 0;
        	            int bytesSent = 0;
        	            boolean retryOK = false;

        	            // Data goes out in chunks of at most 1000 bytes.
        	            byte[] sendBuff = new byte[1*1000];

        	            if(true == retry) 
        	            {
        	                retryOK = true;
        	            }
        	            
        		// The out buffer is set to 32768 again before the header announcing data.length is
        		// sent.
        		DebugOutput.println(new StringBuffer().append(" ** OutBuffer Size = ").append(((Ipdaemon)daemonServer).getOutBufferSize()).toString(), 1);
          
        		((Ipdaemon)daemonServer).setOutBufferSize(32768);
          
        		((Ipdaemon)daemonServer).send(connectionId, new StringBuffer().append("BINARY ").append(String.valueOf(data.length)).append("\r\n").toString().getBytes("UTF-8"));
          
        		dataLength = data.length;
          
        		// idx tracks the bytes counted as sent. The loop ends once it reaches data.length,
        		// or when a send moves nothing after its retry.
        		while(idx < data.length)
        		{
        		    theIconBAIS.available();

        		    // read returns up to 1000 bytes from the in-memory copy, so the last chunk may
        		    // be shorter.
        		    numBytesRead = theIconBAIS.read(sendBuff, 0, 1*1000);
        		    
        		    DebugOutput.println(new StringBuffer().append("numBytesRead = ").append(numBytesRead).toString(), 1);  

        		    bytesSent = this.sendBytesToClient(connectionId, sendBuff, 0, numBytesRead);
        		    // When zero bytes are sent, the whole chunk is retried once; a second zero
        		    // stops the transfer and only the trailer follows.
        		    if(0 == bytesSent)
        		    {
        			if(true == retryOK)
        			{
        			    bytesSent = this.sendBytesToClient(connectionId, sendBuff, 0, numBytesRead);
        			    if(0 == bytesSent)
        			    {
        				break;
        			    }
        			}
        			else
        			{
        			    break;
        			}
        		    }
        		    else if(bytesSent < numBytesRead)
        		    {
        			int totalBytesSent = 0;
        			int totalNotSent = 0;
        			
        			totalNotSent = numBytesRead - bytesSent;

        			// After a partial send, the remainder is resent until it is all gone or a send
        			// returns zero.
        			while((totalNotSent != 0) && (bytesSent != 0)) // haven't sent everything
        			{
        			    idx += bytesSent;

        			    bytesSent = this.sendBytesToClient(connectionId, sendBuff, bytesSent, totalNotSent);

        			    totalBytesSent = totalBytesSent + bytesSent;
        			    
        			    totalNotSent -= bytesSent;
        			}

        			if(0 == bytesSent)
        			{
        			    if(true == retryOK)
        			    {
        				bytesSent = this.sendBytesToClient(connectionId, sendBuff, 0, numBytesRead);
        			    }
        			    else
        			    {
        				break;
        			    }
        			}

        			idx += bytesSent;
        		    }

        		    DebugOutput.println(new StringBuffer().append("** Bytes sent = ").append(bytesSent).toString(), 1);

        		    idx += bytesSent;
        		}       	 
        	            }
        	            else // no image data
        	            {
        		((Ipdaemon)daemonServer).send(connectionId, new StringBuffer().append("BINARY ").append(String.valueOf(0)).append("\r\n").toString().getBytes("UTF-8"));
        	            }
        	            
        	            ((Ipdaemon)daemonServer).send(connectionId, "\r\n".getBytes("UTF-8"));
        		}
        		catch(UnsupportedEncodingException e)
        		{
        	            DebugOutput.println(e.getLocalizedMessage(), 1);
        		}
        		catch(IPWorksException e)
        		{
        			DebugOutput.println(e.getLocalizedMessage(), 1);
        		}
  	}  
  	
  	/**
  	 * Returns true only when path, after canonical resolution of ".." parts and links, lies
  	 * strictly below folder. Any IOException gives false.
  	 */
  	private boolean isInsideFolder(String folder, String path)
  	{
  	    try
  	    {
  	        String base = new File(folder).getCanonicalPath();
  	        String target = new File(path).getCanonicalPath();
  	        // The appended separator stops sibling prefixes from matching. With base
  	        // "/app/products", "/app/products2/x.bmp" fails while "/app/products/A/images/A.bmp"
  	        // passes, and the folder itself fails too.
  	        return target.startsWith(base + File.separator);
  	    }
  	    catch(IOException e)
  	    {
  	        DebugOutput.println(e.getLocalizedMessage(), 1);
  	        return false;
  	    }
  	}

  	/**
  	 * Sends the tray strings in the client's stored locale as CRLF-terminated key=value lines
  	 * after a SYSTRAY_TEXT header, closed by a blank line.
  	 */
  	private void processGetSystrayText(int connectionId, String clientAddress) {

    	    // Null when no LOCALE message has been stored for this host.
    	    Locale locale = (Locale)clientAddressDataString.get(new StringBuffer().append(clientAddress).append("-Locale").toString());      
    	    StringFactory stringFactory = new StringFactory("GlobalStrings", locale); 
    
    	    String localAddress = null;
    	    String fileSeparator = System.getProperty("file.separator");

    	    // build up the get data response
    	    StringBuffer getDataResponse = new StringBuffer();
    	    
    	    String propertyText = null;

    	    try
    	    {
    		// The daemon's local address for this connection becomes the host part of DefaultURL;
    		// if the lookup fails, it stays null.
    		localAddress = ((Ipdaemon)daemonServer).getLocalAddress(connectionId);

    	    }
    	    catch(IPWorksException e)
    	    {
    		DebugOutput.println("Error getting localAddress", 1);
    		e.toString();
    	    }
    	    
    	    // BUILD SYSTRAY_TEXT RESPONSE

    	    getDataResponse.append("SYSTRAY_TEXT\r\n");
     
    	    getDataResponse.append("HoverText=");
    	    
    	    // HoverText and DialogCaption use the same resource string.
    	    String hoverText = stringFactory.getString("res_HP_Device_Status_And_Alerts");
     
    	    getDataResponse.append(new StringBuffer().append(hoverText).append("\r\n").toString());

    	    // DefaultURL is "http:" plus two file.separator characters, then the local address,
    	    // ":", systemPort, baseServerURI, a separator and "ToolBox.jsp".
    	    getDataResponse.append(new StringBuffer().append("DefaultURL=http:").append(fileSeparator).append(fileSeparator)
    		    .append(localAddress).append(":").append(systemPort).append(baseServerURI).append(fileSeparator).append("ToolBox.jsp\r\n").toString());
     
    	    /*Write of data to confirm the automatically launch of window on status*/
    	    getDataResponse.append("DialogCaption=");
    	    
    	    propertyText = stringFactory.getString("res_HP_Device_Status_And_Alerts");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
    	    
    	    getDataResponse.append("DialogQuery=");
    	    
    	    propertyText = stringFactory.getString("res_WouldYouLikeAutoStart");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
    	    
    	    getDataResponse.append("DialogYes=");
    	    
    	    propertyText = stringFactory.getString("res_YesStartAutomatically");
     
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
    	    
    	    getDataResponse.append("DialogNo=");
    	    
    	    propertyText = stringFactory.getString("res_NoDontStartAutomatically");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
 
    	    getDataResponse.append("MenuExit=");
    	    
    	    propertyText = stringFactory.getString("res_Exit");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
     
    	    getDataResponse.append("MenuOpen=");
    	    
    	    propertyText = stringFactory.getString("res_Open");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
    	    
    	    getDataResponse.append("OKButtonText=");
    	    
    	    propertyText = stringFactory.getString("res_OK");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
    	    
    	    getDataResponse.append("CancelButtonText=");
    	    
    	    propertyText = stringFactory.getString("res_Cancel");
    	    
    	    getDataResponse.append(new StringBuffer().append(propertyText).append("\r\n").toString());
    	    
    	    // The empty line closes the response, matching the blank-line terminator used on these
    	    // connections.
    	    getDataResponse.append("\r\n");

    	    // send the response
    	    sendDataToClient(clientAddress, getDataResponse.toString());

    	    DebugOutput.println(new StringBuffer().append("Response Buffer: ").append(getDataResponse.toString()).toString(), 1);

    	    getDataResponse.delete(0, getDataResponse.capacity());

    	    getDataResponse = null;    	    
    }
  	
  	private void processGetDummyAlert(String clientAddress)
  	{
  	}
  	
  	/*
 	 * Process the incoming GET VERSION request from the client
 	 */
	private boolean processVERSION(String oneLine, String clientAddress)
	{
		// "VERSION 3" stores "3" as the client version, and the reply always carries
		// m_monitorVersion.
		m_clientVersion = oneLine.substring("VERSION".length()).trim();
	
		/*
		 * Tell the client what version we are running
		 */		
	 	sendDataToClient(clientAddress, new String(new StringBuffer().append("VERSION ").append(m_monitorVersion).append("\r\n").toString()));
		return true;
  	}

  	protected boolean processSTATUSALERTS(String oneLine, String clientAddress)
  	{
    	    boolean statusAlertsRcvd = true;
    	    String strRead = null;
    	    
    	    // Never null, since substring and trim return a String or throw, so the check below
    	    // always passes.
    	    strRead = (String)oneLine.substring("STATUS ALERTS".length()).trim();

    	    if(null != strRead)
    	    {
	    	    // Only "YES", compared case-insensitively, counts as true; anything else,
	    	    // including an empty value, stores false.
	    	    if(strRead.equalsIgnoreCase("YES"))
	    	    {
	      	    statusAlertsRcvd = true;
	    	    }
	    	    else
	    	    {
	      	    statusAlertsRcvd = false;
	    	    }
    	    }

    	    clientAddressDataString.put(new StringBuffer().append(clientAddress).append("-SupportsStatusAlerts").toString(), new Boolean(statusAlertsRcvd));

    	    // Also saved through PersistenceManager under the same key as the map entry.
    	    PersistenceManager.SaveObject(new StringBuffer().append(clientAddress).append("-SupportsStatusAlerts").toString(), new Boolean(statusAlertsRcvd));

    	    return true;
  	} 
	
  	private void createClient(String clientAddress)
  	{
        // Looks up "theManager" in the servlet context; without it, nothing happens.
        Manager manager = (Manager)servletContext.getAttribute("theManager");
        
        if(null != manager)
        {
            // The return value is discarded. sendEnumDevicesData learns whether a Client now
            // exists from its second addEnumeration call.
            manager.getDeviceManager(clientAddress);
        }
  	}

	public void reportListenerStatus(String clientAddress, int connectionId)
	{

	}	

	public Object getStatusClientData(String clientAddress, String dataType)
	{
	    String  localAddressDataType = null;
	    Object  dataObject = null;
	    
	    if((null == clientAddress) || (null == dataType))
	    {
	    	dataObject = null;	
	    }
	    else
	    {
	    	// The key is a plain concatenation, so dataType must carry its leading hyphen: host h
	    	// with "-Locale" gives "h-Locale". A missing key or a null argument yields null.
	    	localAddressDataType = new StringBuffer().append(clientAddress).append(dataType).toString();
			
	    	dataObject = clientAddressDataString.get(localAddressDataType);
	    }
			
	    return dataObject;
	}  	

	/*
	 * THIS METHOD READS IN BINARY FILE DATA & RETURNS A BYTE ARRAY
	 */
	public byte[] readBinaryFile(String fileName)
	{
	    File file = null;
	    FileInputStream stream1 = null;
	    byte[] fileData = null;
	    
	    // A null name returns null without touching the file system.
	    if(null != fileName)
	    {
	    try
	    {
			file = new File(fileName);
				
			stream1 = new FileInputStream(file);
	  		
			// The buffer is sized from the file length at this moment and filled by one read call.
			fileData = new byte[(int)file.length()];

			stream1.read(fileData);
		}
		catch (IOException ioe)
		{
			// Any I/O failure returns null rather than a partly filled array.
			fileData = null;
	 		DebugOutput.println(ioe.getLocalizedMessage(), 1);
		}
		finally
		{
			// The stream is closed in finally whatever happened, and a failure to close is
			// ignored.
			if(null != stream1)
			{
				try
				{
					stream1.close();
				}
				catch(IOException e)
				{
					// the data has already been read
				}
			}
		}
	    }

	    return fileData;
	}

	/**
	 * Checks the ready set up to five times, sleeping 10 seconds after each miss. A connection
	 * never marked ready therefore blocks the caller for about 50 seconds before false is
	 * returned.
	 */
	protected boolean isReadyToSend(int connectionID)
	{
	    boolean readyToSend = false;
	    int maxIterations = 5;
	    int idx = 0;

	    for(idx=0;idx<maxIterations;idx++)
	    {
	    	if(true == connectionIdReadyToSend.contains(new Integer(connectionID)))
	    	{
				readyToSend = true;

				break;
	    	}
	    	else
	    	{
	    		// sleep 10 seconds and then check
	    		try
	    		{
	    			// An interrupt is logged, and the loop goes on to its next check.
	    			Thread.sleep(10000L);
	    		}
	    		catch(InterruptedException ie)
	    		{
	    			DebugOutput.println(ie.getMessage(), 1);
	    		}
	    	}
	    }

	    return readyToSend;
	}  	

	/**
	 * Hands length bytes starting at startPos to the daemon and returns how many it reports as
	 * sent, or 0 if none.
	 */
	protected int sendBytesToClient(int connId, byte[] buff, int startPos, int length)
	{
	    int bytesSent1 = 0;
	    
	    try
	    {
	    	((Ipdaemon)daemonServer).setDataToSend(connId, buff, startPos, length);
	    	// Read back from the daemon after setDataToSend. The exception path reads it too, so a
	    	// send cut short still reports its partial count.
	    	bytesSent1 = ((Ipdaemon)daemonServer).getBytesSent(connId);
	    }
	    catch(IPWorksException e)
	    {
	    	DebugOutput.println(e.getLocalizedMessage(), 1);
			e.toString();
			try
			{
				bytesSent1 = ((Ipdaemon)daemonServer).getBytesSent(connId);
			}
			catch(IPWorksException e1)
			{
				DebugOutput.printStackTrace(e1, 1);
			}
	    }
	    
	    return bytesSent1;
	}  	

	public void setBaseServerURI(String baseURI)
	{
	    // Replaces the context root used in later DefaultURL replies.
	    this.baseServerURI = baseURI;
	} 	

	/*
	 * Handles requests from ClientAlerts & sends data to client
	 */
	public void launchNativeApp(String clientAddress, String applicationName, String parameters)
	{
	    // The message takes the form "APPNAMENPARAMS <app> <params>\r\n"; a null argument appears
	    // as the text "null".
	    String textToSend = new StringBuffer().append("APPNAMENPARAMS ").append(applicationName).append(" ").append(parameters).append("\r\n").toString();
	    ToolboxRegistryCommunicatorServlet toolboxRegistry = null;
	    
	    if(true == ToolboxUtilities.getIsToolboxManagerConnected(servletContext)) 
	    {
		toolboxRegistry = (ToolboxRegistryCommunicatorServlet)servletContext.getAttribute("ToolboxRegistryCommunicatorObject");
		
		// On the manager route, the whole message, CRLF included, is URL-encoded with the platform
		// default charset before it is handed on.
		toolboxRegistry.sendNativeAppInfoToManager(clientAddress, URLEncoder.encode(textToSend));
	    }
	    else// send data to client
	    {
	    	// Otherwise the message goes straight to the host's connection, or nowhere if no
	    	// connection is recorded.
	    	sendDataToClient(clientAddress, textToSend);
	    }
	}

	/*
	 * Handles requests from ClientAlerts & sends data to client to launch a web browser
	 */
	public void launchDefaultWebBrowser(String clientAddress, String browserURL)
	{
	    // A null host or URL is only logged; nothing is sent.
	    if((null == clientAddress) || (null == browserURL))
	    {
	    	DebugOutput.println("launchDefaultWebBrowser: clientAddress or browserURL is null", 3);
	    }
	    else
	    {
	    	DebugOutput.println(new StringBuffer().append("launchDefaultWebBrowser: URL = ").append(browserURL).toString(), 3);
	    	
	    	// The message takes the form "DEFBROWSERURL <url>\r\n" and is routed the same way as
	    	// in launchNativeApp.
	    	String textToSend = new StringBuffer().append("DEFBROWSERURL ").append(browserURL).append("\r\n").toString();
	    	ToolboxRegistryCommunicatorServlet toolboxRegistry = null;
	    	
	    	if(true == ToolboxUtilities.getIsToolboxManagerConnected(servletContext)) 
	    	{
				toolboxRegistry = (ToolboxRegistryCommunicatorServlet)servletContext.getAttribute("ToolboxRegistryCommunicatorObject");
				
				toolboxRegistry.sendWebBrowserURLToManager(clientAddress, URLEncoder.encode(textToSend));
	    	}
	    	else// send data to client
	    	{
				this.sendDataToClient(clientAddress, textToSend);
	    	}
	    }
	} 

	/**
	 * Creates one fixed dummy alert that can be reused instead of creating a new one each time.
	 */
	public void createDummyAlertInfo()
	{
		// Status 1 makes sendAlert treat this as an alert to show rather than retract. Calling
		// this again just resets the same object.
		dummyAI.setStatus(1);
		dummyAI.setId(1);
		dummyAI.setSeverity("ERROR");
		dummyAI.setNotifyBy("POP-UP");
		dummyAI.setFriendlyName("test printer for dummy alert");
		dummyAI.setDevModel("Sample Printer Formula1");
		dummyAI.setDevAddress("203.0.113.132");
		dummyAI.setLongDescription("Dummy AI - long description");
		dummyAI.setShortDescription("Dummy AI - Short Description");
		dummyAI.setHelpURLText("Just a bogus URL - vendor.example");
		dummyAI.setHelpURL("http://www.vendor.example");
	}
  }
