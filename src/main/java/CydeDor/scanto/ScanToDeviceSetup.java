package CydeDor.scanto;

import java.util.HashMap;
import java.util.Set;

/**
 * The scan-to destinations of a device (device element "ScanToDeviceSetup"):
 * the names of the client PCs' destinations on the printer's front panel.
 * Only the type is in the build so far; setting the destinations on the
 * printer comes with the scan-to jobs.
 */
public abstract class ScanToDeviceSetup {

	public abstract void addDestination(String prefixedDisplayName, String hostID);

	public abstract void deleteDestinations(Set prefixedDisplayNames, String hostID);

	/**
	 * @param entries display name -> ScanToEntryInfo
	 */
	public abstract void addAllDestinations(HashMap entries, String hostID);

	public abstract void deleteAllDestinations(String hostID);
}
