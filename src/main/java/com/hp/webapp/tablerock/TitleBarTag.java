/*
 * Writes a page's title bar as a one-row HTML table with four cells: the title, a help link or a
 * blank, a print link or a blank, and a blank margin cell. The page sets the tag attributes
 * through the setters before doStartTag runs. Link captions and hover texts come from the
 * StringFactory held in the session under "GlobalStrings". Write failures are logged and not
 * passed on.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Custom JSP tag that displays the title bar.
 */
public class TitleBarTag extends TagSupport implements IHWEPConstants {

   /**
    * These defaults apply when the page omits an attribute. With them, both the help link and the
    * print link are hidden.
    */
   String title = "title";
   String showPrint = "false";
   String showHelp = "false";
   String helpURL = "helpLinkURL";

   private StringFactory m_sf;

   public void setTitle(String title) {
         this.title = title;
   }

   public void setShowPrint(String showPrint) {
         this.showPrint = showPrint;
   }

   public void setShowHelp(String showHelp) {
         this.showHelp = showHelp;
   }

   public void setHelpURL(String helpURL) {
         this.helpURL = helpURL;
   }

   public int doStartTag() {
     // The session must hold a StringFactory under "GlobalStrings". Without one, the getString
     // calls below fail before the try block and before any output is written.
     m_sf = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");

     String helpLinkCaption = m_sf.getString("res_help_Link");
     String helpLinkHover = m_sf.getString("res_help_Link_Hover");
     String printLinkCaption = m_sf.getString("res_print_Link_Caption");
     String printLinkHover = m_sf.getString("res_print_Link_Hover");
    
     try {
       super.pageContext.getOut().println("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" valign=\"top\">");
       super.pageContext.getOut().println("    <tr align=\"left\">");

       //Header for page.
       super.pageContext.getOut().println("        <td nowrap height=\"40\" valign=\"top\" align=\"left\" background=\"images/Blue_line_header.gif\">");
       super.pageContext.getOut().println("        <font class=\"hf\">" + title + "</font> </td>");

       // compareTo("true")==0 is an exact, case-sensitive match, so showHelp="True" renders the
       // blank cell instead of the help link.
       if (showHelp.compareTo("true")==0 && helpURL != null) {
           //Column 2, row 1 is the help link
           super.pageContext.getOut().println("<td nowrap width=\"110\" height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\"><a href=\"javascript:void window.open('"+helpURL+"',' "+helpLinkHover+" ','width=640,height=500,resizable=yes,scrollbars=yes,status=no,menubar=no,toolbar=no');\" ><font class=\"ilf\">"+helpLinkCaption+"</font></a>");
           super.pageContext.getOut().println("&nbsp<a href=\"javascript:void window.open('"+helpURL+"',' "+helpLinkHover+" ','width=640,height=500,resizable=yes,scrollbars=yes,status=no,menubar=no,toolbar=no');\"><img src=\"images/help.gif\" border=0 align=top></a></td>");
       } else {
           // The blank cell keeps the column count fixed, so the print and margin cells stay in
           // the same place whether or not help is shown.
           super.pageContext.getOut().println("<td height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\">&nbsp;</td>");
       }
       //next column is the print link
       if (showPrint.compareTo("true")==0) {
           // The print link calls the browser's window.print() on the current page and shows the
           // hover text as its title.
           super.pageContext.getOut().println("<td width=\"110\" height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\"><a href=\"javascript: window.print();\" title=\"" +printLinkHover+"\" ><font class=\"ilf\">"+printLinkCaption+"</font><img src=\"images/print_icon.gif\" border=0 align=center></a></td>");
       } else {
           super.pageContext.getOut().println("<td height=\"40\" align=\"right\" background=\"images/Blue_line_header.gif\">&nbsp;</td>");
       }
       //last column is empty - used for margin
       super.pageContext.getOut().println("<td height=\"40\" background=\"images/Blue_line_header.gif\">&nbsp;</td>");
       super.pageContext.getOut().println("</tr>");
       super.pageContext.getOut().println("</table>");

     } catch(Exception e) {
       // The failure goes both to standard output and to LogFile, and the tag still returns
       // normally.
       System.out.println("Exception writing the Title Bar contents: " + e.getMessage());
       LogFile.msg("Exception writing the Title Bar contents: " + e.getMessage());
     }

     // The value 1 is Tag.EVAL_BODY_INCLUDE, so the tag's body is still processed after the bar.
     return 1;
   }
}
