/*
 * Checks two devkit services directly, without HTTP. One is PersistenceManager, whose objects are
 * saved under a key and a device address, optionally with a client. The other is
 * ElementChangeHandler, which passes an event only to the listeners registered for that event's
 * element name.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.hp.webapp.tablerock.ToolboxServer;

import org.junit.Test;

/**
 * The scopes of the PersistenceManager, and which listeners an
 * ElementChangeHandler tells.
 */
public class PersistenceAndEventsTest {

	@Test
	public void persistedObjectsKeepTheirScope() throws Exception {
		// Empties the data folder only on its first call in a run, so objects saved by earlier
		// tests may still be present.
		ToolboxServer.useEmptyDataFolder();
		PersistenceManager.SaveObject("scopeKey", "device", "10.1.1.1");
		PersistenceManager.SaveObject("scopeKey", "client", "10.1.1.1", "pc1");
		assertEquals("device", PersistenceManager.GetObject("scopeKey", "10.1.1.1"));
		assertEquals("client", PersistenceManager.GetObject("scopeKey", "10.1.1.1", "pc1"));
		// A client-scoped object is found only with its own client, and a device-scoped one only
		// with its own address.
		assertNull(PersistenceManager.GetObject("scopeKey", "10.1.1.1", "pc2"));
		assertNull(PersistenceManager.GetObject("scopeKey", "10.1.1.2"));
		// Deleting the device-scoped object leaves the client-scoped one under the same key and
		// address; the second delete finds nothing and returns false.
		assertTrue(PersistenceManager.DeleteObject("scopeKey", "10.1.1.1"));
		assertNull(PersistenceManager.GetObject("scopeKey", "10.1.1.1"));
		assertEquals("client", PersistenceManager.GetObject("scopeKey", "10.1.1.1", "pc1"));
		assertFalse(PersistenceManager.DeleteObject("scopeKey", "10.1.1.1"));
	}

	@Test
	public void onlyTheListenersOfTheElementAreTold() throws Exception {
		final List told = new ArrayList();
		ElementChangeHandler handler = new ElementChangeHandler();
		ElementChangeListener enumeration = new ElementChangeListener() {
			public void elementChange(ElementChangeEvent event) {
				told.add("enum:" + event.getNewValue());
			}
		};
		ElementChangeListener client = new ElementChangeListener() {
			public void elementChange(ElementChangeEvent event) {
				told.add("client:" + event.getOldValue() + "->" + event.getNewValue());
			}
		};
		handler.addElementChangeListener(enumeration, Collections.singleton("ENUMERATION_CHANGED"));
		handler.addElementChangeListener(client, Collections.singleton("10.0.0.5"));
		// Each listener hears only its own element; once the client listener is removed, the
		// DISCONNECTED event reaches no one, so only two entries are recorded.
		handler.fireElementChangeEvent("ENUMERATION_CHANGED", null, "10.0.0.5");
		handler.fireElementChangeEvent("10.0.0.5", "Queue=IDLE", "Queue=PRINTING");
		handler.removeElementChangeListener(client);
		handler.fireElementChangeEvent("10.0.0.5", null, "DISCONNECTED");
		assertEquals("[enum:10.0.0.5, client:Queue=IDLE->Queue=PRINTING]", told.toString());
		// The enumeration listener is still registered.
		assertTrue(handler.hasListeners());
	}
}
