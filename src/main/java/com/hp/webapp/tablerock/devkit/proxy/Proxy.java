/*
 * Forwards one HTTP request to a device over the device's stored connection stream and collects
 * the reply into a ProxyReturnValue. startProcessing runs the steps in a fixed order: initProxy,
 * sendHttpRequestToDevice, receiveHttpResponseFromDevice, then endProcessing. All of these share
 * the stream fields and the header bitmask held on the instance. Response headers are read byte by
 * byte and turned into flags, which then decide how the body is read: as decoded chunks, as a
 * fixed byte count, or up to end of stream. A 301 reply rewrites the stored request from its
 * Location header and reopens the stream, and startProcessing then sends the request once more.
 * Per-call state lives in fields, so calls on one instance must not overlap.
 */
package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class Proxy implements IDevKitConstants
{
	/**
	 * Device whose elements supply the address, the connection stream, the character encoding and
	 * the settings for the fallback probe; initProxy sets it at the start of each call.
	 */
	protected Device            m_devObject;
	/**
	 * Stream taken from the device, or the fallback network stream; m_inputStream and
	 * m_outputStream are taken from it and are replaced together whenever it is opened or
	 * reopened.
	 */
	protected ConnectionStream  m_connectionStream = null;
	/**
	 * Buffered so the byte-at-a-time header and chunk-size reads stay cheap, while bytes read
	 * ahead remain available to the later body reads.
	 */
	protected BufferedInputStream     m_inputStream = null;
	protected OutputStream      m_outputStream = null;
	/**
	 * Request text as received; initProxy and constructRequestToDevice store it, and a 301 reply
	 * replaces it with a request for the redirected URI.
	 */
	protected String            m_requestFromBrowser = null;
	/**
	 * Set from the request text in initProxy and not reset otherwise, so a request naming neither
	 * HTTP/1.0 nor HTTP/1.1 keeps the value from an earlier call.
	 */
	protected boolean           m_bHTTP1_0 = false;
	protected ProxyReturnValue  m_returnVal = null;
	protected String            m_requestMethod = null;
	/**
	 * Parsed headers of the latest response read on this instance; they are also attached to the
	 * return value after the connection is closed.
	 */
	protected HttpResponse      m_responseFromDevice = null;
	protected String            m_charEncoding = null;
	protected String            m_devAddress = null;
	/**
	 * Becomes true when a 301 Location starts with "https" and is passed to reOpenConnection;
	 * nothing in this class sets it back to false, so it persists for later reopens on the same
	 * instance.
	 */
	protected boolean			m_secureConnection;

	/**
	 * Bit flags ORed into m_iResult by the header tests; they are distinct powers of two, so
	 * several can be set at once.
	 */
	private static final int ACTION_CHUNKED              = 0x01;
	private static final int ACTION_CONTENT_LENGTH       = 0x02;
	private static final int ACTION_CLOSE_CONNECTION     = 0x04;
	private static final int ACTION_NO_DATA              = 0x08;

	/**
	 * Bitmask of ACTION_ flags for the current response; initProxy clears it to 0 before each
	 * request.
	 */
	protected int m_iResult = 0;
	/**
	 * Body length taken from Content-Length, or -1 when no such header was seen.
	 */
	protected int m_iContentLength = -1;

	public Proxy()
	{
		
		// One return value per Proxy: every call of startProcessing fills and returns this same
		// instance.
		m_returnVal = new ProxyReturnValue();
		m_charEncoding = "UTF-8";
		m_secureConnection = false;
	}

	/**
	 * Runs one request and reports failures through the error code on the result rather than by
	 * throwing. The finally block closes the connection after success or failure, and a close
	 * failure overwrites whatever error code was set before it.
	 */
	public ProxyReturnValue startProcessing( Device device, String request )
	{
		byte[] byteResponse = null;

		try 
		{
			initProxy( device, request );
			// The request is written first; the device's reply is then read on the same stream.
			sendHttpRequestToDevice( request );

			try
			{
				byteResponse = receiveHttpResponseFromDevice();
			}
			catch( HTTP301Exception ex )
			{
				//Try another time, this time with the replace request 
				try
				{
					// Reached only after analyzeHttpResponseHeaders has rewritten
					// m_requestFromBrowser from the Location header and reopened the stream, so
					// this resends the redirected request once; a second 301 is not retried but
					// goes to the outer HTTPException handler.
					sendHttpRequestToDevice( m_requestFromBrowser );
					byteResponse = receiveHttpResponseFromDevice();
				}
				catch( IOException ex2 )
				{
				}
			}

			// For a HEAD request these are the fixed placeholder bytes from
			// receiveHttpResponseFromDevice, not device content.
			m_returnVal.setDeviceContent( byteResponse );
			m_returnVal.setErrorCode( ErrorCodesFromProxy.errOK );

			// Chunked is false when the body length is known, or when chunked data was decoded for
			// an HTTP/1.0 client; every other case is true, including a body read until close.
			// Example: an HTTP/1.1 request with a chunked reply gives true, and a reply with
			// Content-Length gives false.
			if( isActionContentLength() || ( isActionChunked() && isHTTP1_0() ) )
			{
				m_returnVal.setChunked( false );
			}
			else
			{
				m_returnVal.setChunked( true );
			}
		}
		catch( IOProxyException e )
		{
			// When the exception carries no proxy code, errConnection is used instead, so this
			// path never stores a null code.
			ErrorCodesFromProxy proxyCode = ((IOProxyException)e).getProxyErrorCode();
			if( proxyCode != null )
			{ 
				m_returnVal.setErrorCode( proxyCode );   
				DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") IO Proxy Exception: " + e.getProxyErrorCode(), 1);
				LogFile.msg( "-----> Proxy: (" + m_devAddress + ") IO Proxy Exception: " + e.getProxyErrorCode() );
			}
			else
			{
				m_returnVal.setErrorCode( ErrorCodesFromProxy.errConnection );   
				DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") IO Proxy Exception: " + e.getProxyErrorCode(), 1);
				LogFile.msg("-----> Proxy: (" + m_devAddress + ") IO Proxy Exception: " + e.getProxyErrorCode() );
			}
		}
		catch( HTTPException ex )
		{
			m_returnVal.setErrorCode( ex.getProxyErrorCode() );
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") HTTP Exception: " + ex.getProxyErrorCode(), 1);
			LogFile.msg("-----> Proxy: (" + m_devAddress + ") HTTP Exception: " + ex.getProxyErrorCode() );

		}
		catch( Exception e )
		{
			// Any other exception lands here, such as a NumberFormatException from a malformed
			// Content-Length or chunk size, and is reported as no connection.
			m_returnVal.setErrorCode( new ErrorCodesFromProxy( "res_err_no_connection" ) );
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") general Exception: " + e.getMessage(), 1) ;
			LogFile.msg("-----> Proxy: (" + m_devAddress + ") general Exception: " + e.getMessage() );
		}
		finally
		{
			try{
				// Runs after failures too, so the stream is closed on every path through the try
				// block.
				endProcessing();
			}
			catch( IOProxyException e )
			{
				m_returnVal.setErrorCode( e.getProxyErrorCode() );   
			}
		}

		// Set after closing; it holds the headers most recently parsed on this instance.
		m_returnVal.setProxyHttpResponse( m_responseFromDevice );
		return m_returnVal;
	}
	
	/**
	 * Binds the device, clears the per-response state and opens the device's stream, then records
	 * the character encoding and the client's HTTP version.
	 */
	private void initProxy(Device device, String request) throws IOProxyException 
	{
		m_devObject = device;
		m_iResult = 0;
		m_iContentLength = -1;
		m_devAddress = (String) m_devObject.getElement( "address" );

		try
		{
			openConnection( (ConnectionStream) m_devObject.getElement( "HTTPStreams" ) );
		}
		catch( IOProxyException e )
		{
			// For a device that DeviceUtilities does not classify as an EXBOX, the open failure
			// propagates unchanged.
			if( !DeviceUtilities.isExBox( device ) )
			{
				throw( e );
			}
			else
			{
				DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "Check to see if this really is an EXBOX.", 3 );
				                      
				// The device is probed on port 80 with its stored connection request, method and
				// simulator flag to learn its actual connection type.
				UtilityProxy utilityProxy = new UtilityProxy();
				String address = (String) device.getElement( "Address" );
				String connectionRequest = (String) device.getElement( "connectionRequest" );
				Boolean trySim = (Boolean) device.getElement( "trySimulator" );
				String method = (String) device.getElement( "requestMethod" );
				String connectionType = utilityProxy.getConnectionType( address, 80, connectionRequest, method, trySim );
				
				DebugOutput.println( "-----> Proxy: (" + m_devAddress + " )" + "New connectionType is: " + connectionType, 3 );
				
				if( connectionType.equals( "NETWORK" ) )
				{
					DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "It really is a NETWORK device, setting it's new connection.", 3 );
					
					// A replacement network stream is built with the shown port and third
					// argument, stored on the device under "NETWORK" so later requests use it
					// directly, and then opened.
					EIOConnectionStream networkStream = new EIOConnectionStream( address, ( new Integer( 80 ) ), ( new Integer( 30000 ) ) );
					device.setConnection( "NETWORK", networkStream );
					openConnection( networkStream );
					
					DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "Everything is set, the device is now a NETWORK device.", 3 );
					                            
				}
				else
				{
					// Any other connection type means the probe found no alternative, so the
					// original open failure is rethrown.
					throw( e );
				}
			}
		}
		
		// Falls back to UTF-8 when the device defines no encoding. The value is used both to
		// encode requests and to decode bodies read until close.
		m_charEncoding = (String) device.getElement( "deviceCharacterEncoding" );
		if( m_charEncoding == null )
		{
			m_charEncoding = "UTF-8";
		}

		setRequest( request );
		// The whole request text is searched, not just its request line, and HTTP/1.0 is checked
		// first.
		if( m_requestFromBrowser.toUpperCase().indexOf( "HTTP/1.0" ) != -1 )
		{
			setHTTP1_0( true );
		}
		else if( m_requestFromBrowser.toUpperCase().indexOf( "HTTP/1.1" ) != -1 )
		{
			setHTTP1_0( false );
		}
	}

	/**
	 * Makes the given stream current and opens it with argument false, turning any IOException
	 * into res_err_device_not_available; the buffered input and the output are taken only after a
	 * successful open.
	 */
	protected void openConnection( ConnectionStream cs ) throws IOProxyException                 
	{
		m_connectionStream = cs;

		try 
		{
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "Opening a connection...", 3 );
			m_connectionStream.openConnection( false );
		}
		catch(IOException e)
		{
			throw new IOProxyException( "res_err_device_not_available" );
		}
		m_inputStream = new BufferedInputStream( m_connectionStream.getInputStream() );
		m_outputStream = m_connectionStream.getOutputStream();
	}


	/**
	 * Closes the stream last bound by openConnection; an IOException from the close becomes
	 * errConnection.
	 */
	public void endProcessing() throws IOProxyException
	{
		try 
		{
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "Closing connection...", 3 );
			m_connectionStream.closeConnection();
		}
		catch( IOException e )
		{
			throw new IOProxyException( ErrorCodesFromProxy.errConnection );
		}
	}

	protected void setRequest( String request )
	{
		m_requestFromBrowser = request;
	}
	protected void setHTTP1_0( boolean http1_0 )
	{
		m_bHTTP1_0 = http1_0;
	}
	
	protected boolean isHTTP1_0()
	{
		return m_bHTTP1_0;
	}
	
	protected void setMethod( String method )
	{
		m_requestMethod = method;
	}
	
	protected String getMethod()
	{
		return m_requestMethod;
	}
	
	
	/**
	 * Converts the request text with the device encoding and writes it in one call. On a write
	 * failure, the stream's checkConnection runs before errDeviceWriting is thrown.
	 */
	protected void sendHttpRequestToDevice( String request ) throws IOProxyException
	{
		String stringRequest;
		byte[] byteRequest = null;
		int reqLength;
		
		// Also records the method and stores the request as m_requestFromBrowser.
		stringRequest = constructRequestToDevice( request );

		try 
		{
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "sendHttpRequestToDevice, " + "Sending request to device..." , 3 );
			byteRequest = stringRequest.getBytes( m_charEncoding );
			reqLength = byteRequest.length;
			m_outputStream.write( byteRequest, 0, reqLength );
		}
		catch ( IOException e )
		{
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "sendHttpRequestToDevice error: " + e.getMessage(), 1 );
			DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "sendHttpRequestToDevice error: " + "Write just failed" , 5 );
			m_connectionStream.checkConnection();
			throw new IOProxyException( ErrorCodesFromProxy.errDeviceWriting );
		}
	}
	
	/**
	 * Expects the request to begin with a method followed by a space; with no space, substring(0,
	 * -1) throws. Only the first HTTP/1.0 marker is rewritten, matched case-insensitively: "GET /a
	 * HTTP/1.0\r\n..." becomes "GET /a HTTP/1.1\r\n...", where index + 8 skips the eight
	 * characters of the old marker.
	 */
	private String constructRequestToDevice( String requestFromBrowser )
	{
        String   requestToDevice;
        int     index = -1;
		
		m_requestFromBrowser = requestFromBrowser;
		
        index = m_requestFromBrowser.indexOf( " ", 0 );
        setMethod( m_requestFromBrowser.substring( 0, index ) );

        // Forward HTTP/1.0 requests to the device as HTTP/1.1
        index = m_requestFromBrowser.toUpperCase().indexOf( "HTTP/1.0" );
        if( index != -1 )
        {
            requestToDevice = requestFromBrowser.substring( 0, index ) + "HTTP/1.1" +
                    requestFromBrowser.substring( index + 8 );
        }
        else
        {
            requestToDevice = m_requestFromBrowser;
        }

        return requestToDevice;
		
	}
	

	/**
	 * Reads and parses the headers, then applies the header checks, which may throw, including the
	 * 301 redirect signal. Finally it reads the body unless the method is HEAD.
	 */
	protected byte[] receiveHttpResponseFromDevice() throws IOProxyException, HTTPException
	{
        try
        {
            DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "receiveHttpResponseFromDevice, " + 
			                    "Receiving response headers...", 3 );
            m_responseFromDevice = new HttpResponse( readHttpResponseHeaders() );
        }
        catch ( IOException e )
        {
            DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "receiveHttpResponseFromDevice response header error: " + e.getMessage(), 1 );
            m_connectionStream.checkConnection();
            throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
        }

        analyzeHttpResponseHeaders();

        // For HEAD no body read is attempted; a fixed text is returned instead, encoded with the
        // platform default charset.
        if( getMethod().equals( "HEAD" ) == false )
        {
            try
            {
                DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "receiveHttpResponseFromDevice, " + 
				                    "Receiving response body...", 3 );
				return( readHttpResponseBody() );
            }
            catch ( IOException ex )
            {
                DebugOutput.println( "-----> Proxy: (" + m_devAddress + ") " + "receiveHttpResponseFromDevice response body error (" + ex.getMessage(), 1 );
                m_connectionStream.checkConnection();
                throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
            }
		}
		else
		{
			String data = new String( "HEAD request, no content" );
			return( data.getBytes() );
		}
    }

    /**
     * Reads one byte at a time, so nothing past the end of the header is taken from the buffered
     * stream and the body stays available to the body readers. Each byte becomes one char, so
     * header text is treated as single-byte. Any failure, including end of stream before the
     * header ends, becomes errDeviceReading.
     */
    private String[] readHttpResponseHeaders() throws IOProxyException
    {
        try
        {
            Vector responseHeader = new Vector(100);
			int    iStreamResult      = 0;
            int     offset = 0;
            boolean endOfHeader = false;
            Character crChar = new Character( '\r' );
            Character lfChar = new Character( '\n' );
            int     size = 0;

            // Get all the response's header 
            while( endOfHeader == false )
            {
				try
				{
	                iStreamResult = m_inputStream.read();
				}
				catch( IOException e )
				{
					// Report error that has occurred while reading input stream
					throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
				}

                if( iStreamResult == -1 )
                {
					throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
				}
                else
                {
                    responseHeader.addElement( new Character( (char) iStreamResult ) );
                }

                offset++;
                // The header ends at CR LF CR LF, or also at CR LF LF when the blank line ends
                // with a bare LF; for example, the tail "OK\r\n\n" stops the loop at its second
                // LF.
                if( offset >= 4 )
                {
                    // Looks like the header is finished?
                    endOfHeader = ( ((Character)responseHeader.elementAt( offset - 4 )).equals( crChar ) &&
                                    ((Character)responseHeader.elementAt( offset - 3 )).equals( lfChar ) &&
                                    ((Character)responseHeader.elementAt( offset - 2 )).equals( crChar ) &&
                                    ((Character)responseHeader.elementAt( offset - 1 )).equals( lfChar ));

                    if( endOfHeader == false )
                    {
                        endOfHeader = ( ((Character)responseHeader.elementAt( offset - 3 )).equals( crChar ) &&
                                        ((Character)responseHeader.elementAt( offset - 2 )).equals( lfChar ) &&
                                        ((Character)responseHeader.elementAt( offset - 1 )).equals( lfChar ));
                    }
                }
            }

            char[] headerArray = new char[offset];
            for( int i = offset - 1; i >= 0; i-- )
            {
                headerArray[i] = ((Character)responseHeader.elementAt( i )).charValue();
            }

            // Splitting on CR and LF drops empty lines, so element 0 is the status line and the
            // rest are header lines; "HTTP/1.1 200 OK\r\nA: b\r\n\r\n" gives two tokens.
            StringTokenizer st = new StringTokenizer( new String( headerArray ), "\r\n" );
            size = st.countTokens();
            String[] array = new String[size];
            for( int i = size; i > 0; i-- )
            {
                array[size - i] = st.nextToken();
            }

            return array;
        }
        catch ( Exception e )
        {
            throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
        }
    }

    /**
     * The body-framing flags are recorded first, so they are set even when the status check then
     * throws.
     */
    private void analyzeHttpResponseHeaders() throws HTTPException                                 
    {
        // Test content-length
        testResponseHeaderForContentLength();
        // Test transfer-encoding
        testResponseHeaderForTransferEncoding();
        // Test connection close
        testResponseHeaderForConnectionClose();

        // If the response's header contains an error, throw an exception after reopening the connection.

        try
        {
            testResponseHeaderForError();
        }
        catch( HTTPException ex )
        {
			// For a 301, the stored request is rewritten to the Location target before the stream
			// is reopened, and that target's scheme sets the m_secureConnection value the reopen
			// uses.
			if( ex instanceof HTTP301Exception )
			{
                DebugOutput.println( "-----> Proxy: (" + m_devAddress + " )" + "analyzeHttpResponseHeaders, HTTP301Exception thrown, generating request to new location...", 3 );
			    m_requestFromBrowser = generate301MovedRequest();
				ex = new HTTP301Exception( ex.getProxyErrorCode() );
			}
            
            try
            {
                DebugOutput.println( "-----> Proxy: (" + m_devAddress + " )" + "analyzeHttpResponseHeaders, HTTPException thrown, reopening connection...", 3 );
                // The error response's body has not been read, so the stream is reopened to give
                // the retry in startProcessing a fresh connection. A reopen failure is only
                // logged, and the original exception still propagates.
                m_connectionStream.reOpenConnection( m_secureConnection );
                m_inputStream = new BufferedInputStream( m_connectionStream.getInputStream() );
                m_outputStream = m_connectionStream.getOutputStream();
            }
            catch( IOException ex2 )
            {
                DebugOutput.println( "-----> Proxy: (" + m_devAddress + " )" + "analyzeHttpResponseHeaders, Cannot reopen, there is a real problem connecting to this device: " + ex2.getMessage(), 1 );
            }
			
			throw ex;
        }
    }

    // Test content-length
    // return true if the flag is on
    private boolean testResponseHeaderForContentLength()
    {
        String  responseHeader;

        // The header value must be a plain decimal integer; anything else makes Integer.valueOf
        // throw NumberFormatException out of this call.
        responseHeader = m_responseFromDevice.getHeaderValue( "CONTENT-LENGTH" );
        if( responseHeader != null )
        {
            m_iContentLength = Integer.valueOf( responseHeader ).intValue();
            setHeaderFlags( ACTION_CONTENT_LENGTH );
            return true;
        }
        else
        {
            return false;
        }
    }
    
    // Test transfer-encoding
    // Return true if we're chunked and false otherwise
    private boolean testResponseHeaderForTransferEncoding()
    {
        String  responseHeader;
		String	TRANSFER_ENCODING_NAME = "TRANSFER-ENCODING";
		String	transfer_encodIng =      "TRANSFER-ENCOD\u0130NG";
        
		// Only an exact case-insensitive "chunked" value counts, so a list such as "gzip, chunked"
		// does not set the flag.
		responseHeader = m_responseFromDevice.getHeaderValue( TRANSFER_ENCODING_NAME );

        if( ( responseHeader != null ) && ( responseHeader.toUpperCase().equals( "CHUNKED" ) ) )
        {
            setHeaderFlags( ACTION_CHUNKED );
			return true;
        }
		else 
		{
			// Some devices send the header name without its first T,
			// so check again under that name.
			
			responseHeader = m_responseFromDevice.getHeaderValue( "-RANSFER-ENCODING" );
			if( ( responseHeader != null ) && ( responseHeader.toUpperCase().equals( "CHUNKED" ) ) )
			{
		        setHeaderFlags( ACTION_CHUNKED );
				return true;
			}
		}

		return false;
    }

    /**
     * Test if we should close the connection
     * @return true if we're closing the connection
     */
    private boolean testResponseHeaderForConnectionClose()
    {
        String  responseHeader;

        // Only the exact value close, in any letter case, sets the flag; a value listing several
        // tokens does not.
        responseHeader = m_responseFromDevice.getHeaderValue( "CONNECTION" );
        if( ( responseHeader != null ) && ( responseHeader.toUpperCase().equals( "CLOSE" ) ) )
        {
            setHeaderFlags( ACTION_CLOSE_CONNECTION );
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Generate the request to perform a 301 off a redirected URI
     */
    protected String generate301MovedRequest()
    {
		// Expects the response to carry a Location header; a null value fails in
		// isLocationHeaderSecure.
		String locationHeader = m_responseFromDevice.getHeaderValue( "LOCATION" );
		m_secureConnection = isLocationHeaderSecure( locationHeader );
		String relativeURI = getResourceURI( locationHeader );
		return( replaceRequestURI( relativeURI ) );		
    }

    private boolean isLocationHeaderSecure( String locationHeader )
    {
        return( locationHeader.startsWith( "https" ) );
    }
    
    /*
     * If the URI is in the wrong form, i.e. absolute, we'll try and grab the 
     * relative path and return it for use in the new request.
     */
    private String getResourceURI( String locationHeader )
    {
    	// Any value starting with "http", which covers both schemes, is cut down to its path;
    	// other values pass through unchanged.
    	String relativeURI = locationHeader;
        if( locationHeader.startsWith( "http" ) )
        {
			StringTokenizer tokenizer = new StringTokenizer( locationHeader, "/" );
			tokenizer.nextToken();  //http:
			tokenizer.nextToken();  //host
			StringBuffer buff = new StringBuffer( "" );
			while( tokenizer.hasMoreTokens() )
			{
				buff.append( '/' ).append( tokenizer.nextToken() );
			}
    		relativeURI = buff.toString();  //resource the second part of the URI
        }
        
        return( relativeURI );
    }
    
    /**
     * Keeps the method and protocol of the first line and everything from its CRLF on, swapping
     * only the URI. With newURI "/new", "GET /old HTTP/1.1\r\nHost: x\r\n\r\n" becomes "GET /new
     * HTTP/1.1\r\nHost: x\r\n\r\n". The request must contain a CRLF, and its first line must have
     * three space-separated parts.
     */
    private String replaceRequestURI( String newURI )
    {
		int index = m_requestFromBrowser.indexOf( "\r\n" );
		String requestBody = m_requestFromBrowser.substring( 0, index );
		String rest = m_requestFromBrowser.substring( index );
		StringTokenizer tokenizer = new StringTokenizer( requestBody, " " );
		String method = tokenizer.nextToken();
		tokenizer.nextToken();  //ignore the old URI
		String endPart = tokenizer.nextToken();
		
		// A leading slash is added so an empty or relative path still forms a request-line URI,
		// e.g. "" becomes "/".
		if( !newURI.startsWith( "/" ) )
		{
			newURI = "/" + newURI;
		}
		
		String newRequest = method + " " + newURI + " " + endPart + rest;
		return( newRequest );
    }
    
	/**
	 * Only the listed status codes throw; any other non-200 code, such as 302 or 500, passes, and
	 * its body is read like a success body.
	 */
	private void testResponseHeaderForError() throws HTTPException
	{
		String  responseCode = m_responseFromDevice.getResponseCode();

		if( !responseCode.equals( "200" ) )
		{
			if( responseCode.equals( "301" ) ) 		 
			{
                throw new HTTP301Exception( ErrorCodesFromProxy.errHttp301 );
			}
			if( responseCode.equals( "400" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp400 );
			}
			if( responseCode.equals( "401" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp401 );
			}
			if( responseCode.equals( "403" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp403 );
			}
			if( responseCode.equals( "404" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp404 );
			}
			if( responseCode.equals( "406" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp406 );
			}
			if( responseCode.equals( "407" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp407 );
			}
			if( responseCode.equals( "408" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp408 );
			}
			if( responseCode.equals( "410" ) )
			{
				throw new HTTPException( ErrorCodesFromProxy.errHttp410 );
			}
		}
	}
    
    
    /**
     * Chunked framing takes precedence over Content-Length when both flags are set; with neither
     * flag set, the body runs to end of stream.
     */
    private byte[] readHttpResponseBody() throws IOProxyException
    {
       if( isActionChunked() )
       {
           // Both version branches decode the chunks, so the returned bytes are the joined
           // payloads without chunk framing.
           if( isHTTP1_0() )
           {
               try
               {
               	return( readChunkedResponseBody( true ) );
               }
               catch( IOException e )
               {
                   throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
               }
           }
           else
           {
               try
               {
               	return( readChunkedResponseBody( true ) );
               }
               catch( IOException e )
               {
                   throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
               }
           }
       }
       else if( isActionContentLength() )
       {
           try
           {
               // Reads exactly the declared byte count; a stream that ends early becomes
               // errDeviceReading.
               return( readFully( m_iContentLength ) );
           }
           catch( IOException e )
           {
               throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
           }
       }
       else
       {
           // The response has neither a content length nor a transfer-encoding, so
           // read everything until the device closes the connection.

           StringBuffer responseBody = new StringBuffer();
           int    status = 0;

           // Reads 1000-byte blocks until read returns -1, and a zero-byte read appends nothing.
           // Each block is decoded with the device encoding, and the joined text is re-encoded
           // with it at the end.
           while( status != -1 )
           {
               try
               {
                   byte[] btOneData = new byte[ 1000 ];
                   status = m_inputStream.read( btOneData );
                   if( status >= 0 )
                   {
                       String stringData = new String( btOneData, 0, status, m_charEncoding );
                       responseBody.append( stringData );
                   }
               }
               catch( IOException e )
               {
                   throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
               }
           }
           
           byte[] b;
           try {
        	   b = responseBody.toString().getBytes( m_charEncoding );
           }
           catch( Exception e ) {
        	   throw new IOProxyException( e.getMessage() );
           }
           
           return( b );
       }
    }


    /**
     * Calls readChunkSize and readFully in turn until a zero size. With decodeChunked true it
     * returns only the payloads. With false it rebuilds the framing, so chunks of 5 and 3 bytes
     * give "5\r\n" + 5 bytes + "\r\n3\r\n" + 3 bytes + "\r\n0\r\n\r\n".
     */
    private byte[] readChunkedResponseBody( boolean decodeChunked ) throws IOProxyException
    {
        try
        {
            byte[] byteBody = null;
            int chunkSize = -1;
            byte[] buffer = null;
            int totalRead = 0;
            int numberOfRead = 0;
            int chunkNumber = 0;  //number of the current chunk
            
            // Chunk line terminator
            String clrf = new String("\r\n");
            
            
            ByteBuffer byteBuffer = new ByteBuffer();

           // readChunkSize also skips the CRLF after each chunk's data and takes the two bytes
           // after the final zero size, so the loop ends with the stream past the body.
           while( ( chunkSize = readChunkSize() ) != 0 )
            {
                try
                {
                    chunkNumber++;  //start at 1
                	if( !decodeChunked )
                	{
                    	// Each chunk after the first is preceded by the CRLF that closes the
                    	// previous one.
                    	if( chunkNumber > 1 )
              		  	{
                    		//Need to append a crlf at the end of the previous chunk
                    		byteBuffer.appendBytes( clrf.getBytes().length, clrf.getBytes() );
              		  	}
            		    byteBuffer.appendBytes( Integer.toHexString( chunkSize ).getBytes().length, Integer.toHexString( chunkSize ).getBytes() );
                    	byteBuffer.appendBytes( clrf.getBytes().length, clrf.getBytes() );
                	}
                	
                    buffer = readFully( chunkSize );

                    byteBuffer.appendBytes( buffer.length, buffer );
                }
                catch( Exception e )
                {
                    throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
                }
            }


            // Closes the last chunk, then writes the terminating zero-size chunk and the blank
            // line that ends the body.
            if( !decodeChunked )
            {
        		byteBuffer.appendBytes( clrf.getBytes().length, clrf.getBytes() );
        		/*
        		 * Append 0 to indicate no more data
        		 */
        		byteBuffer.appendBytes( Integer.toHexString(  0 ).getBytes().length, Integer.toHexString(  0 ).getBytes() );
        		byteBuffer.appendBytes( clrf.getBytes().length, clrf.getBytes() );
        		/*
        		 * And for the trailing CLRF
        		 */
        		byteBuffer.appendBytes( clrf.getBytes().length, clrf.getBytes() );
        	}
            
            
            
            byteBody = byteBuffer.getByteArray();
            return byteBody;

        }
        catch( IOException e )
        {
            throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
        }
    }


    // Reads exactly length bytes, growing the buffer only as data arrives.
    private byte[] readFully( int length ) throws IOException
    {
        if( length < 0 )
        {
            throw new IOException( "Invalid length: " + length );
        }
        // Initial capacity is capped at 8192, so a large declared length does not allocate up
        // front, and each read asks for at most the block size or the bytes still owed. Example: a
        // length of 20000 may be filled by reads of 8192, 8192 and 3616 bytes, and a length of 0
        // returns an empty array without reading.
        ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, 8192 ) );
        byte[] block = new byte[ 8192 ];
        int remaining = length;
        while( remaining > 0 )
        {
            int read = m_inputStream.read( block, 0, Math.min( block.length, remaining ) );
            if( read == -1 )
            {
                throw new IOException( "Unexpected end of stream" );
            }
            out.write( block, 0, read );
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Reads a size line byte by byte up to its CRLF and parses it as hexadecimal, so "1a\r\n"
     * gives 26. The line must hold only hex digits and optional surrounding whitespace; anything
     * more, such as a chunk extension, makes parseInt throw NumberFormatException. End of stream
     * before the CRLF becomes errDeviceReading.
     */
    private int readChunkSize() throws IOProxyException
    {
        Vector       chunkArray = new Vector(100);
        int             iStreamResult      = 0;
        int             offset = 0;
        boolean         endOfBlock = false;
        Character       crChar = new Character( '\r' );
        Character       lfChar = new Character( '\n' );
        int             size = 0;
        StringBuffer    numberSb;

        while( endOfBlock == false )
        {
            try
            {
                iStreamResult = m_inputStream.read();
            }
            catch( IOException e )
            {
                // Report error that has occurred while reading input stream
                throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
            }

            if( iStreamResult == -1 )
            {
                throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
            }
            else
            {
                chunkArray.addElement( new Character( (char) iStreamResult ) );
            }

            offset++;
            if( offset >= 2 )
            {
                // Looks like we have the end of the chunksize?
                endOfBlock = ( ((Character)chunkArray.elementAt( offset - 2 )).equals( crChar ) &&
                               ((Character)chunkArray.elementAt( offset - 1 )).equals( lfChar ));


                // A bare CRLF (end of the previous chunk) is skipped
                if( endOfBlock && offset == 2 )
                {
                    // Discarding the collected bytes means only the size line itself reaches the
                    // parser.
                    endOfBlock = false;
                    offset = 0;
                    chunkArray = new Vector(10);
                }
            }

        }

        char[] blockArray = new char[offset];
        for( int i = offset - 1; i >= 0; i-- )
        {
            blockArray[i] = ((Character)chunkArray.elementAt( i )).charValue();
        }


        numberSb = new StringBuffer( 10 ).append( blockArray );
        // Cuts the text at its CRLF, which is always the end of the collected bytes because the
        // loop stops there.
        numberSb.delete( numberSb.toString().indexOf( "\r\n" ), numberSb.length() );

        size = Integer.parseInt( numberSb.toString().trim(), 16 );

        // A zero size marks the last chunk, and the caller's loop stops on it; trailer lines are
        // not read.
        if( size == 0 )
        {
            // Consume the CRLF after the last chunk
            try
            {
                m_inputStream.read();
                m_inputStream.read();
            }
            catch( IOException e )
            {
                throw new IOProxyException( ErrorCodesFromProxy.errDeviceReading );
            }
        }

        return size;
    }



	private void setHeaderFlags(int action)
	{
		// Flags accumulate by OR and only initProxy clears them, so after a 301 retry the flags of
		// both responses are combined, e.g. Content-Length from the first and chunked from the
		// second.
		m_iResult |= action;     
	}
	
    protected boolean isActionChunked()
    {
        return (m_iResult & ACTION_CHUNKED) == ACTION_CHUNKED;
    }

    protected boolean isActionContentLength()
    {
        return (m_iResult & ACTION_CONTENT_LENGTH) == ACTION_CONTENT_LENGTH;
    }

    
}
