/*
 * A JSP custom tag that writes a date picker as an HTML table: a header row of localized Year,
 * Month and Day labels above three select lists named DateYear, DateMonth and DateDay. The page
 * sets the three dynDate attributes through their setters before doStartTag runs, and each value
 * preselects the option whose value equals it exactly. Labels and month names come from a
 * StringFactory kept in the session, and all markup goes to the page's JspWriter in one pass.
 */
package zalmeLin.system;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class DateTimeSetupTag extends TagSupport implements IHWEPConstants {

   /**
    * Looked up from the session on each doStartTag call rather than set by the page.
    */
   private StringFactory    stringFactory;
   /**
    * Each default "false" matches no option value, so nothing is preselected unless the page
    * supplies a value, and that value must equal the option value exactly, such as "2010" for the
    * year.
    */
   String dynDateYear = "false";
   String dynDateMonth = "false";
   String dynDateDay = "false";


    public void setDynDateYear(String year)
    {
        dynDateYear = year;
    }

    /**
     * Expects a two-digit string from "01" to "12"; "3" selects nothing because the option value
     * is "03".
     */
    public void setDynDateMonth(String month)
    {
        dynDateMonth = month;
    }

    /**
     * Expects a zero-padded day such as "05"; an unpadded "5" matches no option.
     */
    public void setDynDateDay(String day)
    {
        dynDateDay = day;
    }

    public int doStartTag() {
        
        // These lookups sit outside the try block, so if the session has no "GlobalStrings"
        // attribute the resulting NullPointerException propagates out of the tag instead of being
        // logged below.
        stringFactory = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");
        String dateYear = stringFactory.getString("res_Year");
        String dateMonth = stringFactory.getString("res_Month");
        String dateDay = stringFactory.getString("res_Day");
        String januaryMonth = stringFactory.getString("res_January");
        String februaryMonth = stringFactory.getString("res_February");
        String marchMonth = stringFactory.getString("res_March");
        String aprilMonth = stringFactory.getString("res_April");
        String mayMonth = stringFactory.getString("res_May");
        String juneMonth = stringFactory.getString("res_June");
        String julyMonth = stringFactory.getString("res_July");
        String augustMonth = stringFactory.getString("res_August");
        String septemberMonth = stringFactory.getString("res_September");
        String octoberMonth = stringFactory.getString("res_October");
        String novemberMonth = stringFactory.getString("res_November");
        String decemberMonth = stringFactory.getString("res_December");

        
        // Any exception while writing, such as an IOException from the writer, is caught below, so
        // the page may receive a partly written table.
        try
        {
        super.pageContext.getOut().println("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
        super.pageContext.getOut().println("<tr>");
        super.pageContext.getOut().println("<td align=left width=\"10%\"><font class=\"if\">&nbsp;" + dateYear+ "&nbsp;</font></td>");
        super.pageContext.getOut().println("<td align=left width=\"2%\"><font class=\"if\">&nbsp;&nbsp;</font></td>");
        super.pageContext.getOut().println("<td align=left width=\"10%\"><font class=\"if\">&nbsp;" + dateMonth+ " &nbsp;</font></td>"); 
        super.pageContext.getOut().println("<td align=left width=\"2%\"><font class=\"if\">&nbsp;&nbsp;</font></td>");
        super.pageContext.getOut().println("<td align=left ><font class=\"if\">&nbsp;" + dateDay+ "&nbsp;</font></td>");
        super.pageContext.getOut().println("</tr>");

        super.pageContext.getOut().println("<tr>");
        super.pageContext.getOut().println("<td align=left width=\"10%\"><font class=\"if\">");


        super.pageContext.getOut().println( "<select id=\"DateYear\" name=\"DateYear\" accesskey=\"d\" >" );
        // The upper bound is reread from the Calendar on each pass; the list starts at 2003 and
        // ends ten years after the current year, so it gains one option each calendar year.
        for(int cnt = 2003 ; cnt <= java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 10; cnt++) {
            // The option tag is left open so that "selected" can follow; the line break from
            // println serves as the whitespace between the value and that attribute.
            super.pageContext.getOut().println( "<option value=" + Integer.toString(cnt) );
             if (Integer.toString(cnt).equals(dynDateYear))
                    super.pageContext.getOut().println( "selected" );
            super.pageContext.getOut().println( ">" + Integer.toString(cnt) + "</option>" );
        }
        super.pageContext.getOut().println( "</select>" );

        super.pageContext.getOut().println("</font></td>");
        super.pageContext.getOut().println("<td align=left width=\"2%\"><font class=\"if\">&nbsp;&nbsp;</font></td>");
        super.pageContext.getOut().println("<td align=left width=\"10%\"><font class=\"if\">");

        super.pageContext.getOut().println( "<select id=\"DateMonth\" name=\"DateMonth\" accesskey=\"d\" >" );
        // Month values are fixed two-digit strings while their labels are the localized names
        // fetched above, so the submitted value is the same in every language.
        super.pageContext.getOut().println( "<option value=01" );
         if (dynDateMonth.equals("01"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + januaryMonth + "</option>" );

        super.pageContext.getOut().println( "<option value=02" );
         if (dynDateMonth.equals("02"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + februaryMonth + "</option>" );

        super.pageContext.getOut().println( "<option value=03" );
         if (dynDateMonth.equals("03"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + marchMonth + "</option>" );

       super.pageContext.getOut().println( "<option value=04" );
         if (dynDateMonth.equals("04"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + aprilMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=05" );
         if (dynDateMonth.equals("05"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + mayMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=06" );
         if (dynDateMonth.equals("06"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + juneMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=07" );
        if (dynDateMonth.equals("07"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + julyMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=08" );
        if (dynDateMonth.equals("08"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + augustMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=09" );
        if (dynDateMonth.equals("09"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + septemberMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=10" );
        if (dynDateMonth.equals("10"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + octoberMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=11" );
        if (dynDateMonth.equals("11"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + novemberMonth + "</option>" );
        super.pageContext.getOut().println( "<option value=12" );
         if (dynDateMonth.equals("12"))
                    super.pageContext.getOut().println( "selected" );
        super.pageContext.getOut().println( ">" + decemberMonth + "</option>" );
        super.pageContext.getOut().println( "</select>" );
        
        super.pageContext.getOut().println("</font></td>");
        super.pageContext.getOut().println("<td align=left width=\"2%\"><font class=\"if\">&nbsp;&nbsp;</font></td>");
        super.pageContext.getOut().println("<td align=left ><font class=\"if\">");
        
        super.pageContext.getOut().println( "<select id=\"DateDay\" name=\"DateDay\" accesskey=\"d\" >" );
        
        String curDaySelected = "";
        String tmp = "";
        // Offers 1 to 31 for every month; the list does not change with the selected month.
        for(int cntday = 1 ; cntday <= 31; cntday++) {
            tmp = Integer.toString(cntday);         
            // Values are zero-padded to two digits while labels are not: day 7 gets value "07" and
            // label "7", which is the form dynDateDay must take to be selected.
            if (cntday < 10)
            {
                tmp = "0" + Integer.toString(cntday);
            }
            super.pageContext.getOut().println( "<option value=" + tmp);
            if (tmp.equals(dynDateDay)) 
                super.pageContext.getOut().println("selected" );
            super.pageContext.getOut().println( ">" + Integer.toString(cntday) + "</option>" );
        }
        super.pageContext.getOut().println( "</select>" );
        
        
        super.pageContext.getOut().println("</font></td>");
        super.pageContext.getOut().println("</tr>");

        super.pageContext.getOut().println("</table>");
        }
        catch (Exception e)
        {
            // The failure message goes to both standard output and the LogFile, and the tag still
            // returns normally afterwards.
            System.out.println("Exception writing the Date/Time Settings page: " + e.getMessage());
            LogFile.msg("Exception writing the Date/Time Settings page: " + e.getMessage());
        }
        // EVAL_BODY_INCLUDE makes the container evaluate the tag body into the page after the
        // picker, also after a caught exception.
        return EVAL_BODY_INCLUDE;
    }



}
