package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * The scan-to main settings of a client PC (client element
 * "ScanToMainSettingsAttrib"): per device address, a Map with
 * "TurnOnScanToDests". Only the type is in the build so far; the settings
 * come with the scan-to jobs, so a Client leaves this element out until then.
 */
public abstract class ScanToMainSettingsAttribute extends Attribute {
}
