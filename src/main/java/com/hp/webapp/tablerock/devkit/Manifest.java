/*
 * Reads settings from a text file of key=value lines, where lines starting with ';' are comments.
 * The constructor finds the file and stores it in a static field that every static getter reads,
 * so a Manifest must be constructed before any getter is called. Each getter reopens the file and
 * scans it from the top, comparing keys case-insensitively against the text before the first '='.
 * getString, getInt and getFloat return the first matching value, while getSection gathers the
 * lines under a header into a table of key/value elements.
 */
package com.hp.webapp.tablerock.devkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Manifest {
	/**
	 * Static and shared, so constructing another Manifest replaces the file for all callers, and
	 * sets it to null when the file is not found.
	 */
	private static File m_File = null;
	
	public Manifest( String FileName, String ReferencePath1, String ReferencePath2) {
		m_File = verifyFile(FileName, ReferencePath1, ReferencePath2);
	} //Manifest constructor...

	/**
	 * Search order is "defaults/<name>" under the working directory, then RefPath1 + "defaults/"
	 * and RefPath2 + "defaults/" for relative names only. The paths are joined by plain string
	 * concatenation, so "app/" becomes "app/defaults/" but "app" becomes "appdefaults/".
	 */
	private File verifyFile( String FileName, String RefPath1, String RefPath2 ) {
		File File1=null;
		File File2=null;
		
		File1 = new File( "defaults",FileName ); 
		if (File1.exists())	{
			return File1;
		}else{//try looking in the two reference directories...
			// first make certain that the filename is not an absolute path
			File1 = new File(FileName);
		if(!File1.isAbsolute()){
				File1 = new File(RefPath1 + "defaults/", FileName);
				if (File1.exists()){
					return File1;
				}
				File2 = new File(RefPath2 + "defaults/", FileName);
				if (File2.exists()){
					return File2;
				}
			}
		}
		DebugOutput.println("--> Manifest, verifyFile(): '" + FileName + "' does not exist locally.", 1);
		return null;
	} //verifyFile() method...
	
	
	public static String getString( String sKey ) {
		String sData = "";
		BufferedReader brFile = null;
		
		try	{
			brFile = new BufferedReader( new FileReader(m_File) );
			for( String sLine; (sLine = brFile.readLine()) != null; ) {
				// Only a ';' in the first column marks a comment, so an indented ';' line is
				// parsed as a setting.
				if (!sLine.startsWith(";")) {
					StringTokenizer st = new StringTokenizer(sLine, "=");
					if( st.hasMoreElements() ) {
						String sSource = st.nextToken().trim();
						if( sSource.toUpperCase().equals(sKey.toUpperCase()) ) {
							sData = "";
							try {
								// Splitting on every '=' means "name=a=b" yields only "a", and
								// "name=" leaves the empty string.
								sData = st.nextToken().trim();
							} catch( NoSuchElementException nse ) {
							}
							brFile.close();
							return sData;
						}
					}
				}
			}
			// A missing key gives the empty string. If the file cannot be read, the java.version
			// system property is returned instead.
			return sData;
		} catch( IOException ioe ) {};
		return System.getProperty("java.version");
	}
	
	public static int getInt( String sKey ) throws Exception {
		String line = null;	
		String sSource = null;
		String sData = null;
		
		// -1 doubles as the not-found marker, so a stored negative value also triggers the message
		// below.
		int nData = -1;
		
		try	{	
			FileReader innerFile = new FileReader( m_File );
			BufferedReader myFile = new BufferedReader(innerFile);
			
			line = myFile.readLine();
			
			while( line != null ) {
				if (!line.startsWith(";")) {
					StringTokenizer st = new StringTokenizer(line, "=");
					if( st.hasMoreElements() ) {
						sSource = st.nextToken().trim();
						if( sSource.toUpperCase().equals(sKey.toUpperCase()) ) {
							myFile.close();
							try{
								sData = st.nextToken().trim();
								// Non-numeric text raises NumberFormatException, which is not
								// caught here and reaches the caller.
								nData = new Integer(sData).intValue();
							}catch( NoSuchElementException nse ) {
								DebugOutput.println("--> Manifest, getInt() exception thrown: " + "Exit forced while trying to get values.", 1);
							}
							return nData;
						}
					}
				}		
				line = myFile.readLine();
			}
			
		} catch( IOException ioe ) {
			DebugOutput.println("--> Manifest, getInt() exception thrown: " + "File cannot be found.", 1);		
		}
		
		if( nData < 0 )	{
			DebugOutput.println("--> Manifest, getInt() exception thrown: " + "Could not find value for key: " + sKey, 1);	
		}		
	
		return  nData;		
	} //getInt() method...
	
	
	public static float getFloat( String sKey ) throws Exception {
		String line = null;
		String sSource = null;
		String sData = null;
		
		// As in getInt, -1 marks not found, and any negative stored value is reported as missing.
		float nData = -1;
		
		try	{
			FileReader innerFile = new FileReader( m_File );
			BufferedReader myFile = new BufferedReader(innerFile);

			line = myFile.readLine();

			while( line != null ) {
				if (!line.startsWith(";")) {
					StringTokenizer st = new StringTokenizer(line, "=");
					if( st.hasMoreElements() ){
						sSource = st.nextToken().trim();
						if( sSource.toUpperCase().equals(sKey.toUpperCase()) ){
							myFile.close();
							try{
								sData = st.nextToken().trim();
								nData = new Float(sData).floatValue();
							}catch( NoSuchElementException nse )	{
								DebugOutput.println("--> Manifest, getFloat() exception thrown: " + "Exit forced while trying to get values.", 1);
							}
							return nData;
						}
					}
				}
				line = myFile.readLine();
			}

		} catch( IOException ioe ) {
			DebugOutput.println("--> Manifest, getFloat() exception thrown: " + "File cannot be found.", 1);
		}

	if( nData < 0 )
		DebugOutput.println("--> Manifest, getFloat() exception thrown: " + "Could not find value for key: " + sKey, 1);

	return nData;
	}
	
	
	public static Hashtable getSection( String sKey ) throws Exception {
		ManifestElement ilData = null;
		Hashtable hData = null;
		String line = null;
		
		try {
			FileReader innerFile = new FileReader( m_File );
			BufferedReader myFile = new BufferedReader(innerFile);
			
			line = myFile.readLine();
			
			while( line != null ) {
				if (!line.startsWith(";")) {
					// Matching is a substring search for the upper-cased key, using a fixed locale
					// so the result does not depend on the default locale. Because nIndex must be
					// above 0, "[MAIN]" matches key "main" at index 1, but a header beginning at
					// column 0 does not.
					int nIndex = line.indexOf( sKey.toUpperCase(new Locale("en", "us")) );
					
					if( nIndex > 0 ) {
						hData = new Hashtable();
						// The body ends at end of file, at any line containing '[', or at a blank
						// line. Entries are keyed 0, 1, 2 and so on in file order.
						for( int nCount=0; line != null ; ) {
							line = myFile.readLine();
							if( line == null ) {
								break;
							} else {
								nIndex = line.indexOf("[");
								if( nIndex >= 0 ) {
									break;
								} else {
									if( line.trim().length() == 0 ) {
										break;
									}
								}
							}
							
							if (!line.startsWith(";")) {
								StringTokenizer st = new StringTokenizer(line, "=");
								if( st.hasMoreElements() ){
									String sValue = st.nextToken().trim();
									// A body line without a value after '=' throws
									// NoSuchElementException here, outside the try, so it leaves
									// getSection.
									String sItem = st.nextToken().trim();
									try {
										ilData = new ManifestElement(sValue, sItem);
										hData.put( new Integer(nCount), ilData );
										nCount++;
									} catch ( NoSuchElementException nse ) {
										DebugOutput.println("--> Manifest, getSection() exception thrown: " + "Exit forced while trying to get values.", 1);
									}
								}
							}
						}
						// The line that ended the body is already in line, so it is checked again
						// as a possible header. A later matching header builds a new table, so the
						// last matching section is the one returned.
						continue;//Since "line" has read the next line in, loop again..
					}
				}
				line = myFile.readLine();
			}
			
			myFile.close();			
		} catch( IOException ioe ) {
				DebugOutput.println("--> Manifest, getSection() exception thrown: " + "File cannot be found.", 1);
		}
		
		if( hData == null )	{
			DebugOutput.println("--> Manifest, getSection() exception thrown: " + "Could not find value for key: " + sKey, 1);
		}
		
		return  hData;
		
	} //getSection() method...
	
	/**
	 * Holds one section entry, with the text before '=' in m_sKey and the text after it in
	 * m_sValue.
	 */
	public static class ManifestElement {
		public String m_sKey = null;
		public String m_sValue = null;
		
		ManifestElement(String Key, String Value)
		{
			m_sKey = Key;
			m_sValue = Value;
		}
	} //ManifestElement class..

}//Manifest class...
