/*
 * Shows a directory chooser as soon as it is constructed and keeps the chosen path for
 * getSelectedFolder. The constructor looks up the device and the client's locale and builds a
 * StringFactory for the dialog text. It then calls the inner SelectFolder listener directly with a
 * synthetic event, so the modal dialog finishes before the constructor returns.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDebug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.servlet.ServletContext;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class FileSystemBrowser extends JFrame {
	private Client theClient;
	private String archiveFolderPath;
	/**
	 * Listener driven by the synthetic event; it writes archiveFolderPath on the enclosing object.
	 */
	private SelectFolder selectFolder;
	private StringFactory sf;
	
	public FileSystemBrowser(Client theClient, String dname, ServletContext context)
	{
		DebugOutput.println("Creating FileSystemBrowser", 3);
		this.archiveFolderPath = null;
		this.theClient = theClient;
		
		// create and dispose an off-screen debug window before looking up the device
		IDebug dwin;
		Device theDevice = null;
		Class aClass = null;
		String devName = null;
		devName = (String) this.theClient.getElement("ClientName");
		selectFolder = new SelectFolder();
		String folderDialog;
		
		// If loading or showing the debug window fails, the device lookup after it is skipped and
		// theDevice stays null.
		try {
			aClass = Class.forName("com.hp.webapp.tablerock.devkit.DebugWin");
			dwin = (IDebug) aClass.newInstance();
		    dwin.setBounds(-100,-100,0,0);
			dwin.show();
			dwin.dispose();
			theDevice = theClient.getDevice(dname);
		}
		catch (Exception ex) {
			DebugOutput.println ("FileSystemBrowser: " + ex.getMessage(), 1);
		}
		
		// off-screen button used as the source of the folder selection event
		JButton jbtn = new JButton();
		jbtn.setBounds(-100,-100,0,0);
		jbtn.setVisible(true);
		
		StatusClientMonitor statusClientMonitor;
		statusClientMonitor = (StatusClientMonitor)(context.getAttribute("StatClientMonitor"));
		java.util.Locale mylocale;
		// The locale comes from the status monitor stored in the servlet context, looked up by the
		// client's name with the "-Locale" suffix.
		mylocale = (java.util.Locale) statusClientMonitor.getStatusClientData(devName,"-Locale");

		sf = new StringFactory("GlobalStrings", mylocale);
		try{
			sf.setStringFactoryDevice(theDevice);
		} 
		catch(Exception e){
			System.out.println("Exception in setStringFactoryDevice: " + e.getMessage());
		}
		folderDialog = sf.getString("res_SelectAFolder");
		// 1001 is ActionEvent.ACTION_PERFORMED. SelectFolder only logs the command text; it reads
		// its titles from sf itself.
		ActionEvent ae = new ActionEvent (jbtn, 1001, folderDialog);
   		selectFolder.actionPerformed(ae);
	}
	
	/**
	 * Returns null if the chooser closed any way other than approve or cancel, an empty string on
	 * cancel, and otherwise an absolute directory path.
	 */
	public String getSelectedFolder() {
		DebugOutput.println("archiveFolderPath = " + archiveFolderPath, 3);
		return archiveFolderPath;
	}
	
	class SelectFolder implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JFileChooser c = new JFileChooser(FileSystemView.getFileSystemView());
			try {
				// Sets the system look and feel for the whole UI, then reapplies it to this
				// chooser because the chooser was created before the change.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(c);   
	           }
				catch(Exception ex) { 
					DebugOutput.println("setLookAndFeel exception: " + ex.getMessage(), 1);
			}
			DebugOutput.println("id = " + String.valueOf(e.getID()), 3);
			DebugOutput.println("command = " + e.getActionCommand(), 3);
			DebugOutput.println("Object source = " + e.getSource().getClass().toString(), 3);
			DebugOutput.println("Object class = " + e.getClass().toString(), 3);
			// Invoke the showDialog method to show a dialog box containing this JFileChooser
			int ret_val; // 0 = (OK); 1 = (Cancel)
			c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			c.setApproveButtonText(sf.getString("res_SaveFolder"));
			c.setDialogTitle(sf.getString("res_SelectAFolder"));
			ret_val = c.showDialog(FileSystemBrowser.this, sf.getString("res_SaveFolder"));
			c.validate();
			if(ret_val == JFileChooser.APPROVE_OPTION) {
				archiveFolderPath = c.getSelectedFile().getAbsolutePath();
			} else if (ret_val == JFileChooser.CANCEL_OPTION) {
				archiveFolderPath = "";
			}
		}	// end of actionPerformed
	}	// end of SelectFolder	

	public String toString()
	{
		return ("FileSystemBrowser");
	}

}
