package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;

/**
 * The device polling master switch of a client PC (client element
 * "DevicePollingMasterSwitchObject"): it tells its listeners, per device
 * address, whether the device is polled. Only the type is in the build so
 * far; the switch itself comes with the polling master switch job (J11), so
 * a Client leaves this element out until then.
 */
public abstract class DevicePollingMasterSwitchManager extends Attribute implements ElementChangeListener {
}
