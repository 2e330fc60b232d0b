/*
 * Turns one client's enumeration response text into a map of ClientDevice objects keyed by port
 * address. Enumerate fetches the raw text, rewrites each "Response:Enumerate" marker to "#",
 * splits the text into records on it, and splits each record's lines into name=value pairs. For
 * each record it resolves a model name through ModelFinder, falling back to an SNMP or PML query
 * of the device, then filters and merges records that share an address. Device objects are shared
 * through the caller's device container, which makeClientDevice reads, fills and whose client
 * reference count it raises.
 */
package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.pml.PMLAttribute;
import com.hp.webapp.tablerock.devkit.pml.PrinterObjectAttributeException;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ClientEnumerator
{

    /**
     * Client address: passed to EnumerationData and to each ClientDevice, and compared with the
     * local host address to filter direct-port printers.
     */
    protected String m_clientName;

    protected final String DelimitString = "Response:Enumerate";

    protected final String NewDelimiter = "#";

    protected final String UnknownModel = "ignore";

    /**
     * Handed unchanged to every Device this class constructs.
     */
    protected Map m_manifest;

    /**
     * Address-to-Device map owned by the caller; makeClientDevice looks up existing Device objects
     * here and adds new ones.
     */
    protected Map m_devContainer;

    protected String m_docPath;

    /**
     * Rebuilt from "modellist.xml" at the start of each Enumerate call.
     */
    protected ModelFinder m_modelList;

    public ClientEnumerator(String clientName, Map manifest, String docPath,
            Map devContainer)
    {

        m_clientName = clientName;
        m_manifest = manifest;
        m_docPath = docPath;
        m_devContainer = devContainer;
    }

    public Map Enumerate(String returnType) throws EnumerationException
    {

        m_modelList = new ModelFinder("modellist.xml");
        String resp = EnumerationData.getEnumeration(m_clientName);
        StringBuffer originalResponse = null;

        // A null response becomes an empty buffer, so no tokens are produced and an empty map is
        // returned.
        if (null != resp)
            originalResponse = new StringBuffer(resp);
        else
            originalResponse = new StringBuffer();

        // replace "Response:Enumerate" with "#"
        int location = originalResponse.toString().indexOf(DelimitString);
        int len = DelimitString.length();
        // Each pass rescans from the start; every replacement shortens the text by 17 characters
        // (18-character marker to one "#"), so the loop ends once no marker remains.
        while (location != -1)
        {
            try
            {
                originalResponse.replace(location,
                        (location + len), NewDelimiter);
            }
            catch (java.lang.StringIndexOutOfBoundsException e)
            {
                DebugOutput
                        .println(
                                "--> ClientEnumerator, Enumerate(): exception thrown: "
                                        + e.toString(), 1);
                LogFile.msg(e.toString());
                throw new EnumerationException("ClientEnumerator Error");
            }

            location = originalResponse.toString().indexOf(DelimitString);
        }

        // first parse into the strings
        StringTokenizer st = new StringTokenizer(originalResponse.toString(),
                NewDelimiter);
        Map results = new HashMap();
        String modelName;
        // Reused for every record rather than allocated per record.
        Map specs = new HashMap();
        while (st.hasMoreTokens())
        {

            String curToken = st.nextToken();

            // parse each into key value pairs, and put those into a map
            StringTokenizer mapped = new StringTokenizer(curToken, "\n");

            // pull the fields
            String printerName = null;
            try
            {
                // convert all fields into key/value pairs and store them in specs.
                while (mapped.hasMoreTokens())
                {
                    String token = mapped.nextToken();
                    // Example: "PrinterName=Office LJ" stores key "PrinterName" with value "Office
                    // LJ"; a line without '=' is stored as both key and value.
                    specs.put(nameOf(token), valueOf(token));
                }

                // make sure we have a printer name
                // if we can't find the name key, stop enumerating
                if (specs.containsKey("PrinterName"))
                {
                    printerName = (String) specs.get("PrinterName");
                }
                else
                {
                    // Stops the whole enumeration, not just this record; later records are ignored
                    // and the devices found so far are returned.
                    break;
                }

                // A key absent from the record gives null here; a null PortName then throws
                // NullPointerException, which the catch below turns into EnumerationException.
                String tempDriverName = (String) specs.get("DriverName");
                String tempPortName = (String) specs.get("PortName");
                // Holds the PortNumber value; it is passed as the instance argument and to the
                // Device constructor.
                String tempPrinterName = (String) specs.get("PortNumber");
                String tempPortType = (String) specs.get("PortType");
                String isDefaultPrinter = (String) specs.get("isDefault");
                String isShared = (String) specs.get("isShared");
                // format portName
                if (tempPortName.endsWith(":"))
                {
                    // Strips one trailing colon, so "USB001:" becomes "USB001".
                    tempPortName = tempPortName.substring(0, tempPortName
                            .length() - 1);
                }

                // Address is the stripped port name, since buildAddress returns its first
                // argument.
                String curAddress = buildAddress(tempPortName, tempPrinterName,
                        tempPortType);

                modelName = m_modelList.getModelName(tempDriverName);
                // Example: with returnType "LaserJet" and a driver mapping to a DeskJet name,
                // indexOf gives -1, so the device ID is fetched and mapped again.
                if (modelName.equals(UnknownModel)
                        || ((null != returnType) && (-1 == modelName
                                .indexOf(returnType))))
                {
                    modelName = getModelFromDevice(tempPortType, curAddress);
                    if (null == modelName)
                    {
                        // The device gave no ID, so this record is dropped.
                        continue;
                    }
                    modelName = m_modelList.getModelName(modelName);
                    if (modelName.equalsIgnoreCase(UnknownModel))
                    {
                        continue;
                    }
                }

                // if we are talking network, ip not 127.0, and port type 
                // is direct we don't want this device!
                if (!(InetAddress.getByName(null).getHostAddress().equals(
                        m_clientName))
                        && !m_clientName.equals("127.0.0.1")
                        && tempPortType.equalsIgnoreCase("direct"))
                    continue;
                //check for duplicates
                if (isDuplicateEntry(results, curAddress))
                {
                    // first check if this is the 'defualt' printer
                    ClientDevice pNew = (ClientDevice) results.get(curAddress);
                    // At an address already seen, a known model on the default printer replaces
                    // the entry; otherwise a matching model only adds its printer name as a
                    // friendly name, and any other record is dropped.
                    if (shouldReplace(pNew, modelName, isDefaultPrinter))
                    {

                        pNew = makeClientDevice(modelName, curAddress,
                                tempPrinterName, printerName, tempPortType);

                        // only add if we have a handle to the device
                        if (pNew != null)
                            results.put(curAddress, pNew);
                        else
                            DebugOutput.println(getClass()
                                    + ": makeClientDevice returned null.", 5);
                    }
                    else if (shouldSupplement(pNew, modelName))
                    {
                        
                        ClientDevice tempDev = (ClientDevice) results
                        .get(curAddress);
                        tempDev.addFriendlyName(printerName);
                    }
                }
                else
                {

                    //add to the set of printers to return
                    ClientDevice pNew = makeClientDevice(modelName, curAddress,
                            tempPrinterName, printerName, tempPortType);

                    // only add if we have a handle to the device
                    if (pNew != null)
                        results.put(curAddress, pNew);
                    else
                        DebugOutput.println(getClass()
                                + ": makeClientDevice returned null.", 5);
                }
            }
            catch (Exception e)
            {
                // printerName is still null here if the failure came before the PrinterName
                // lookup.
                DebugOutput.println(
                        "--> ClientEnumerator: (" + printerName + ") "
                                + "in Enumerate(), error occurred: "
                                + e.toString(), 1);
                LogFile.msg("ClientEnumerator (" + printerName + "): "
                        + e.toString());
                throw new EnumerationException("ClientEnumerator Error");
            }

            mapped = null;
            specs.clear();
        }
        st = null;
        originalResponse = null;
        return results;
    }

    /**
     * Returns the text before the first '=' without trimming, so "isShared=false" gives
     * "isShared"; a line with no '=' is returned whole.
     */
    protected String nameOf(String line)
    {
        int index = line.indexOf("=");

        if (-1 != index)
        {
            return line.substring(0, index);
        }

        return line;
    }

    /**
     * Splits on the first '=' only, so "a=b=c" gives "b=c"; trimming drops surrounding whitespace,
     * including a trailing carriage return, which nameOf keeps.
     */
    protected String valueOf(String line)
    {
        int index = line.indexOf('=');

        if (-1 != index)
        {
            return line.substring(index + 1).trim();
        }

        return line;
    }

    /**
     * The instance and type arguments are not used; the port name alone is the address.
     */
    protected String buildAddress(String address, String instance, String type)
    {

        String ret = null;
        ret = address;

        return ret;
    }

    /**
     * Matching is on an upper-cased copy, so case in bdiName does not matter; names containing
     * "FAX", or with none of the four prefixes, stay "ignore".
     */
    protected String determineModel(String bdiName, String driverName)
    {

        String ucBdiName = bdiName.toUpperCase();
        String ret = UnknownModel;
        // call this HP COLOR LASERJET as opposed to the just hp Color laserjet
        if ((ucBdiName.startsWith("HP COLOR LASERJET"))
                && (-1 == ucBdiName.indexOf("FAX")))
        {
            ret = extractModel(bdiName, "HP COLOR LASERJET");
        }
        else if ((ucBdiName.startsWith("HP LASERJET"))
                && (-1 == ucBdiName.indexOf("FAX")))
        {
            ret = extractModel(bdiName, "HP LASERJET");
        }
        else if ((ucBdiName.startsWith("HP DESKJET"))
                && (-1 == ucBdiName.indexOf("FAX")))
        {
            ret = extractModel(bdiName, "HP DESKJET");
        }
        else if ((ucBdiName.startsWith("HP OFFICEJET"))
                && (-1 == ucBdiName.indexOf("FAX")))
        {
            ret = extractModel(bdiName, "HP OFFICEJET");
        }

        return ret;
    }

    /**
     * Example: "HP LaserJet 4050 Series" with "HP LASERJET" (length 11) searches for a space from
     * index 12, finds it at 16, and returns "HP LaserJet 4050". With no space after the model
     * token indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
     */
    protected String extractModel(String bdiName, String intel)
    {

        int spaceIndex = bdiName.indexOf(" ", intel.length() + 1);

        return bdiName.substring(0, spaceIndex);
    }

    protected boolean isDuplicateEntry(Map prev, String addressIn)
    {
        return prev.containsKey(addressIn);
    }

    protected boolean shouldReplace(ClientDevice curDevice,
            String newModelName, String isDefaultPrinter)
    {
        boolean result = false;

        // A null isDefaultPrinter throws NullPointerException here, which Enumerate turns into
        // EnumerationException; "True" and "TRUE" both count.
        if (!newModelName.equals(UnknownModel)
                && isDefaultPrinter.toUpperCase().equals("TRUE"))
            result = true;

        return result;
    }

    protected boolean shouldSupplement(ClientDevice curDevice,
            String newModelName)
    {
        boolean result = false;
        // Exact, case-sensitive comparison with the value curDevice.getDevice() returns.
        if (newModelName.equals(curDevice.getDevice()))
            result = true;

        return result;
    }

    /**
     * Reuses the Device already stored for the address, building and storing a new one only when
     * absent, and raises its client count by one on every successful call. The DeviceName entry,
     * e.g. "Office LJ" becoming "Office_LJ", reaches only a newly built Device. Returns null on
     * DeviceConstructorException, in which case nothing is added to the container.
     */
    protected ClientDevice makeClientDevice(String modelNameIn,
            String curAddressIn, String tempPrinterNameIn,
            String printerNameIn, String tempPortTypeIn)
    {
        ClientDevice pNew = null;
        try
        {
            Device dev = (Device) m_devContainer.get(curAddressIn);
            Map tempMap = new HashMap();
            tempMap.put("DeviceName", printerNameIn
                    .replace(' ', '_'));

            // if this device has not been seen before
            if (null == dev)
            {
                //create a new device
                dev = new Device(modelNameIn, curAddressIn, tempPrinterNameIn,
                        m_docPath,tempPortTypeIn, m_manifest, tempMap);
                // add device to container
                m_devContainer.put(curAddressIn, dev);
            }

            // increase client reference by one because we have a new clientDevice
            dev.incClientRef();
            // Each ClientDevice starts with this record's printer name as its first friendly name.
            pNew = new ClientDevice(dev, m_clientName,tempPortTypeIn);
            // add new printer name to friendly list
            pNew.addFriendlyName(printerNameIn);
        }
        catch (DeviceConstructorException e)
        {
            pNew = null;
        }
        return pNew;
    }

    // open a connection to the device and collect the model name
    public static String getModelFromDevice(String portType, String curAddress)
    {
        String model_name = null;

        // query the network device for its model name
        if (portType.equals("NETWORK"))
        {
            try
            {
                SNMPAttribute snmp = new SNMPAttribute(curAddress);
                // only query when the device has a context
                if( snmp.getInternalElement(":::Context") != null)
                    model_name = snmp.queryDeviceID();
            }
            catch (PrinterObjectAttributeException e)
            {
                DebugOutput.println("--> ClientEnumerator: (" + curAddress
                        + ") " + "in "
                        + "makeClientDevice(), error occurred: "
                        + "SNMPAttribute: querying the device model: "
                        + e.toString(), 1);
            }
        }
        // query the USB device for its model name
        else
        {
            try
            {
                PMLAttribute pml = new PMLAttribute(curAddress);
                // only query when the device has a client handle
                if( pml.getInternalElement(":::ClientHandle") != null )
                    model_name = pml.queryDeviceID();

            }
            catch (PrinterObjectAttributeException e)
            {
                DebugOutput.println("--> ClientEnumerator: (" + curAddress
                        + ") " + "in "
                        + "makeClientDevice(), error occurred: "
                        + "PMLAttribute: querying the device model: "
                        + e.toString(), 1);
            }
        }
        return model_name;
    }
}
