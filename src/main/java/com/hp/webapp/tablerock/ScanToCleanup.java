/*
 * Walks every device id the client enumerates and, for each device that reports ScanTo support and
 * holds a ScanToDeviceSetup, deletes all destinations stored under the client's name. It runs as
 * its own thread. The client name is read once in the constructor and reused for every device. If
 * enumeration fails, the error is logged, the iterator stays null and no device is touched.
 */
package com.hp.webapp.tablerock;

import CydeDor.scanto.ScanToDeviceSetup;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.util.Iterator;

/**
 * This thread class is used to clean up the ScanTo destinations of a client
 * on its devices.
 */
public class ScanToCleanup extends Thread {

   Client theClient = null;
   String clientAddress = null;


   /**
    * Constructor.
    *
    * @param theClient the client for which we are cleaning up
    */
   public ScanToCleanup(Client theClient) {
      this.theClient = theClient;
      // The name is read from the client's "ClientName" element at construction time, and the cast
      // requires it to be a String.
      this.clientAddress = (String)theClient.getElement("ClientName");
   }

   public void run() {
      Iterator iterator = null;
      Device device = null;
      String deviceId = null;
      ScanToDeviceSetup scanToDeviceSetup = null;

      try {
         iterator = theClient.Enumerate(null);
      } catch (EnumerationException e) {
         DebugOutput.println("Exception enumerating client: " +
               e.getMessage(), 1);
      }

      // The null check covers the case where Enumerate threw, so a failed enumeration ends the run
      // quietly.
      while(iterator != null && iterator.hasNext()) {
         deviceId = (String)iterator.next();

         try {
            device = theClient.getDevice(deviceId);
         } catch (EnumerationException e) {
            DebugOutput.println("Exception getting the device: " +
                  e.getMessage(), 1);
         }

         // Boolean.TRUE.equals treats a missing or non-Boolean "supportsScanTo" element as no
         // support.
         if (null != device && Boolean.TRUE.equals(device.getElement("supportsScanTo"))) {
            scanToDeviceSetup = (ScanToDeviceSetup)device.getElement("ScanToDeviceSetup");
            if (null != scanToDeviceSetup) {
               // Only the destinations keyed by this client's name are removed from the device.
               scanToDeviceSetup.deleteAllDestinations(clientAddress);
            }
         }
      }
   }
}
