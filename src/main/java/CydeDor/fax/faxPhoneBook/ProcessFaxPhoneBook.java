package CydeDor.fax.faxPhoneBook;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles the process of downloading the Fax Phone Book from the device
 * It is derived from the <code>ComboDispatchee</code> class.
 */

public class ProcessFaxPhoneBook extends ComboDispatchee implements IFaxConstants
{
    //  Instance Variables
    private HttpServletRequest m_request;
    private HttpServletResponse m_response;

    private Device m_theDevice;             // This is the actual device.
    private String m_deviceAddress;
    private String m_category,
                   m_position,
                   m_altContent,
                   m_textOnlyParam,
                   m_xmlRequest,
                   m_rangeMin,
                   m_rangeMax,
                   m_rangeChange;
    private boolean m_refreshPhonebook;
    private boolean m_getPhoneBookList;

    /** ***** Instance Variables for Fax Phone Book data and state */
    private Integer m_entryNumber;
    private String  m_contactName;
    private String  m_faxNumber;
    private Integer m_editEntryNumber;
    private byte    m_deletedState;
    private byte    m_groupEntries;
    private String[] m_Select_Entry;
    private Integer[] m_selectedEntries;

    private byte m_groupChange;
    private byte m_individualChange;
    private boolean m_deleteAll;

    /** ***** Variables for Phone Book Data */
    private boolean m_validImportData;
    private String[] m_importEntryName;
    private String[] m_importEntryID;
    private String[] m_importEntryNumber;

    private String m_faxPhoneBookList = null;
    private TreeSet m_faxPhoneBook = null;

    private FaxPhoneBookDownloadManager m_fpbDownloadMgr;   // Handles the Fax Phone Book.

  
    /** ++++++++++++++++++++++++
     *  doRequest
     *
     *  This method handles the phone book request.
     *   
     *  @param   request      - HTTPServletRequest object.
     *  @param   response     - HTTPServletResponse object.
     * 
     * throws    EnumerationException - Indicates the request could not be processed.
     *                                  
     * 
     */
    public void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, EnumerationException
    {
        String error                = null;
        String additionalInfo       = null;
        boolean handledError        = false;

        //  Process the XML Request.
        try
        {
            //  Handle initializations, processing the parameters.
            initializeParameters(request, response);
        
            //  Handle getting the Phone Book (and entries).
            if ((error = handleRetrievingPhoneBook()) != null)
                handledError = true;

            //  Handle changing the Phone Book or deleting entries.
            else if ((error = handleEditingPhoneBookEntries()) != null)
                handledError = true;
        
            //  What next?
            if (handledError)
                processError(error);
            else
            {
                findPhoneBookFirstAvailableEntry();
                constructForwardPath();
            }
        }
        catch (EnumerationException e)
        {
            //  Let the resource URI handling deal with the problem.
            handleResourceURI(true);
        }
    }

      
    /** ++++++++++++++++++++++++
     *  initializeParameters
     *
     *  This method processes the request parameters and initializes instance variables.
     *   
     *  @param   m_request  - Request Object.
     *  @param   m_response - Response Object.
     * 
     *  throws    EnumerationException - No device address was given.
     */
    private void initializeParameters(HttpServletRequest m_request, HttpServletResponse m_response) throws IOException, EnumerationException
    {
        String tempString;

        this.m_request = m_request;
        this.m_response = m_response;
    
        //  Save the query string.
        m_queryString = m_request.getQueryString();
        
        //  Get Request parameters.
        m_category      = m_request.getParameter("cat");
        m_position      = m_request.getParameter("pos");
        m_altContent    = m_request.getParameter("altContent");
        m_textOnlyParam = m_request.getParameter("textMap");
        m_deviceAddress = m_request.getParameter("device");
        
        if (m_deviceAddress != null)
        {
            //  Get the Device Object.
            m_theDevice = getDevice(m_deviceAddress);

            //  Does the request contain an explicit device request?
            m_xmlRequest       = m_request.getParameter("devRequest");     // devRequest=<value>
            tempString         = m_request.getParameter("refresh");        // refresh=<value>
            m_refreshPhonebook = false;
            if ((tempString != null) && (tempString.compareToIgnoreCase("true") == 0))
                m_refreshPhonebook = true;

            m_rangeMin         = m_request.getParameter("rangeMin");       // rangeMin=<value>
            m_rangeMax         = m_request.getParameter("rangeMax");       // rangeMax=<value>

            // Is there an entry as a parameter for editing?
            m_editEntryNumber  = null;
            tempString         = m_request.getParameter("editEntry");      // editEntry=<value>
            if (tempString != null)
            {
                try {
                    m_editEntryNumber = new Integer(tempString);    
                } catch (Exception e){
                    DebugOutput.println("Exception reading parameter:editEntry = " + tempString + ". " + e, 3);
                }
            }

            // -----------------------------------------------------------------------------------
            // Is this a request related to an Individual Phone Book entry
            m_individualChange = 0;
            tempString         = m_request.getParameter("individual");    // individual=<value>
            if (tempString != null)
            {
                if (tempString.compareToIgnoreCase("new") == 0)
                    m_individualChange = 4;
                else if (tempString.compareToIgnoreCase("edit") == 0)
                    m_individualChange = 5;
                else if (tempString.compareToIgnoreCase("newUI") == 0)
                    m_individualChange = 6;
                else if (tempString.compareToIgnoreCase("editUI") == 0)
                    m_individualChange = 7;
                else if (tempString.compareToIgnoreCase("newMulti") == 0)
                    m_individualChange = 14;
            }

            // -----------------------------------------------------------------------------------
            // Is this a request related to a Group Phone Book entry
            m_groupChange = 0;
            tempString = m_request.getParameter("group");               // group=<value>
            if (tempString != null)
            {
                try
                {
                    if (tempString.compareToIgnoreCase("new") == 0)
                        m_groupChange = 4;
                    else if (tempString.compareToIgnoreCase("edit") == 0)
                        m_groupChange = 5;
                    else if (tempString.compareToIgnoreCase("newUI") == 0)
                        m_groupChange = 6;
                    else if (tempString.compareToIgnoreCase("editUI") == 0)
                        m_groupChange = 7;
                    else
                        throw new Exception("Illegal value specified for group parameter.");
                }
                catch (Exception e)
                {
                    DebugOutput.println("Exception reading parameter:" + e, 3);
                }
            }

            // -----------------------------------------------------------------------------------
            // Are we deleting all Phone Book entries?
            m_deleteAll = false;
            tempString = m_request.getParameter("deleteAll");       // deleteAll=<value>
            if ((tempString != null) && (tempString.equalsIgnoreCase("true")))
                m_deleteAll = true;
            else
                m_deleteAll = false;

            // -----------------------------------------------------------------------------------
            // Are we deleting entries and if so, what is the state of the deleteEntries operation?
            m_deletedState = 0;
            tempString = m_request.getParameter("deleteEntries");    // deleteEntries=<deleteMultiplePhoneBookEntries state>
            if (tempString != null)
            {
                if (tempString.compareToIgnoreCase("false") == 0)
                    m_deletedState = 1;
                else if (tempString.compareToIgnoreCase("true") == 0)
                    m_deletedState = 2;
                else if (tempString.compareToIgnoreCase("pending") == 0)
                    m_deletedState = 3;
            }

            // -----------------------------------------------------------------------------------
            // Are we adding a new entry?

            m_entryNumber = null;
            tempString = m_request.getParameter("Entry_Num");  // Entry_Num=<entry number>
            if (tempString != null)
            {
                try {
                    m_entryNumber = new Integer(tempString);
                } catch (Exception e){
                    DebugOutput.println("Exception reading parameter:Entry_Num = " + tempString + ". " + e, 3);
                }
            }

            m_contactName = null;
            tempString = m_request.getParameter("Contact_Name");    // Contact_Name=<Contact name>
            if (tempString != null)
                m_contactName = tempString;

            m_faxNumber = null;
            tempString = m_request.getParameter("Fax_Number");  // Fax_Number=<number>
            if (tempString != null)
                m_faxNumber = tempString;

            // ------------------------------------------------------------------------------------
            // What about Group data?

            m_selectedEntries = null;
            m_Select_Entry = m_request.getParameterValues("Select_Entry");
            if (m_Select_Entry != null)
            {
                int length = m_Select_Entry.length;
                m_selectedEntries    = new Integer[length];

                for (int i=0; i < length; i++)
                    m_selectedEntries[i] = new Integer(m_Select_Entry[i]);
            }

            // ------------------------------------------------------------------------------------
            // What about phone book data import?

            m_validImportData = false;
            String [] importEntryName;
            String [] importEntryID;
            String [] importEntryNumber;

            importEntryName = m_request.getParameterValues("importEntryName");
            importEntryID   = m_request.getParameterValues("importEntryID");
            importEntryNumber = m_request.getParameterValues("importEntryNumber");

            // All 3 must be non-null.

            if ((importEntryName != null) && (importEntryID != null) && (importEntryNumber != null))
            {
                int length = importEntryName.length;

                if (importEntryID.length == length && importEntryNumber.length == length)     // Make sure all the lengths work okay
                {
                    //  Determine the number of valid entries.
                    int numValid = 0;
                    for (int i=0; i < length; i++)
                        if ((importEntryName[i] != null && !importEntryName[i].equals("")) &&
                            (importEntryID[i] != null   && !importEntryID[i].equals("")) &&
                            (importEntryNumber[i] != null&& !importEntryNumber[i].equals("")))
                        {
                            numValid++;
                        }

                    // Create appropriately sized arrays.
                    m_importEntryName = new String[numValid];
                    m_importEntryID   = new String[numValid];
                    m_importEntryNumber = new String[numValid];

                    // Now, build valid lists.
                    int count = 0;
                    for (int i=0; i < length; i++)
                    {
                        if ((importEntryName[i] != null && !importEntryName[i].equals("")) &&   // Make sure all 3 are valid
                            (importEntryID[i] != null   && !importEntryID[i].equals("")) &&
                            (importEntryNumber[i] != null&& !importEntryNumber[i].equals("")))
                        {
                            m_importEntryName[count]    = new String(importEntryName[i]);
                            m_importEntryID[count]      = new String(importEntryID[i]);
                            m_importEntryNumber[count]  = new String(importEntryNumber[i]);
                            DebugOutput.println("Import Entry Received:" + m_importEntryID[count] + ": " + m_importEntryName[count] + " - " + m_importEntryNumber[count], 4);
                            count++;

                            m_validImportData = true;
                        }
                    }
                }
            }

            //  Are we trying to get the list of Phone Book entries?
            tempString = m_request.getParameter("getPhoneBookList");   // getPhoneBookList=true
            m_getPhoneBookList = false;
            if ((tempString != null) && (tempString.compareToIgnoreCase("true") == 0))
                m_getPhoneBookList = true;
        
            // The FaxPhoneBook Download Manager is created on demand.
            m_fpbDownloadMgr = null;
        }
        else
            throw new EnumerationException("NoDevice");
    }

  
    /** +++++++++++++++++++++++
     *  handleRetrievingPhoneBook
     *
     *  This method gets the device phone book.
     *   
     *  return - error string, or null on success
     */
    private String handleRetrievingPhoneBook()
    {
        String error = null;

        try
        {
            // ================================================================
            // Create the FaxPhoneBookUploadManager  
            // This class will handle uploading the phone book and phone book list.
            FaxPhoneBookUploadManager upMgr = new FaxPhoneBookUploadManager(m_theDevice);

            // ------------------------------------
            // Need to do refresh or just local retrieval from Application?
            if (m_refreshPhonebook)
            {
                //  Get the Fax Phone Book from the device, updating the local copy.
                m_faxPhoneBook = upMgr.getPhoneBookContainer();
                if (m_faxPhoneBook != null)
                    storeLocalPhoneBook();
                else
                    error = "res_err_dev_read";
            }
            else
            {
                //  Get the Phone Book from the Phone Book Manager object.
                m_faxPhoneBook = retrieveLocalPhoneBook();
            }

      
            // ------------------------------------
            // Store the Phone Book in the request for display during forwarding.
            if (m_faxPhoneBook != null)
                m_request.setAttribute("faxPhoneBookResponse", m_faxPhoneBook);
      
            // ------------------------------------
            // Handle getting the Phone Book list (if requested).
            if (m_getPhoneBookList)
            {
                //  Get the Phone Book List from the Upload Object.
                m_faxPhoneBookList = upMgr.getPhoneBookList();
   
                //  Output the Phone Book list directly to the response.
                m_response.getWriter().println(m_faxPhoneBookList);
            }

            // ------------------------------------
            // Handle getting an individual entry, store reponse to display it, if requested.
            if (m_editEntryNumber != null)
            {
                boolean foundEntry = false;
                FaxPhoneBookEntry entryObject = null;
                Iterator faxPhoneBookIterator = m_faxPhoneBook.iterator();

                while (faxPhoneBookIterator.hasNext() && !foundEntry)
                {
                    entryObject = (FaxPhoneBookEntry)faxPhoneBookIterator.next();
                    if (m_editEntryNumber.intValue() == entryObject.getEntryID().intValue())
                        foundEntry = true;
                }

                if (foundEntry)
                    m_request.setAttribute("faxPhoneBookEntryResponse", entryObject);
            }
        }
        catch (Exception e)
        {
            DebugOutput.println("Exception handling retrieving Phone Book:" + e, 3);
            error = e.toString();
        }

        return error;
    }

  
    /** +++++++++++++++++++++++
     *  handleEditingPhoneBookEntries
     *
     *  This method handles editing phone book entries and deleting phone book entries. 
     *   
     *  return - error string, or null on success
     */
    private String handleEditingPhoneBookEntries()
    {
        String error = null;

        try
        {
            // ================================================================
            // Create the FaxPhoneBookDownloadManager reference, if not already created
            // This class will handle editing the phone book.
            if (m_fpbDownloadMgr == null)
                m_fpbDownloadMgr = new FaxPhoneBookDownloadManager(m_theDevice);

      
            // ------------------------------------
            // Handle individual entry, if requested.
            if (m_individualChange != 0)
            {
                error = handlePhoneBookIndividual();
            }
            // Handle group entry, if requested.
            else if (m_groupChange != 0)
            {
                error = handlePhoneBookGroup();
            }
            // Handle deleting entries, if requested.
            else if (m_deleteAll)
            {
                error = handleDeleteAllPhoneBookEntries();
            }
            else if (m_deletedState == 2)
            {
                error = handleDeletePhoneBookEntries();
            }
        }
        catch (Exception e)
        {
            DebugOutput.println("Exception handling editing Phone Book entries:" + e, 3);
            error = e.toString();
        }

        return error;
    }

  
    /** +++++++++++++++++++++++
     *  handlePhoneBookIndividual
     *
     *  This method adds or edits a phone book entry or imports phone book entries. 
     *   
     *  return - error string, or null on success
     */
    private String handlePhoneBookIndividual()
    {
        String error = null;
        FaxPhoneBookEntry pbEntry;
        Integer individual = new Integer(0);

        try
        {
            if (m_individualChange == 4 || m_individualChange == 5)
            {
                //  Validate we have the correct entry data to continue.
                if (m_entryNumber != (Integer)null && m_contactName != null && m_faxNumber != null)
                {
                    pbEntry = new FaxPhoneBookEntry(m_entryNumber, m_contactName, m_faxNumber, individual, null);

                    if (m_individualChange == 4)
                        error = addPhoneBookEntry(pbEntry);
                    else
                    if (m_individualChange == 5)
                        error = editPhoneBookEntry(pbEntry);
                }
                else
                    throw new Exception("Attempt to add Individual entry with Invalid Entry Data.");
            }
            else if (m_individualChange == 14) 
            {
                //  Add all the imported phone book entries.
                if (m_validImportData)
                {
                    error = addPhoneBookEntryArray();
                } // end if m_validImportData
            } // end else if m_individualChange == 14
        } // end try
        catch (Exception e)
        {
            DebugOutput.println("Exception handling individual Phone Book entries:" + e, 3);
            error = e.toString();
        } // end catch

        return error;
    } // end handlePhoneBookIndividual

  
    /** +++++++++++++++++++++++
     *  handlePhoneBookGroup
     *
     *  This method adds or edits a phone book group entry. 
     *   
     *  return - error string, or null on success
     */
    private String handlePhoneBookGroup()
    {
        String error = null;
        FaxPhoneBookEntry pbEntry;
        String pbGroupString;
        Integer group = new Integer(1);

        try
        {
            if (m_groupChange == 4 || m_groupChange == 5)
            {
                //  Validate we have the correct entry data to continue.
                if (m_entryNumber != (Integer)null && m_contactName != null && m_selectedEntries != (Integer [])null)
                {
                    //  Build a Fax Phone Book Group string here.
                    pbGroupString = (new FaxPhoneBookGroup(m_selectedEntries)).toString();

                    //  Build the Phone Book entry object to add to the device.
                    pbEntry = new FaxPhoneBookEntry(m_entryNumber, m_contactName, null, group, pbGroupString);

                    if (m_groupChange == 4)
                        error = addPhoneBookEntry(pbEntry);
                    else
                    if (m_groupChange == 5)
                        error = editPhoneBookEntry(pbEntry);
                    else
                        throw new Exception("Illegal value for m_groupChange.");
                }
                else
                    throw new Exception("Attempt to add Group entry with Invalid Entry Data.");
            } // end if m_groupChange == 4 || m_groupChange == 5

        } // end try
        catch (Exception e)
        {
            DebugOutput.println("Exception handling group Phone Book entries:" + e, 3);
            error = e.toString();
        } // end catch

        return error;
    } // end handlePhoneBookGroup

  
    /** +++++++++++++++++++++++
     *  handleDeletePhoneBookEntries
     *
     *  This method deletes the selected phone book entries. 
     *   
     *  return - error string, or null on success
     */
    private String handleDeletePhoneBookEntries()
    {
        String error = null;
        int entry = 0;

        try
        {
            if (m_deletedState == 2)
            {
                //  Delete each of the selected entries.
                if (m_selectedEntries.length >= 2)
                {
                    //  Delete multiple entries.
                    error = deleteMultiplePhoneBookEntries(m_selectedEntries);
                }
                else
                {
                    //  Delete the one entry.
                    error = deletePhoneBookEntry(m_selectedEntries[0]);
                }
            } // end "if m_deletedState == 2"

        } // end try
        catch (Exception e)
        {
            DebugOutput.println("Exception deleting Phone Book entries:" + e, 3);
            error = e.toString();        } // end catch

        return error;
    } // end handleDeletePhoneBookEntries
  
    /** +++++++++++++++++++++++
     *  handleDeleteAllPhoneBookEntries
     *
     *  This method deletes all phone book entries. 
     *   
     *  return - error string, or null on success
     */
    private String handleDeleteAllPhoneBookEntries()
    {
        String error = null;
        Object deviceRoot = null;
        int entry = 0;

        try
        {
            error = m_fpbDownloadMgr.deleteAllPhoneBookEntries();
            if (error != null)
                error = checkAndWaitForEWSErrorsToClear();
        } // end try
        catch (Exception e)
        {
            DebugOutput.println("Exception deleting all Phone Book entries:" + e, 3);
            error = e.toString();
        } // end catch

        return error;
    } // end handleDeleteAllPhoneBookEntries

  
    /** +++++++++++++++++++++++
     *  addPhoneBookEntry
     *
     *  This method handles adding a single entry into the device's Phone Book. 
     *   
     *  return - error string, or null on success
     */
    private String addPhoneBookEntry(FaxPhoneBookEntry phonebookEntry)
    {
        String error = null;
        Object deviceRoot = null;

        error = m_fpbDownloadMgr.addPhoneBookEntry(phonebookEntry);
        if (error != null)
            error = checkAndWaitForEWSErrorsToClear();
            
        return error;
    } // end addPhoneBookEntry

  
    /** +++++++++++++++++++++++
     *  addPhoneBookEntryArray
     *
     *  This method handles adding a multiple entries into the device's Phone Book, based on the imported request parameter data.
     *   
     *  return - error string, or null on success
     */
    private String addPhoneBookEntryArray()
    {
        String error = null;
        FaxPhoneBookEntry[] entrys;

        if (m_validImportData)
        {
            int length = m_importEntryName.length;
            //  Build entry objects from the import data.
            entrys = new FaxPhoneBookEntry[length];

            for (int i=0; i < length; i++)
            {
                entrys[i] = new FaxPhoneBookEntry(new Integer(m_importEntryID[i]),
                                                  m_importEntryName[i],
                                                  m_importEntryNumber[i], null, null);
            }

            Integer ie = new Integer(length);
            error = m_fpbDownloadMgr.addMultiplePhoneBookEntries(entrys, ie);
            if (error != null)
                error = checkAndWaitForEWSErrorsToClear();
            
            //  Report on success.
            if (error == null)
                DebugOutput.println("Added imported entries to Fax Phone book.", 4);
        }
        return error;
    }


  
    /** +++++++++++++++++++++++
     *  editPhoneBookEntry
     *
     *  This method handles editing a Phone Book entry. 
     *   
     *  return - error string, or null on success
     */
    private String editPhoneBookEntry(FaxPhoneBookEntry phonebookEntry)
    {
        String error  = null;

        try
        {
            if (m_entryNumber.intValue() != m_editEntryNumber.intValue())
            {
                //  Scenario 1:  User decided to edit an existing entry, changing it, including it's ID.
                //  Add entry to Phone Book.
                error = m_fpbDownloadMgr.addPhoneBookEntry(phonebookEntry);
                if (error != null)
                    error = checkAndWaitForEWSErrorsToClear();

                //  Delete the old entry in the Phone Book.
                if (error == null)
                    error = deletePhoneBookEntry(m_editEntryNumber);
            }
            else    //  Scenario 2:  User only decided to edit the entry data, not the entry ID.
            {
                //  Edit entry in the Phone Book.
                error = m_fpbDownloadMgr.replacePhoneBookEntry(phonebookEntry);
                if (error != null)
                    error = checkAndWaitForEWSErrorsToClear();
            } // end else  m_entryNumber.intValue() == m_editEntryNumber.intValue()
        } // end try
        catch(Exception e)
        {
            DebugOutput.println("ProcessFaxPhoneBook: Exception in EditPhoneBookEntry():  " + e, 5);
        }
        return error;
    }


  
    /** +++++++++++++++++++++++
     *  deletePhoneBookEntry
     *
     *  This method handles deleting a Phone Book entry. 
     *   
     *  return - error string, or null on success
     */
    private String deletePhoneBookEntry(Integer deleteEntryNumber) throws Exception
    {
        String error = null;

        error = m_fpbDownloadMgr.deletePhoneBookEntry(deleteEntryNumber);
        if (error != null)
            error = checkAndWaitForEWSErrorsToClear();

        return error;
    } // end deletePhoneBookEntry

  
    /** +++++++++++++++++++++++
     *  deleteMultiplePhoneBookEntries
     * 
     *  This method handles deleting multiple Phone Book entries. 
     *   
     *  return - error string, or null on success
     */
    private String deleteMultiplePhoneBookEntries(Integer[] deleteEntryNumbers) throws Exception
    {
        String error = null;
        Object deviceRoot = null;

        //  Delete each of the selected entries.
        error = m_fpbDownloadMgr.deleteMultiplePhoneBookEntries(deleteEntryNumbers);
        if (error != null)
            error = checkAndWaitForEWSErrorsToClear();

        return error;
    } // end deleteMultiplePhoneBookEntries



  
    /** +++++++++++++++++++++++++
     *  storeLocalPhoneBook
     *
     *  This method stores the Fax Phone Book in the device object.
     */
    protected void storeLocalPhoneBook()
    {
        FaxPhoneBookManager fbm = (FaxPhoneBookManager) m_theDevice.getElement("FaxPhoneBookManager");
        fbm.setPhoneBookTreeSet(m_faxPhoneBook);
    }

  
    /** +++++++++++++++++++++++++
     *  retrieveLocalPhoneBook
     *
     *  This method retrieves the Fax Phone Book from the device object.
     *   
     *  return TreeSet - the phone book
     * 
     */
    protected TreeSet retrieveLocalPhoneBook()
    {
        FaxPhoneBookManager fbm = (FaxPhoneBookManager) m_theDevice.getElement("FaxPhoneBookManager");
        return (fbm.getPhoneBookTreeSet());
    }

  
    /** ++++++++++++++++++
     *  constructForwardPath
     *
     *  This method builds the forward path string for the URI resource.
     */
    private void constructForwardPath()
    {
        String element;
        String resourceURI;
        int index;
        StringBuffer jspFilePath;   // default path

        resourceURI      = getResourceURI(true, true, true, false);  // Get all components of the resource URI.

        //  Determine if is URI exists.
        jspFilePath = new StringBuffer().append("/").append(resourceURI);
        if (doesResourceExistLocally(jspFilePath, m_request.getSession().getServletContext()) == false){
            m_forwardPath.delete(0,m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").
            append("&").append("message").append("=").  // e.g. &message=
            append("res_err_file_not_found");
            m_request.setAttribute("additionalInfo",jspFilePath.toString());  // indicate URI in error.
        }

        //  Forward to "Get Phone Book List" if necessary.
        else if (m_getPhoneBookList)
        {
            //  No forward page, since the data was written directly to the response.
            m_forwardPath.delete(0,m_forwardPath.capacity());
        }
        else
        {
            m_forwardPath.delete(0,m_forwardPath.capacity());

            element = (String)((PositionAttribute)((CategoryAttribute)((LayoutAttribute)
                             m_theDevice.getElement("LayoutAttribute")).getElement(m_category)).getElement(
                             m_position)).getElement("JSP");

            //  Check for an encoded '?'; if present, strip it and what follows from the forward path.
            index = element.indexOf("%3F");
    
            //  If the text only shortcut is on, forward through DeviceTextMap.
            if(m_textOnlyParam != null && m_textOnlyParam.equalsIgnoreCase("true"))
            {
                m_forwardPath.append("DeviceTextMap.jsp?param=nouse&altContent=/products/CydeDor/fax/faxPhoneBook/syn_app_fax_phbk.jsp")
                    .append("&")
                    .append(m_queryString);
    
                DebugOutput.println("ProcessFaxPhoneBook - Text only mode: forwarding to: " + m_forwardPath.toString(),4);
            }
            else if (index != -1)
            {
                element = element.substring(0,index);
        
                m_forwardPath.append(element).append("?").append(m_queryString);
        
                DebugOutput.println("ProcessFaxPhoneBook - Graphics mode: forwarding to: " + m_forwardPath.toString(),4);
            }
            else
            {
                m_forwardPath.append("DeviceContent.jsp?param=nouse").append("&").append(m_queryString);
            }
    
            //  Dump the device address in the request.
            m_request.setAttribute("device", m_theDevice.getElement("address"));
        }
    } // end constructForwardPath()



    /**
     * findPhoneBookFirstAvailableEntry
     *
     * This method finds the first unassigned Phone Book entry number and stores it in the request.
     */
    private void findPhoneBookFirstAvailableEntry ()
    {
        int uniqueEntry = 1;
        String entryNumber;
        Iterator faxPhoneBookIterator;
        boolean numberNotFound = true;

        if (m_faxPhoneBook != null)
        {
            faxPhoneBookIterator = m_faxPhoneBook.iterator();

            while (faxPhoneBookIterator.hasNext() && numberNotFound)
                if (    ((FaxPhoneBookEntry)faxPhoneBookIterator.next()).getEntryID().intValue() > uniqueEntry)
                    numberNotFound = false;
                else
                    uniqueEntry++;

            //  Get the entry's number.
            entryNumber = (new Integer(uniqueEntry)).toString();

            //  Put the unique entry number in the request, to be stored for JS use.
            if (entryNumber != null)
                m_request.setAttribute("faxPhoneBookFirstEntry", entryNumber);  
        }
    } // end findPhoneBookFirstAvailableEntry
 
  
    // +++++++++++++++++++++
    /** processError()
     *  Process the error.
     *  
     *  @param errorString - the error string.
     *  
     */
    protected void processError(String errorString){
        StringFactory sf = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
        String errorStatusMessage = null;
        String errorStatusAdditionalInfo = null;
        String optionalParams = null;

        //  Remove pre-existing forward path and construct new one that sends this parameter.
        m_forwardPath.delete(0,m_forwardPath.capacity());

        //  By default an error occurred; explicitly set the following string for errors we wish to display.
        if (errorString.startsWith("res_")){
            if (errorString.equals("res_err_dev_read")) {
                errorStatusMessage = errorString;
                errorStatusAdditionalInfo = sf.getString("res_err_v2");
            }
            else {
                errorStatusMessage = errorString;
                errorStatusAdditionalInfo = "";
            }
        }
        else {
            errorStatusMessage = errorString;
            errorStatusAdditionalInfo = "";
        }

        //  Append the message to indicate the error and the device in the error.
        m_forwardPath.append("/ErrorPage.jsp?param=nouse").
        append("&").append("message").append("=").append(errorStatusMessage).// e.g. &message=res_err_dev_read
            append("&").append("device").append("=").append(m_deviceAddress);

        m_request.setAttribute("additionalInfo",errorStatusAdditionalInfo);  
    }  // processError()

    /** +++++++++++++++++++++++++
     * testGroups
     *
     * This method test the FaxPhoneBookGroup class.
     * 
     */
    private void testGroups()
    {
        try
        {
            //  TEST 1:  Empty Constructor.
            DebugOutput.println("Group test 1:  default constructor, add, remove, remove all...", 4);

            //  Test an empty group string.
            FaxPhoneBookGroup testGroup = new FaxPhoneBookGroup();
            DebugOutput.println("  Empty: " + testGroup.toString(), 4);

            //  Test adding entries.
            testGroup.addEntryToGroup(1);
            DebugOutput.println("  1 added: " +testGroup.toString(), 4);
            testGroup.addEntryToGroup(2);
            DebugOutput.println("  2 added: " +testGroup.toString(), 4);
            testGroup.addEntryToGroup(3);
            DebugOutput.println("  3 added: " + testGroup.toString(), 4);

            //  Test removing entries.
            testGroup.removeEntryFromGroup(2);
            DebugOutput.println("  2 removed: " + testGroup.toString(), 4);

            //  a little more adding...
            testGroup.addEntryToGroup(4);
            DebugOutput.println("  4 added: " + testGroup.toString(), 4);

            //  Test removing all entries.
            testGroup.removeAllEntriesFromGroup();
            DebugOutput.println("  All removed: " + testGroup.toString(), 4);

            //  Test adding entries.
            testGroup.addEntryToGroup(5);
            DebugOutput.println("  5 added: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(6);
            DebugOutput.println("  6 added: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(7);
            DebugOutput.println("  7 added: " + testGroup.toString(), 4);

            //  Test removing entries.
            testGroup.removeEntryFromGroup(6);
            DebugOutput.println("  6 removed: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(8);
            DebugOutput.println("  8 added: " + testGroup.toString(), 4);

            //  Test removing all entries.
            testGroup.removeAllEntriesFromGroup();
            DebugOutput.println("  All removed: " + testGroup.toString(), 4);

            //  Test adding entries.
            testGroup.addEntryToGroup(9);
            DebugOutput.println("  9 added: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(10);
            DebugOutput.println("  10 added: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(11);
            DebugOutput.println("  11 added: " + testGroup.toString(), 4);

            //  Test removing entries.
            testGroup.removeEntryFromGroup(10);
            DebugOutput.println("  10 removed: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(12);
            DebugOutput.println("  12 added: " + testGroup.toString(), 4);

            //  Test removing all entries.
            testGroup.removeAllEntriesFromGroup();
            DebugOutput.println("  All removed: " + testGroup.toString(), 4);

            //  Test adding entries.
            testGroup.addEntryToGroup(13);
            DebugOutput.println("  13 added: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(14);
            DebugOutput.println("  14 added: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(15);
            DebugOutput.println("  15 added: " + testGroup.toString(), 4);

            //  Test removing entries.
            testGroup.removeEntryFromGroup(14);
            DebugOutput.println("  14 removed: " + testGroup.toString(), 4);
            testGroup.addEntryToGroup(16);
            DebugOutput.println("  16 added: " + testGroup.toString(), 4);

            //  Test removing all entries.
            testGroup.removeAllEntriesFromGroup();
            DebugOutput.println("  All removed: " + testGroup.toString(), 4);

            //  Add several new entries, and check that they're in the string appropriately.
            for (int i = 1; i <= 120; i++)
            {
                testGroup.addEntryToGroup(i);
                DebugOutput.println("Entry " + i + ":" +testGroup.toString(), 4);
                testGroup.removeEntryFromGroup(i);
            }

            //  Add all entries.
            for (int i = 1; i <= 120; i++)
            {
                testGroup.addEntryToGroup(i);
            }
            DebugOutput.println("All Entries :" +testGroup.toString(), 4);

            //  Remove all entries.
            testGroup.removeAllEntriesFromGroup();
            DebugOutput.println("No Entries :" +testGroup.toString(), 4);

            //  Test the Integer Array constructor.
            DebugOutput.println("Group test 2:  Integer Array constructor, add, remove, remove all...", 4);
            Integer[] initialNumbersArray = new Integer[4];
            initialNumbersArray[0] = new Integer(5);
            initialNumbersArray[1] = new Integer(7);
            initialNumbersArray[2] = new Integer(8);
            initialNumbersArray[3] = new Integer(120);
            testGroup = new FaxPhoneBookGroup(initialNumbersArray);
            DebugOutput.println("  New: " + testGroup.toString(), 4);

            //  Test adding entries.
            testGroup.addEntryToGroup(1);
            DebugOutput.println("  1 added: " +testGroup.toString(), 4);
            testGroup.addEntryToGroup(2);
            DebugOutput.println("  2 added: " +testGroup.toString(), 4);
            testGroup.addEntryToGroup(3);
            DebugOutput.println("  3 added: " + testGroup.toString(), 4);

            //  Test removing entries.
            testGroup.removeEntryFromGroup(2);
            DebugOutput.println("  2 removed: " + testGroup.toString(), 4);

            //  a little more adding...
            testGroup.addEntryToGroup(4);
            DebugOutput.println("  4 added: " + testGroup.toString(), 4);

            //  Test removing all entries.
            testGroup.removeAllEntriesFromGroup();
            DebugOutput.println("  All removed: " + testGroup.toString(), 4);

            //  Test the String constructor.
            DebugOutput.println("Group test 3:  String constructor, show list...", 4);
            String initString = new String("AB00000000000000000000000000010000000000000000000000000000000000000000000000000000000000000000000000");
            testGroup = new FaxPhoneBookGroup(initString);
            DebugOutput.println("  New: " + testGroup.toString(), 4);
            DebugOutput.println("  Entries: " + testGroup.getGroupEntriesString() , 4);

            //  Create a group string for display in the text xml files.
            DebugOutput.println("Group test 4:  Generate group strings for text XML files...", 4);
            testGroup = new FaxPhoneBookGroup();
            testGroup.addEntryToGroup(1);
            testGroup.addEntryToGroup(5);

            //  Generate and display the group string for entries 1 and 5.
            DebugOutput.println("  First test group: " + testGroup.toString(), 4);

            //  Generate and display the group string for entries 1, 5 and 25.
            testGroup.addEntryToGroup(25);
            DebugOutput.println("  Second test group: " + testGroup.toString(), 4);

            //  Generate and display the group string for entries 1, 5, 10, 25, 70, 100 and 120.
            testGroup.addEntryToGroup(10);
            testGroup.addEntryToGroup(70);
            testGroup.addEntryToGroup(100);
            testGroup.addEntryToGroup(120);
            DebugOutput.println("  Third test group: " + testGroup.toString(), 4);

            DebugOutput.println("Group test:  Done", 4);
        } // end try block
        catch(Exception e)
        {
            DebugOutput.println("Bad :  " + e, 5);
        } // end catch(Exception e)
        
   } // end testGroups()

  
    /** ++++++++++++
     *  checkAndWaitForEWSErrorsToClear
     * 
     *  There is a chance that the device doesn't have EWS up and running, so
     *  we will repeatedly request the alerts page until it answers
     *  or it counts out.  If it counts out, an error is returned.
     * 
     *  This only does a HEAD request, so not the whole page is given during the operation.
     * 
     * @return error - Error string returned.
     */
    private String checkAndWaitForEWSErrorsToClear()
    {
        String error = null;
        boolean successfulRequest = false;
        int numRequests = 10;
        int count = 1;
        String altContent = null;

        //  Build the "HEAD" request.
        String url = "/hp/device/alerts.xml";
        HttpRequest req = new HttpRequest(m_request, m_theDevice);
        req.setMethod("HEAD");
        String reqString = req.createRequest(url);

        //  Build the initial request and send...
        DebugOutput.println("ProcessFaxPhoneBook: Sending Post to device, checking for error. Count = " + count, 4);
        
        successfulRequest = req.SendRequest(reqString);

        while ((successfulRequest == false) && (count <= numRequests))
        {
            //  Try the request again...
            DebugOutput.println("ProcessFaxPhoneBook: Sending Post to device, checking for error. Count = " + count, 4);
        
            successfulRequest = req.SendRequest(reqString);
            count++;
        }
        
        //  Check for failure.
        if (successfulRequest == false)
        {
            error = req.getLastError();

            DebugOutput.println("ProcessFaxPhoneBook: Giving up on requests: lastError = " + error, 4);
        }

        return error;
    } // end checkAndWaitForEWSErrorsToClear()

} // end class ProcessFaxPhoneBook
