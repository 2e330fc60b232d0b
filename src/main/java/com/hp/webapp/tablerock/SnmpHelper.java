/*
 * Keeps one static SNMP context that all callers share. init builds it from SNMPPreferences for a
 * host. getObject sends a single-OID request through it and returns the value as display text.
 * release destroys it. init must run before getObject, because each PDU is built on the current
 * context. Calling init again destroys the previous context before the new one is stored.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.pml.SNMPException;
import com.hp.webapp.tablerock.devkit.pml.SNMPPreferences;

import java.io.IOException;

import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.SnmpContext;

/**
 * Helper around the westhawk SNMP stack for reading single objects from a host.
 */
public class SnmpHelper {
	
	/**
	 * This is null before init and after release, and every getObject call uses whatever context
	 * is stored here.
	 */
	private static SnmpContext m_snmpContext = null;
	private static SNMPPreferences m_prefs = null;
	
	/**
	 * Initializes the SNMP helper
	 * @param host SNMP host which should be queried
	 */
	public static void init(String host) throws SNMPException {
		
		m_prefs = new SNMPPreferences(host);

		//destroy old one if resetting address
		if (m_snmpContext != null) {
			// The old context is destroyed before a new one is created, so re-initialising for
			// another host replaces the shared context rather than adding a second one.
			m_snmpContext.destroy();
		}
	
		m_prefs.getSocketType();
		
		SnmpContext context = null;
		try {
			// An IOException here is logged and rethrown as SNMPException, so callers of init see
			// a single exception type.
			context = new SnmpContext(m_prefs.getHost(), m_prefs.getPort(), m_prefs.getSocketType());
		} catch (IOException e) {
			DebugOutput.println("SnmpHelper: init(): " + e.getMessage(), 3);
			throw new SNMPException("Could not create SnmpContext instance");
		}
		
		// The community string is set before the context is stored, so getObject never sees a
		// context without it.
		context.setCommunity(m_prefs.getCommunity());
				
		m_snmpContext = context;	
	}
				
	public static String getObject (String oid) throws SNMPException {
		
		String response = null;

		try	{
			
			//get blockPdu and init
			uk.co.westhawk.snmp.pdu.BlockPdu aPdu =
				new uk.co.westhawk.snmp.pdu.BlockPdu(m_snmpContext);
				
			aPdu.setPduType(0);
			aPdu.addOid(oid); //set our oid	
				
			//send the request
			uk.co.westhawk.snmp.stack.varbind last_bind = sendRequest( aPdu );
			// A non-zero error status is thrown and then caught just below, so getObject returns
			// null rather than throwing.
			int status = aPdu.getErrorStatus();
			
			//if there is an error, report it
			if (status != 0) {
				throw new SNMPException ("SnmpHelper: getObject(): " + aPdu.getErrorStatusString());
			}
			
			//if not, create return value
			if (last_bind != null){
				uk.co.westhawk.snmp.stack.AsnObject obj = last_bind.getValue();
								
				// The value is cast to AsnOctets, which limits this method to OIDs whose value is
				// an octet string.
				response = new String (((AsnOctets)obj).toDisplayString());		
			} 
		
		} catch (SNMPException e){
			
			DebugOutput.println("SnmpHelper: getObject(): " + e.toString(), 3);
		}
		
		// The result is null on an SNMP error or when no binding came back, so callers must check
		// for null.
		return response;
	}
    
    public static void release() {
    	
		if (null != m_snmpContext){
			m_snmpContext.destroy();
			m_snmpContext=null;
		}
	}
    
    private static uk.co.westhawk.snmp.stack.varbind sendRequest( uk.co.westhawk.snmp.pdu.BlockPdu aPdu) {
		uk.co.westhawk.snmp.stack.varbind respVb = null;

		try {
			// Exceptions from getting the response binding are logged and produce null, which
			// getObject treats as no value.
			respVb = aPdu.getResponseVariableBinding();
		} catch (uk.co.westhawk.snmp.stack.PduException pdu_ex) {
			DebugOutput.println("SnmpHelper: sendRequest(): " + aPdu.getErrorStatusString(), 3);
			DebugOutput.println("SnmpHelper: sendRequest(): " + pdu_ex.toString(), 3);
		} catch (java.io.IOException io_ex) {
			DebugOutput.println("SnmpHelper: sendRequest(): " + aPdu.getErrorStatusString(), 3);
			DebugOutput.println("SnmpHelper: sendRequest(): " + io_ex.toString(), 3);
		}
		return respVb;
	}	
}
