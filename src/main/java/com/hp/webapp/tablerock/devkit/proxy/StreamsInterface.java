package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.io.IOException;

/**
 * This class provides access to the native code.  
 */
public class StreamsInterface 
{

	/* Member variables */
	private String m_address;    
	private int    m_jdPortNum;    
	private int    m_channel;	 
	private String m_serviceName;    
	private boolean	m_isClosed = true;

	private int thisChannel;
	public int count = 0;

	/* Static variables */
	static { 
		try { 
			System.loadLibrary("d4Channel");
		} catch(UnsatisfiedLinkError e) {
			String msg =  "-------> StreamsInterface: () static load error: d4Channel library not found, " + e.getMessage();
			DebugOutput.println(msg, 1);
			LogFile.msg(msg);
		} catch(SecurityException e) {
			String msg =   "-------> StreamsInterface: () static load error: problem with d4Channel, " + e.getMessage();
			DebugOutput.println(msg, 1);
			LogFile.msg(msg);
		}
	}

	/**
	 * Public constructor from device address, port number and service name...
	 * @param devAddress device address
	 * @param portNumber port number
	 * @param serviceName service name
	 */
	public StreamsInterface(String devAddress,Integer portNumber,String serviceName) 
		throws IOException
	{
		m_address = devAddress;
		m_serviceName = serviceName;
		m_jdPortNum = portNumber.intValue();
		m_channel = 0;

		m_isClosed = false;
		thisChannel = 0;

		openADot4ChannelNetName();
	}

	/**
	 * Public contructor from string name...
	 * @param devAddress device address
	 * @param serviceName service name
	 */
	public StreamsInterface(String devAddress, String serviceName) 
		throws IOException
	{
		m_address = devAddress;
		m_serviceName = serviceName;
		m_jdPortNum = -1;
		m_channel = -1;

		m_isClosed = false;
		thisChannel = 0;

		openADot4ChannelName();
	}

	/**
	 * Public contructor from assigned channel...
	 * @param channel channel number
	 * @param devAddress device address
	 */
	public StreamsInterface(Integer channel, String devAddress) 
		throws IOException
	{
		m_address = devAddress;

		m_serviceName = null;
		m_jdPortNum = -1;
		m_channel = channel.intValue();

		m_isClosed = false;
		thisChannel = 0;

		openADot4Channel();
	}

	/**
	 * Open Channel - native
	 * @param channel 
	 * @param address 
	 * @return 
	 */
	public native boolean openCDot4Channel(int channel, String address);

	/**
	 * Open Channel by name - native
	 * @param address 
	 * @param serviceName 
	 * @return 
	 */
	public native boolean openCDot4ChannelName(String address, String serviceName, boolean openInSimulationMode);

	/**
	 * Open Channel by net name - native
	 * @param address 
	 * @param portNumber 
	 * @param serviceName 
	 * @return 
	 */
	public native boolean openCDot4ChannelNetName(String address, int portNumber, String serviceName, boolean openInSimulationMode);

	/**
	 * Close Channel - native
	 * @return 
	 */
	public native boolean closeCDot4Channel();

	/**
	 * Read from Channel - native
	 * @param inBuffer buffer to read data into
	 * @return number of read bytes into inBuffer
	 */
	public native int read(byte[] inBuffer);

	/**
	 * Write one byte to Channel - native
	 * @param ch character to write
	 * @return true if successful
	 */
	public native boolean writeOneByte(int ch);

	/**
	 * Write from outBuffer to  Channel - native
	 * @param outBuffer buffer to write data from.
	 * @return true if successful
	 */
	public native boolean writeByteArray(byte[] outBuffer);

	/**
	 * Determine number of bytes available for read - native
	 * @return 
	 */
	public native int available();

	/**
	 * Set read/write timeout window - native
	 * @param timeout 
	 */
	public native void setTimeout(int timeout);


	/**
	 * Opens the channel by channel number.
	 * @exception IOProxyException 
	 */
	public void openADot4Channel() throws IOException
	{
		boolean retcode=false;

		try {
			retcode = openCDot4Channel(m_channel, m_address);
		}
		catch(UnsatisfiedLinkError e) {
			DebugOutput.println("-------> StreamsInterface: (" + m_address + ") openADot4Channel error: d4Channel library not found, " + e.getMessage(), 1);
			throw new IOProxyException(ErrorCodesFromProxy.errNoLibrary);
		} 
		catch(SecurityException e) {
			DebugOutput.println("-------> StreamsInterface: (" + m_address + ") openADot4Channel error: problem with d4Channel, " + e.getMessage(), 1);
			throw new IOProxyException(ErrorCodesFromProxy.errNoLibrary);
		}

		if(!retcode)
		{ throw new IOProxyException(ErrorCodesFromProxy.errInvalidDevice); }
		else
		{ m_isClosed = false; }
	}

	// Call this to open the channel by name.	
	public void openADot4ChannelName() throws IOException
	{
		boolean retcode=false;

		try {
			retcode = openCDot4ChannelName(m_address, m_serviceName, true);
		}
		catch(UnsatisfiedLinkError e) {
			DebugOutput.println("-------> StreamsInterface: (" + m_address + ") openADot4Channel error: d4Channel library not found, " + e.getMessage(), 1);
			throw new IOProxyException(ErrorCodesFromProxy.errNoLibrary);
		} 
		catch(SecurityException e) {
			DebugOutput.println("-------> StreamsInterface: (" + m_address + ") openADot4Channel error: problem with d4Channel, " + e.getMessage(), 1);
			throw new IOProxyException(ErrorCodesFromProxy.errNoLibrary);
		}

		if(!retcode)
		{ throw new IOProxyException(ErrorCodesFromProxy.errInvalidDevice); }
		else
		{ m_isClosed = false; }
	}

	// Call this to open the channel by net name.	
	public void openADot4ChannelNetName() throws IOException
	{
		boolean retcode=false;
		try {

			retcode = openCDot4ChannelNetName(m_address, m_jdPortNum, m_serviceName, true);
			if (retcode ==true)
				count = 0;
		}
		catch(UnsatisfiedLinkError e) {
			DebugOutput.println("-------> StreamsInterface: (" + m_address + ") openADot4Channel error: d4Channel library not found, " + e.getMessage(), 1);
			throw new IOProxyException(ErrorCodesFromProxy.errNoLibrary);
		} 
		catch(SecurityException e) {
			DebugOutput.println("-------> StreamsInterface: (" + m_address + ") openADot4Channel error: problem with d4Channel, " + e.getMessage(), 1);
			throw new IOProxyException(ErrorCodesFromProxy.errNoLibrary);
		}

		// On failure, retry up to 20 times, 600 ms apart.
		if(!retcode)
		{
			count++;
			try
			{
				Thread.sleep(600);
			}
			catch(InterruptedException error)
			{
			}
			if(count < 20)
				openADot4ChannelNetName();
			else
				count = 0 ;
		}
		else
		{
			m_isClosed = false;
		}
	}

	/* 
	 * Call this to close the channel.
	 */
	public void close() throws IOException
	{
		if (!m_isClosed)
		{
			boolean close_status = true;
			try {
				close_status = closeCDot4Channel();
			}
			catch(UnsatisfiedLinkError e) {
				DebugOutput.println("-------> StreamsInterface: (" + m_address + ") close error: d4Channel library not found, " + e.getMessage(), 1);
				LogFile.msg("-------> StreamsInterface: (" + m_address + ") close error: d4Channel library not found, " + e.getMessage());
			} 
			catch(SecurityException e) {
				DebugOutput.println("-------> StreamsInterface: (" + m_address + ") close error: problem with d4Channel, " + e.getMessage(), 1);
				LogFile.msg("-------> StreamsInterface: (" + m_address + ") close error: problem with d4Channel, " + e.getMessage());
			}
			if (!close_status) 
			{ throw new IOException("-------> StreamsInterface: (" + m_address + ") " + "Failed to close channel!"); }
			else
			{ m_isClosed = true; }
		}
	}
}
