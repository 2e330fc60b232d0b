package CydeDor.deviceSettings;

/**
 * The file sent to be restored is not a device settings file.
 */
public class DeviceSettingsException extends Exception {

	public DeviceSettingsException(String message) {
		super(message);
	}
}
