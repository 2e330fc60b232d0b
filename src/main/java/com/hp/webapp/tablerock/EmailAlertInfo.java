package com.hp.webapp.tablerock;

/**
 * Handles information for alerts specific to the email transport.
 */
public class EmailAlertInfo extends AlertInfo implements Cloneable {

    /** email address for email transport */
    private String emailAddress = null;
    /** additional string included in email */
    private String emailMessage = null;
    /** subject of email */
    private String subject = null;

	/**
		This clone() method just calls it's super's clone method.<br><br>
		@return
			A newly instantiated EmailAlertInfo object with the data copied in from <b>this</b>.<br>
	*/
	public Object clone() throws CloneNotSupportedException
	{
		Object obj = super.clone();
		return obj;
	}

    /**
       Sets email address
       @param address Destination email address
    */
    public void setEmailAddress(String address) {
        emailAddress = new String(address);
    }

    /**
       Sets the message that is included with the alert
       @param message The message text
    */
    public void setEmailAlertMsg(String message) {
        emailMessage = new String(message);
    }

    /**
       Sets the subject line text
       @param subject Subject string
    */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
       Returns the destination email address
       @return Destination email address
    */
    public String getEmailAddress() {
        return  emailAddress;
    }

    /**
       Returns the notification message text
       @return Notification message text
    */
    public String getEmailMessage() {
        return emailMessage;
    }

    /**
       Returns the subject line text
       @return Subject line text
    */
    public String getSubject() {
        return subject;
    }
}
