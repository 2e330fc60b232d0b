/*
 * Checks that starting the webapp runs its initializer, which leaves the device map, a document
 * path and a false manager flag in the servlet context. It also checks that the dispatch servlet
 * forwards to a named page and answers a path with no page name with the not-found page.
 */
package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1 the webapp starts, J2 DispatchServlet forwards to the page.
 */
public class StartAndDispatchTest {

	private static ServletContext m_context;

	@BeforeClass
	public static void startWebapp() throws Exception {
		m_context = ToolboxServer.start();
	}

	@Test
	public void startRunsTheInitializer() {
		// The initializer stores the shared device map under "devContainer". Other tests look
		// devices up in it.
		assertTrue(m_context.getAttribute("devContainer") instanceof Map);
		assertNotNull(m_context.getAttribute("DocumentPath"));
		// FALSE until a manager query finds the Toolbox Manager.
		assertEquals(Boolean.FALSE, m_context.getAttribute("ToolboxManager"));
	}

	@Test
	public void dispatchForwardsToTheNamedPage() throws Exception {
		String page = ToolboxServer.get("/dispatch/ErrorPage.jsp?message=res_err_unknown");
		assertTrue(page, page.contains("An unknown error occurred."));
	}

	@Test
	public void tooShortAPathGivesTheNotFoundPage() throws Exception {
		// The path has no page name after /dispatch, so the not-found page answers and echoes the
		// path it was given.
		String page = ToolboxServer.get("/dispatch");
		assertTrue(page, page.contains("The page requested was not found."));
		assertTrue(page, page.contains("/Toolbox/dispatch"));
	}
}
