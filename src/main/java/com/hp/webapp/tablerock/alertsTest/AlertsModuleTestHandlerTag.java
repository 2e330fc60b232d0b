package com.hp.webapp.tablerock.alertsTest;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * The alerts test module's tag. A device alerts handler takes an event whose
 * source is this tag as test alerts (zalmeLin.XMLAlertsHandler); nothing in
 * the Toolbox sends such events, the tag has no page.
 */
public class AlertsModuleTestHandlerTag extends TagSupport {
}
