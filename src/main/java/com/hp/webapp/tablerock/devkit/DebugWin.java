package com.hp.webapp.tablerock.devkit;

import java.awt.Frame;

/**
 * A frame on the server's display (IDebug): the parent of the dialogs the
 * Toolbox opens there. Its other members are the Frame's.
 */
public class DebugWin extends Frame implements IDebug {

	public Frame getWindow() {
		return this;
	}
}
