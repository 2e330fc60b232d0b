/*
 * The constructor splits the server into host and port. sendMail opens one socket per mail, writes
 * each command and checks its reply through expect, and closes the socket in every case. I/O
 * errors, a port that is not a number and unexpected replies all end as SMTPException.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Sends plain text e-mails to an SMTP server ("host" or "host:port", port 25
 * by default) with the SMTP dialogue: HELO, MAIL FROM, RCPT TO, DATA, QUIT.
 */
public class SMTPMail {

	/**
	 * Read timeout in milliseconds. If the server stays silent longer, readLine throws an
	 * IOException, which becomes an SMTPException.
	 */
	private static final int TIMEOUT = 30000;
	private String m_host;
	private String m_port = "25";

	public SMTPMail(String smtpServer) {
		m_host = smtpServer.trim();
		int colon = m_host.lastIndexOf(':');
		// "mail.example:587" gives host "mail.example" and port "587". A colon at index 0 is not
		// split, and the port is checked only when parsed in sendMail.
		if (colon > 0) {
			m_port = m_host.substring(colon + 1);
			m_host = m_host.substring(0, colon);
		}
	}

	public void sendMail(String from, String to, String subject, String body) throws SMTPException {
		Socket socket = null;
		try {
			socket = new Socket(m_host, Integer.parseInt(m_port));
			socket.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			expect(in, "220");
			command(out, in, "HELO " + InetAddress.getLocalHost().getHostName(), "250");
			command(out, in, "MAIL FROM:<" + from + ">", "250");
			// The prefix "25" accepts both 250 and 251.
			command(out, in, "RCPT TO:<" + to + ">", "25");
			command(out, in, "DATA", "354");
			StringBuffer message = new StringBuffer();
			message.append("From: ").append(from).append("\r\n");
			message.append("To: ").append(to).append("\r\n");
			message.append("Subject: ").append(subject).append("\r\n");
			message.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			// A limit of -1 keeps trailing empty lines, and LF or CRLF both become CRLF.
			String[] lines = body.split("\r?\n", -1);
			for (int i = 0; i < lines.length; i++) {
				// A line starting with "." gets one more, so the server does not read it as the
				// end of the data.
				message.append(lines[i].startsWith(".") ? "." : "").append(lines[i]).append("\r\n");
			}
			// The last body line already ends in CRLF, and command adds CRLF after this dot, which
			// makes the required "\r\n.\r\n" terminator.
			message.append(".");
			command(out, in, message.toString(), "250");
			command(out, in, "QUIT", "221");
			DebugOutput.println("SMTPMail: sent \"" + subject + "\" to " + to, 4);
		} catch (IOException | NumberFormatException e) {
			throw new SMTPException("SMTP server " + m_host + ":" + m_port + ": " + e);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static void command(OutputStream out, BufferedReader in, String line, String reply)
			throws IOException, SMTPException {
		out.write((line + "\r\n").getBytes("UTF-8"));
		out.flush();
		expect(in, reply);
	}

	/**
	 * Reads a reply (the last line of a multi-line one) and checks its code.
	 */
	private static void expect(BufferedReader in, String code) throws IOException, SMTPException {
		String line;
		// Reply lines whose fourth character is '-', as in "250-SIZE", continue the reply. The
		// loop stops at a line like "250 OK" or at any line of three characters or fewer.
		do {
			line = in.readLine();
			if (line == null) {
				throw new SMTPException("SMTP server closed the connection");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(code)) {
			throw new SMTPException(line);
		}
	}
}
