/*
 * Builds a command line for an external image converter and hands it to NativeAppLauncher, turning
 * numbered fax page files into one or more output image formats. The constructor stores the folder
 * path that convertFaxImage later passes as the input location. convertFaxImage calls
 * constructFileConvertCmdLine with the fixed base name "faxPage" and launches the result only when
 * there is at least one page. Output goes beside the input, named after the first map key.
 */
package CydeDor.fax;

import com.hp.webapp.tablerock.NativeAppLauncher;

import java.util.Iterator;
import java.util.Map;

public class FaxImageConvertor implements IFaxConstants
{
    
    protected String m_fileReference;
    protected String m_format;
    
    //============================================================================
    // FUNCTION: FaxImageConvertor()
    //----------------------------------------------------------------------------
    public FaxImageConvertor(String fileRef)
    {
         m_fileReference = fileRef; // e.g. "c:\\foo\\bar.ph*" or "c:/temp"
    }
    
    /**
     * Assembles the switch string in this order: /MfpDtf 1 when isHP, then /InFile, /NumInFiles,
     * one /OutType switch per map entry, /OutFile, /Dest 2 and /Hide 255. With path c:/temp, base
     * faxPage, 3 pages, isHP true and one entry tif mapped to X, it yields /MfpDtf 1 /InFile
     * "c:/temp<sep>faxPage" /NumInFiles 3 /OutType X /OutFile "c:/temp<sep>faxPage.tif" /Dest 2
     * /Hide 255.
     */
    protected String constructFileConvertCmdLine(String pathName,
                                                 String baseName,
                                                 Map outImageType,
                                                 Integer numOfPages,
                                                 boolean isHP)
    {
        // Keys become output file extensions and values are passed as the type arguments; their
        // order follows the map's iteration order, so the caller's map type decides which key
        // comes first and names /OutFile.
        Iterator iter = outImageType.keySet().iterator();
        StringBuffer fileTypes = new StringBuffer();
        String firstFileType = null;
        
        int counter = 1;
        while (iter.hasNext())
        {
            String fileType = (String) iter.next();
            // The first output type is "/OutType", the following ones are numbered
            fileTypes.append("/");
            // Numbering gives /OutType, /OutType2, /OutType3 and so on; two entries a mapped to X
            // and b mapped to Y produce /OutType X /OutType2 Y.
            if (counter == 1)
            {
                fileTypes.append("OutType");
                firstFileType = fileType;
            }
            else
            {
                fileTypes.append("OutType").append(counter);
            }
            fileTypes.append(" ").append((String) outImageType.get(fileType)).append(" ");
            counter += 1;
        }
        
        /********/
        /* BEGIN Build command line */
        /****************************/
        int totalLen = 0;
        // totalLen only sets the buffer's starting capacity; path and base name count twice
        // because both appear in /InFile and /OutFile.
        totalLen += pathName.length() * 2;
        totalLen += baseName.length() * 2;
        totalLen += numOfPages.toString().length();
        totalLen += fileTypes.length();
        // The map must hold at least one entry, because the first key is read here and is also
        // used as the output extension.
        totalLen += firstFileType.length();

        StringBuffer cmdLine;

        // input is in MfpDtf format
        if (isHP)
        {
            cmdLine = new StringBuffer(77 + totalLen);
            cmdLine.append("/").append("MfpDtf").append(" ").append("1").append(" ");
        }
        else
        {
            cmdLine = new StringBuffer(66 + totalLen);
        }

        // input file
        cmdLine.append("/").append("InFile")
               .append(" ").append("\"").append(pathName).append(System.getProperty("file.separator")).append(baseName).append("\"").append(" ");

        // input file num
        cmdLine.append("/").append("NumInFiles")
               .append(" ").append(numOfPages.intValue()).append(" ");

        // output file types
        cmdLine.append(fileTypes);

        // output file
        cmdLine.append("/").append("OutFile")
               .append(" ").append("\"").append(pathName).append(System.getProperty("file.separator")).append(baseName).append(".").append(firstFileType).append("\"").append(" ");

        // output destination folder - output in place
        cmdLine.append("/").append("Dest").append(" ").append("2")
               .append(" ");
        
        // hide the converter window
        cmdLine.append("/").append("Hide").append(" ").append("255");
        /****************************/
        /* END Build command line */
        /********/

        String fileconvertCmdStr = cmdLine.toString();
        return fileconvertCmdStr;
    }

    public void convertFaxImage(Integer numOfPages,
                               Map outImageType,
                               boolean isHP)
    {
        // A zero or negative page count skips the launch; otherwise the converter is started on
        // the local host with the stored path and the base name "faxPage".
        if (numOfPages.intValue() > 0)
        {
            NativeAppLauncher.launchScanApp("127.0.0.1", 
                                            constructFileConvertCmdLine(m_fileReference, 
                                                                        "faxPage", 
                                                                        outImageType,
                                                                        numOfPages, 
                                                                        isHP));
        }
    }
    
}
