package CydeDor.fax;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image data of one page of a fax: read from a stream (a page the PC's
 * fax program uploads), or from the device, which serves page n of a
 * received fax it keeps for the PC as /hp/device/fax/page&lt;n&gt;.mfp?FileHandleID=&lt;fax&gt;.
 */
public class FaxPage implements IFaxConstants
{
	protected Integer m_fileHandleID;
	protected Integer m_pageNum;
	protected Device m_theDevice;
	protected byte[] m_faxImageData;
	protected String m_lastError;

	public FaxPage(InputStream ins, Integer pageCount, Integer numBytes)
	{
		m_pageNum = pageCount;
		m_faxImageData = new byte[numBytes.intValue()];
		try
		{
			int read = 0;
			int n = 0;
			while (read < m_faxImageData.length
				&& (n = ins.read(m_faxImageData, read, m_faxImageData.length - read)) != -1)
			{
				read += n;
			}
			if (read < m_faxImageData.length)
			{
				m_lastError = "res_err_unknown";
			}
		}
		catch (IOException e)
		{
			m_lastError = "res_err_unknown";
		}
	}

	public FaxPage(Integer fileHandleID, Integer pageNum, Device device)
	{
		m_fileHandleID = fileHandleID;
		m_pageNum = pageNum;
		m_theDevice = device;
	}

	public boolean retrieveFaxImageDataFromDevice()
	{
		HttpRequest request = new HttpRequest("/hp/device/fax/page" + m_pageNum + ".mfp?FileHandleID=" + m_fileHandleID, m_theDevice);
		if (!request.doGet())
		{
			m_lastError = request.getLastError();
			return false;
		}
		m_faxImageData = request.getResponse();
		return true;
	}

	public Integer getPageNumber()
	{
		return m_pageNum;
	}

	public byte[] getFaxImageData()
	{
		return m_faxImageData;
	}

	public String getLastError()
	{
		return m_lastError;
	}
}
