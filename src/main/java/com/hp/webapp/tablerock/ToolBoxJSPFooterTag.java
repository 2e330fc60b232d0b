/*
 * Writes the page footer table and then the closing body and html tags, so it must be the last
 * output on the page. The footer shows at most one link: a back link, an About Toolbox link, or
 * none. The About target depends on the servlet context flag "ToolboxManager". Link texts come
 * from the session's "GlobalStrings" StringFactory.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Custom JSP tag that displays the footer at the bottom of each page.
 */
public class ToolBoxJSPFooterTag extends TagSupport implements IHWEPConstants {

   String showBack = "false";
   String noLink = "false";

   private String m_baseServerURI;
   private StringFactory m_sf;

   public void setShowBack(String showBack) {
         this.showBack = showBack;
   }

   public void setNoLink(String noLink) {
         this.noLink = noLink;
   }

   public int doStartTag() {
     // This is read on every doStartTag call and is used only to build the About link when the
     // page is not hosted by ToolboxManager.
     m_baseServerURI = (String)super.pageContext.getRequest().getAttribute("baseServerURI");

     m_sf = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");

     String aboutUrl, backUrl = "JavaScript:goBack();", bottomLink = "", bottomText = "", bottomNote = "";
     boolean toolboxManagerHosted = false;

     // The cast and unboxing require the "ToolboxManager" context attribute to be a Boolean that
     // is present. A missing attribute throws NullPointerException here.
     if((Boolean)super.pageContext.getServletContext().getAttribute("ToolboxManager")) toolboxManagerHosted = true;

     if(toolboxManagerHosted)
            aboutUrl = "/ToolboxManager/AboutToolbox.jsp?about=true";
     else
            aboutUrl = m_baseServerURI+"/controller/about/AboutToolbox.jsp?about=true";

     String aboutToolboxText = m_sf.getString("res_About_Toolbox");
     String aboutNote = m_sf.getString("res_Displays_the_software");
     String backText = m_sf.getString("res_back");
     String backNote = m_sf.getString("res_back_descr");

    // With noLink "false" and showBack "true", the link is "JavaScript:goBack();" with the back
    // text. With showBack "false", the link is the About URL. Any other noLink value leaves
    // bottomLink empty.
    if(noLink.equals("false")) {
       if(showBack.equals("true")) {
           bottomLink = backUrl; bottomText = backText; bottomNote = backNote;
       } else {
           bottomLink = aboutUrl; bottomText = aboutToolboxText; bottomNote = aboutNote;
       }
    }

     try {
       super.pageContext.getOut().println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"57\">");
       super.pageContext.getOut().println("  <tr> ");
       super.pageContext.getOut().println("    <td width=\"100%\"></td>");
       super.pageContext.getOut().println("  </tr>");
       super.pageContext.getOut().println("  <tr> ");
       super.pageContext.getOut().println("    <td width=\"160\" >&nbsp");
       // An empty bottomLink writes no anchor, which leaves only the non-breaking space in the
       // 160-wide cell.
       if (bottomLink.length() > 0) super.pageContext.getOut().println("      <a href=\"" + bottomLink + "\" title=\"" + bottomNote + "\"><font class=\"hlf\">" + bottomText + "</font></a>");
       super.pageContext.getOut().println("    </td>");
       super.pageContext.getOut().println("    <td width=\"580\" height=\"5\">&nbsp; </td>");
       super.pageContext.getOut().println("    <td>&nbsp; </td>");
       super.pageContext.getOut().println("  </tr>");
       super.pageContext.getOut().println("</table>");
       // The tag closes the body and html elements itself, so nothing the page writes after it
       // lands inside the document.
       super.pageContext.getOut().println("</body>");
       super.pageContext.getOut().println("</html>");
     } catch(Exception e) {
       // Failures are logged at debug level 0 and to LogFile, and the tag still returns normally.
       DebugOutput.println("Exception writing ToolBox JSP footer table: " + e.getMessage(), 0);
       LogFile.msg("Exception writing ToolBox JSP footer table: " + e.getMessage());
     }

     // The value 1 is Tag.EVAL_BODY_INCLUDE, as in the title bar tag.
     return 1;
   }
}
