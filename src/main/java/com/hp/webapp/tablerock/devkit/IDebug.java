package com.hp.webapp.tablerock.devkit;

import java.awt.Frame;

/**
 * A window on the server's display (DebugWin, loaded by name): the parent of
 * the dialogs the Toolbox opens there.
 */
public interface IDebug {

	public void setTitle(String title);

	public void setBounds(int x, int y, int width, int height);

	public void show();

	public void dispose();

	public Frame getWindow();
}
