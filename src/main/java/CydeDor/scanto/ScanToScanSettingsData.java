/*
 * Holds one client PC's scan settings for one kind of scan-to destination, keeping resolution, bit
 * depth, output file type and size each as a String value beside its list index, plus a scan-to
 * type and a TWAIN source. The five-argument constructor copies the eight paired values from the
 * device's UI configuration and saves the object at once. The no-argument constructor leaves every
 * field null and saves nothing, so its caller fills the fields through the setters.
 */
package CydeDor.scanto;

import com.hp.webapp.tablerock.UIConfig;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

/**
 * The scan settings of a client PC for one kind of scan-to destination on a
 * device (PersistenceManager SCANTOEMAIL-&lt;client&gt;-&lt;device&gt; and
 * SCANTOARCHIVE-&lt;client&gt;-&lt;device&gt;): the values the PC's scan program
 * is started with, and the index of each in the scan settings page's lists.
 */
public class ScanToScanSettingsData implements java.io.Serializable {

	/**
	 * Each value and its index are separate Strings; nothing here checks that an index matches its
	 * value.
	 */
	private String m_scanResolution;
	private String m_scanResIndex;
	private String m_bitDepth;
	private String m_bitDepthIndex;
	private String m_outFileType;
	private String m_outFileTypeIndex;
	private String m_scanToSize;
	private String m_scanToSizeIndex;
	private String m_scanToType;
	private String m_scanToTWAINSrc;

	/**
	 * All fields stay null and nothing is saved, unlike the other constructor.
	 */
	public ScanToScanSettingsData() {
	}

	/**
	 * The settings of the device's UI configuration (values scanRes,
	 * bitDepth, outFileType, scanToSize and their ...Index), saved under pmKey.
	 */
	public ScanToScanSettingsData(String pmKey, String deviceAddress, String clientAddress, UIConfig uiConfig, Device device) {
		// Each value and each index is read under its own key, so a key missing from the
		// configuration leaves just that field as whatever getConfigurationValue returns for it.
		m_scanResolution = uiConfig.getConfigurationValue("scanRes");
		m_scanResIndex = uiConfig.getConfigurationValue("scanResIndex");
		m_bitDepth = uiConfig.getConfigurationValue("bitDepth");
		m_bitDepthIndex = uiConfig.getConfigurationValue("bitDepthIndex");
		m_outFileType = uiConfig.getConfigurationValue("outFileType");
		m_outFileTypeIndex = uiConfig.getConfigurationValue("outFileTypeIndex");
		m_scanToSize = uiConfig.getConfigurationValue("scanToSize");
		m_scanToSizeIndex = uiConfig.getConfigurationValue("scanToSizeIndex");
		// Saving comes after all eight reads so the saved object carries them; m_scanToType and
		// m_scanToTWAINSrc are still null at this point.
		PersistenceManager.SaveObject(pmKey, this, deviceAddress, clientAddress);
	}

	public String getScanResolution() {
		return m_scanResolution;
	}

	public void setScanResolution(String scanResolution) {
		m_scanResolution = scanResolution;
	}

	public String getScanResIndex() {
		return m_scanResIndex;
	}

	public void setScanResIndex(String scanResIndex) {
		m_scanResIndex = scanResIndex;
	}

	public String getBitDepth() {
		return m_bitDepth;
	}

	public void setBitDepth(String bitDepth) {
		m_bitDepth = bitDepth;
	}

	public String getBitDepthIndex() {
		return m_bitDepthIndex;
	}

	public void setBitDepthIndex(String bitDepthIndex) {
		m_bitDepthIndex = bitDepthIndex;
	}

	public String getOutFileType() {
		return m_outFileType;
	}

	public void setOutFileType(String outFileType) {
		m_outFileType = outFileType;
	}

	public String getOutFileTypeIndex() {
		return m_outFileTypeIndex;
	}

	public void setOutFileTypeIndex(String outFileTypeIndex) {
		m_outFileTypeIndex = outFileTypeIndex;
	}

	public String getScanToSize() {
		return m_scanToSize;
	}

	public void setScanToSize(String scanToSize) {
		m_scanToSize = scanToSize;
	}

	public String getScanToSizeIndex() {
		return m_scanToSizeIndex;
	}

	public void setScanToSizeIndex(String scanToSizeIndex) {
		m_scanToSizeIndex = scanToSizeIndex;
	}

	/**
	 * The constructor never reads a scan-to type from the UI configuration, so this setter is the
	 * only way it gets a value.
	 */
	public void setScanToType(String scanToType) {
		m_scanToType = scanToType;
	}

	public String getScanToTWAINSrc() {
		return m_scanToTWAINSrc;
	}

	/**
	 * Like the scan-to type, the TWAIN source is set only here and never read from the UI
	 * configuration.
	 */
	public void setScanToTWAINSrc(String scanToTWAINSrc) {
		m_scanToTWAINSrc = scanToTWAINSrc;
	}
}
