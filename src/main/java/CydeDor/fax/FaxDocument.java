package CydeDor.fax;

import CydeDor.fax.faxUploadMgr.FaxJobIdentifier;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Represents a fax document with a set of fax images (i.e. a Set object
// containing FaxPage objects)
public class FaxDocument implements IFaxConstants
{

    protected HashSet m_faxDocumentPages;

    protected FaxJobIdentifier m_faxJobIDs;
    protected Integer m_faxJobID;
    
    protected Device  m_theDevice;
    protected String  m_lastError;

    public FaxDocument(Integer m_faxJobID, Device m_theDevice)
    {
        this.m_faxJobID   = m_faxJobID; 
        this.m_theDevice  = m_theDevice;
        
        m_faxDocumentPages = new HashSet();
    }

    public FaxDocument(FaxJobIdentifier faxJobIDs, Device device)
    {
        m_theDevice       = device;
        m_faxJobIDs       = faxJobIDs;

        m_faxDocumentPages = new HashSet();
    }
    
    public Set getFaxPages()
    {
        return m_faxDocumentPages;
    }

    // This will be needed if you want to create a fax document 
    // that does not point to the device at all (e.g. it gets its
    // fax page formatted data from a file).
    public byte[] retrieveFaxPage(InputStream ins, Integer pageCount, Integer numBytes)
    {
        FaxPage  currentFaxPage;
        byte[]   faxImageData = null;
        
        // Create fax page from the stream contents
        currentFaxPage = new FaxPage(ins, pageCount, numBytes);
        if (currentFaxPage.getLastError() == null)  // No error
        {
            m_faxDocumentPages.add(currentFaxPage);       
            faxImageData = currentFaxPage.getFaxImageData();
        }
        
        return faxImageData;
    }

    public void retrieveFaxPagesFromDevice()
    {
        FaxPage  currentFaxPage;
        Integer  firstPageInMemory;
        Integer  lastPageInMemory;
        
        // Get handle to first and last page in memory
        firstPageInMemory = m_faxJobIDs.getFirstPageInMemory();
        lastPageInMemory  = m_faxJobIDs.getLastPageInMemory();

        // Create FaxPage objects for each page in memory
        for (Integer x = firstPageInMemory; x <= lastPageInMemory; x+= 1)
        {
            currentFaxPage = getFaxPage(x);
            if (currentFaxPage.getLastError() == null)  // No error
            {
                m_faxDocumentPages.add(currentFaxPage);
                
                // Post confirmation back to device
                HashMap postElements = new HashMap();
                postElements.put("FaxUploaded", m_faxJobIDs.getFileHandleID().toString());
                postElements.put("PageUploaded", x.toString());
                postConfirmation("/hp/device/set_config.html", postElements);
            }
        }
    }
    
    private FaxPage getFaxPage(Integer currentPageNum)
    {
        FaxPage curFaxPage;
        curFaxPage = new FaxPage(m_faxJobIDs.getFileHandleID(), currentPageNum, m_theDevice);
        if (curFaxPage.retrieveFaxImageDataFromDevice() == false)
        {
            setLastError(curFaxPage.getLastError());
        }
        
        return curFaxPage;
    }

    private boolean postConfirmation(String addrFields, Map postElements)
    {
        HttpRequest httpRequest;
        String      sendPacket;
        boolean     success = true;

        // Create HTML request
        httpRequest = new HttpRequest(m_theDevice, postElements);
        sendPacket  = httpRequest.createRequest(addrFields);

        // In prototype UI mode there is no device, so sending the
        // confirmation is skipped.
        if (!((Boolean) m_theDevice.getElement("prototypeUI")).booleanValue())
        {
            if (!httpRequest.SendRequest(sendPacket))
            {
                DebugOutput.println("-> FaxDocument: (" +
                                    m_theDevice.getElement("address") +
                                    ") " + "in postConfirmation(), error occurred: " +
                                    httpRequest.getLastError(), 2);
                setLastError(httpRequest.getLastError());
                success = false;
            }
        }

        return success;
    }

    //============================================================================
    // PROTECTED FUNCTION: setLastError()
    //----------------------------------------------------------------------------
    protected void setLastError(String errorStr)
    {
        m_lastError = errorStr;
    }
    
    //============================================================================
    // PUBLIC FUNCTION: getLastError()    
    //----------------------------------------------------------------------------
    public String getLastError()
    {
        return m_lastError;
    }
}
