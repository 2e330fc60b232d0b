package com.hp.webapp.tablerock.devkit.pml;

/**
 * How a printer is reached over SNMP: its host, the agent's UDP port 161 and
 * the read community "public".
 */
public class SNMPPreferences {

	private String m_host;

	public SNMPPreferences(String host) throws SNMPException {
		if (host == null || host.length() == 0)
			throw new SNMPException("SNMPPreferences: no host");
		m_host = host;
	}

	public String getHost() {
		return m_host;
	}

	public int getPort() {
		return 161;
	}

	public String getSocketType() {
		return "Standard";
	}

	public String getCommunity() {
		return "public";
	}
}
