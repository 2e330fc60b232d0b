package com.hp.webapp.tablerock.synthesizer;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The menu selected on an Advanced page, from the "menu" request parameter:
 * a dotted menu index ("1.2"); "0" when no menu is selected.
 */
public class MenuSelection {

	private Vector m_levels = new Vector();

	public MenuSelection(String menu) {
		if (menu == null) {
			menu = "0";
		}
		StringTokenizer tokens = new StringTokenizer(menu, ".");
		while (tokens.hasMoreTokens()) {
			m_levels.add(new Integer(tokens.nextToken()));
		}
	}

	/**
	 * The selected item at a level of the menu tree (0 is the top); null past
	 * the last level.
	 */
	public Integer getSelection(int level) {
		if (level >= m_levels.size()) {
			return null;
		}
		return (Integer) m_levels.get(level);
	}

	public String toString() {
		StringBuffer menu = new StringBuffer();
		for (int i = 0; i < m_levels.size(); i++) {
			menu.append(i > 0 ? "." : "").append(m_levels.get(i));
		}
		return menu.toString();
	}
}
