package CydeDor.notifications;

import com.hp.webapp.tablerock.AlertInfo;

/**
 * A notification of a device: something a client PC may want to know of
 * (a fax printed or received, a scan-to choice on the device's front panel),
 * shown by the PC's status client like an alert, as a NOTIFICATION pop-up.
 * The device's DeviceNotificationsHandler tells it to its listeners.
 */
public class NotificationInfo extends AlertInfo
{
	public NotificationInfo()
	{
	}
}
