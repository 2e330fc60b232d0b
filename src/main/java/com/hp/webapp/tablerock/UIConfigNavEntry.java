package com.hp.webapp.tablerock;

/**
 * One named link of a model's UI configuration: where it leads in the
 * layouts (type, category, position, menu) or to which servlet and page.
 */
public class UIConfigNavEntry {

	public String m_name;
	public String m_type;
	public String m_category;
	public String m_position;
	public String m_menu;
	public String m_content;
	public String m_servlet;
	public String m_baseJSP;
	public String m_displayMode;
	public String m_action;
	public String m_servletContext;
	public String m_prune;
}
