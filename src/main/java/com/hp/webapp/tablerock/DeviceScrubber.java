package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.util.Map;

/**
 * Background watcher of the device table: it reports the devices the
 * Toolbox holds.
 */
public class DeviceScrubber extends Thread {

	private static final long PERIOD = 60000;
	private Map m_devTable;

	public DeviceScrubber(Map devTable) {
		super("DeviceScrubber");
		m_devTable = devTable;
		setDaemon(true);
	}

	public void run() {
		while (true) {
			DebugOutput.println("DeviceScrubber: devices " + m_devTable.keySet(), 5);
			try {
				sleep(PERIOD);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
