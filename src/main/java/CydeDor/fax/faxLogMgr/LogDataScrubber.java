package CydeDor.fax.faxLogMgr;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

/**
 * Removes the fax images (files of the image type filter, e.g. "tif") in the
 * folder and its subfolders that are older than the number of days, then the
 * oldest ones while all of them take more than the number of megabytes; a
 * limit of 0 is none.
 */
public class LogDataScrubber extends TimerTask implements IFaxConstants
{
	protected Integer m_numDays;
	protected Integer m_numBytes;
	protected String m_folder;
	protected String m_filter;

	public LogDataScrubber(Integer numDays, Integer numBytes, String folder, String filter, FaxLogProcessor processor)
	{
		m_numDays = numDays;
		m_numBytes = numBytes;
		m_folder = folder;
		m_filter = filter;
	}

	public void setNumberOfDays(Integer numDays)
	{
		m_numDays = numDays;
	}

	public void setNumberOfBytes(Integer numBytes)
	{
		m_numBytes = numBytes;
	}

	public void run()
	{
		List images = new ArrayList();
		findImages(new File(m_folder), images);
		Collections.sort(images, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
			}
		});
		long oldest = System.currentTimeMillis() - m_numDays.intValue() * 86400000L;
		long size = 0;
		for (int i = 0; i < images.size(); i++)
		{
			size += ((File) images.get(i)).length();
		}
		for (int i = 0; i < images.size(); i++)
		{
			File image = (File) images.get(i);
			if ((m_numDays.intValue() > 0 && image.lastModified() < oldest)
				|| (m_numBytes.intValue() > 0 && size > m_numBytes.intValue() * 1048576L))
			{
				size -= image.length();
				DebugOutput.println("LogDataScrubber: removes " + image, 3);
				image.delete();
			}
		}
	}

	private void findImages(File folder, List images)
	{
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				findImages(files[i], images);
			}
			else if (files[i].getName().endsWith("." + m_filter))
			{
				images.add(files[i]);
			}
		}
	}
}
