/*
 * Builds and steps through the messages of the day for the connected user. On construction it
 * collects the user's and groups' object IDs and runs a vendor-specific UNION query. It adds the
 * user's label to each message URL and drops rows that are already in the list or that count as
 * displayed for their display frequency. Callers then step through the list with setFirstMOTD,
 * getNextMOTD, hasNextMOTD and setNextMOTD, which share a cursor index and a current message.
 * updateLastDisplayDate writes today's date for every message marked as displayed.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDBasicItemSet;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDBVendorENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPageable;
import com.i2.explore.xdapi.XDStatement;
import com.i2.explore.xdapi.XDStatementItemSet;
import com.i2.explore.xdapi.XDUser;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MOTDModel extends ExcaliburComponentModel
{
    /**
     * The query runs at once, so building a model costs one list query plus one last-display
     * lookup for each returned row.
     */
    public MOTDModel(XDConnection xdConn)
        throws XDException
    {
        super(xdConn, null, null);
        initModel(xdConn);
        return;
    }
    /**
     * Joins the constant fragments around the IDs: the user ID ends the first SELECT's WHERE
     * clause, and the second SELECT filters on the group list or, when it is null, on rows with no
     * group pointer.
     */
    protected String getOracleSQL(String sUserObjectID, String sGroupObjectIDs)
    {
        String strSQL;
        strSQL = MOTDOracleSQL1_1;
        strSQL += sUserObjectID; 
        strSQL += MOTDOracleSQL1_2;    
        // With group IDs "g1,g2" this appends "MUG.s_mug_pmg_ptr IN (g1,g2)".
        if ( sGroupObjectIDs != null )
        {
            strSQL += MOTDOracleSQL1_3;  
            strSQL += '(';
            strSQL += sGroupObjectIDs;
            strSQL += ')';
        }
        else
        {    
            strSQL += MOTDOracleSQL1_4;
        }   
        strSQL += MOTDOracleSQL1_5;
        return strSQL;
    }
    
    /**
     * Builds the same text as getOracleSQL from the DB2 fragments, whose date tests call
     * s_cis_util_pa.date_str instead of TO_CHAR.
     */
    protected String getDB2SQL(String sUserObjectID, String sGroupObjectIDs)
    {
        String strSQL;
        strSQL = MOTDDB2SQL1_1;
        strSQL += sUserObjectID; 
        strSQL += MOTDDB2SQL1_2;    
        if ( sGroupObjectIDs != null )
        {
            strSQL += MOTDDB2SQL1_3;  
            strSQL += '(';
            strSQL += sGroupObjectIDs;
            strSQL += ')';
        }
        else
        {    
            strSQL += MOTDDB2SQL1_4;
        }   
        strSQL += MOTDDB2SQL1_5;
        return strSQL;
    }
    
    /**
     * Fills m_vMOTDData from the query and the per-message checks; the cursor fields stay unset
     * until setFirstMOTD runs.
     */
    protected void initModel(XDConnection xdConn)
        throws XDException
    {
        XDUser xdUser = ((XDBaseConnection)xdConn).getXDUser();
        String userObjectID = ((XDObject)xdUser).getObjectID();
        String groupObjectIDs = null;
        XDGroup xdGroups[] = xdUser.getXDGroups();
        // groupObjectIDs stays null when the user has no groups, which picks the IS NULL branch of
        // the SQL.
        if ( xdGroups != null && xdGroups.length > 0 )
        {
            groupObjectIDs = "";
            for ( int i = 0; i < xdGroups.length; i++ )
            {
                groupObjectIDs += ((XDObject)xdGroups[i]).getObjectID();
                
                // The comma goes after every ID but the last, so three groups give "g1,g2,g3".
                if ( i !=  (xdGroups.length - 1))
                {    
                    groupObjectIDs += ',';
                }
            }    
        }    
        
        String strSQL;
        // Any vendor other than ORACLE gets the DB2 form of the query.
        if ( ((XDBaseConnection)xdConn).getDBVendor().equals(XDDBVendorENC.ORACLE))
        {
            strSQL = getOracleSQL(userObjectID, groupObjectIDs);
        }    
        else
        {
            strSQL = getDB2SQL(userObjectID, groupObjectIDs);
        }    
        
        XDStatement stmt = ((XDBaseConnection)xdConn).createXDStatement();
        stmt.setSQL(strSQL);
        
        XDStatementItemSet itemSet = stmt.getXDStatementItemSet();
        ((XDPageable)itemSet).setBatchSize(m_nBatchSize);
        ((XDBasicItemSet)itemSet).executeQuery();
        
        // Rows arrive sorted by RANKING, then PRIORITY descending, and that order is kept in the
        // list.
        m_vMOTDData = new Vector();
        for ( int i = 0; i < ((XDPageable)itemSet).getNumberOfRows(); i++)
        {
            MOTDData tmpMOTDData = new MOTDData();
            // Columns 1, 2 and 3 are read as the message ID, URL and display frequency.
            tmpMOTDData.setMessageID(((XDBasicItemSet)itemSet).getStringValue(i, 1));
            String tmpURL = ((XDBasicItemSet)itemSet).getStringValue(i, 2);
            // "page.jsp" becomes "page.jsp?I2USERNAME=name", while "page.jsp?a=1" becomes
            // "page.jsp?a=1&I2USERNAME=name". The label is URL-encoded before it is appended.
            if ( tmpURL.indexOf("?") == -1)
            {    
                tmpURL += "?";
            }    
            else
            {
                tmpURL += "&";
            }    
            
            tmpURL += "I2USERNAME=" + UIHelper.encodeURL(xdUser.getLabel());
            tmpMOTDData.setMessageURL(tmpURL);
            tmpMOTDData.setDisplayFrequency(((XDBasicItemSet)itemSet).getStringValue(i, 3));
            
            // Each call here queries the database again through getLastDisplayDate.
            if ( isMessageDisplayed(tmpMOTDData) == false )
            {
                // Check for duplicate message
                if ( isDuplicateMessage(tmpMOTDData) == false )
                {    
                    m_vMOTDData.add(tmpMOTDData);
                }    
            }    
        }
        
        return;
    }
    
    /**
     * Looks up the row for this user and message in the S_MDS_CLASS store and returns its
     * S_MDS_LAST_DISPLAYED_DATE, or null if no row or no such column exists.
     */
    private Date getLastDisplayDate(MOTDData motdData)
        throws XDException
    {
        XDConnection xdConn = getXDConnection();
        XDClass xdClass = ((XDBaseConnection)xdConn).getXDClassByDBName("S_MDS_CLASS");
        
        XDForm xdForm = xdClass.getDefaultXDForm();
        // The user and message pointers are set on the helper form before the default form's item
        // set is queried.
        XDForm helperForm = xdForm.getHelperXDForm();
        
        XDFormProperty prop = helperForm.getXDFormPropertyByDBName("S_MDS_USR_PTR");
        prop.setStringValue(((XDObject)((XDBaseConnection)xdConn).getXDUser()).getObjectID());
        
        prop = helperForm.getXDFormPropertyByDBName("S_MDS_MSG_PTR");
        prop.setStringValue(motdData.getMessageID());
        
        XDItemSet xdItemSet = xdForm.getXDItemSet();
        xdItemSet.setBatchSize(m_nBatchSize);
        xdItemSet.executeQuery();
        
        XDValue lastDisplayXDValue = null;
        // Only the first returned item is read; its columns are scanned by database name, not
        // position.
        if ( xdItemSet.getTotalItemCount() > 0 )
        {
            XDItem xdItem = xdItemSet.getXDItem(0);
            for ( int j = 0; j < xdItem.getNumberOfColumns(); j++ )
            {        
                if ( xdItem.getColumnDBName(j).equals("S_MDS_LAST_DISPLAYED_DATE"))
                {            
                    lastDisplayXDValue = xdItem.getXDValue(j);
                    break;
                }    
            }    
        }    
        
        if ( lastDisplayXDValue == null)
        {
            return null;
        }    
        else
        {     
            return lastDisplayXDValue.getDate();
        }
    }    
    
    /**
     * Returns true when the message should be hidden now: never when it has no recorded display;
     * with frequency "O" whenever a date exists; with "D" only when that date falls on today. "A"
     * and other codes give false.
     */
    private boolean isMessageDisplayed(MOTDData motdData)
        throws XDException
    {
        boolean bMessageDisplayed = false;
    
        String displayFrequency = motdData.getDisplayFrequency();
        Date lastDisplayDate = getLastDisplayDate(motdData);
        if ( lastDisplayDate == null )
        {
            
            return bMessageDisplayed;
        }    
        // A null frequency would throw here, after the date lookup.
        if ( !displayFrequency.equals("A") )
        {    
            if ( displayFrequency.equals("O"))
            {
                bMessageDisplayed = true;
            }    
            else if ( displayFrequency.equals("D"))
            {    
                try
                {
                    // Formatting both dates as day, month and year drops the time, so a display at
                    // 23:59 and a check at 00:01 give different strings and the message shows
                    // again.
                    SimpleDateFormat sd = new SimpleDateFormat("ddMMMyyyy");
                    Date today = new Date();
                    String strLastDisplayDate = sd.format(lastDisplayDate);
                    String strToday = sd.format(today);
                    
                    if ( strLastDisplayDate.equals(strToday))
                    {    
                        bMessageDisplayed = true;
                    }
                }
                catch(Exception e)
                {
                    bMessageDisplayed = false;
                }    
            }    
        }    
        
        return bMessageDisplayed;
    }
    
    /**
     * Compares with MOTDData.equals, so what counts as a duplicate depends on that class; a list
     * not yet created means no duplicates.
     */
    private boolean isDuplicateMessage(MOTDData motdData)
    {
        if ( m_vMOTDData != null )
        {
            for ( int i = 0; i < m_vMOTDData.size(); i++)
            {
                MOTDData tmpMOTDData = (MOTDData)m_vMOTDData.elementAt(i);
                if ( tmpMOTDData.equals(motdData))
                {
                    return true;
                }    
            }
            
            return false;
        }    
        else
        {
            return false;
        }
    }
    
    /**
     * Returns the message loaded by the last setFirstMOTD or setNextMOTD, or null when none is
     * left.
     */
    public MOTDData getNextMOTD()
    {
        return m_oMotdData;
    }

    /**
     * Loads element 0 and leaves the index one past it. With one message the index becomes 1,
     * which equals the size, so hasNextMOTD turns false at once; with an empty list the current
     * message is null.
     */
    public void setFirstMOTD()
    {
        m_nCurrentMOTDIndex = 0;
        m_bHasNextMOTD = true;
        m_oMotdData = null;
        if ( m_vMOTDData.size() > m_nCurrentMOTDIndex )
        {
           m_oMotdData = (MOTDData)m_vMOTDData.elementAt(m_nCurrentMOTDIndex++); 
           if ( m_vMOTDData.size() <= m_nCurrentMOTDIndex)
           {    
               m_bHasNextMOTD = false;
           }    
        }
        else
        {
            m_bHasNextMOTD = false;   
        }    
    }    
    
    /**
     * Marks the message being left as displayed, then loads the element at the index. With three
     * messages, setFirstMOTD and two calls here bring the index to 3 and clear hasNextMOTD.
     */
    public void setNextMOTD()
    {
        m_bHasNextMOTD=true;
        if ( m_vMOTDData.size() > m_nCurrentMOTDIndex )
        {
            // Mark the current message as displayed before moving on
            if ( m_oMotdData != null )
            {
                m_oMotdData.setMessageDisplayed(true);
            }    
            m_oMotdData = (MOTDData)m_vMOTDData.elementAt(m_nCurrentMOTDIndex++);
            if ( m_vMOTDData.size() <= m_nCurrentMOTDIndex)
            {    
                m_bHasNextMOTD = false;
            }    
        }
        else
        {
            // Calling past the end clears the current message without marking it, so only
            // updateLastDisplayDate would record it.
            m_bHasNextMOTD = false;
            m_oMotdData = null;
        }
    }
    
    /**
     * Becomes false as soon as the last message is loaded, not after it is consumed.
     */
    public boolean hasNextMOTD()
    {
        return m_bHasNextMOTD;
    }
    
    /**
     * Records the visit, so call it after the user has seen the messages; it marks the current
     * message, clears it, and writes a row for each displayed one.
     */
    public void updateLastDisplayDate()
        throws XDException
    {
        if ( m_oMotdData != null )
        {
            m_oMotdData.setMessageDisplayed(true);
        }
        
        m_oMotdData = null;
        XDConnection xdConn = getXDConnection();
        XDClass xdClass = ((XDBaseConnection)xdConn).getXDClassByDBName("S_MDS_CLASS");
        XDForm xdForm = xdClass.getDefaultXDForm();
        // Permission checks are off for these writes and are turned back on in the finally block
        // even if an edit throws.
        xdForm.setPermissionCheckingMode(false);
        try
        {
        XDItemSet xdItemSet = xdForm.getXDItemSet();
        for ( int i = 0; i < m_vMOTDData.size(); i++)
        {
            MOTDData tmpMOTDData = (MOTDData)m_vMOTDData.elementAt(i);
            if ( tmpMOTDData.isMessageDisplayed() == true)
            {
                int row = xdItemSet.insertRowAtEnd();
                XDItem xdItem = xdItemSet.getXDItem(row);
                
                XDFormProperty prop = xdItem.getXDForm().getXDFormPropertyByDBName("S_MDS_MSG_PTR");
                xdItem.setStringValue(prop, tmpMOTDData.getMessageID());
                
                prop = xdItem.getXDForm().getXDFormPropertyByDBName("S_MDS_USR_PTR");
                xdItem.setStringValue(prop, ((XDObject)((XDBaseConnection)xdConn).getXDUser()).getObjectID());
                
                prop = xdItem.getXDForm().getXDFormPropertyByDBName("S_MDS_LAST_DISPLAYED_DATE");
                xdItem.setXDValue(prop, new XDValue(new Date()));
                                
                // INSERTORMODIFY lets the same call create the user and message row on first
                // display and update it afterwards.
                xdItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
                xdItem.executeEdit();
            }                            
        }    
        }
        finally
        {
            xdForm.setPermissionCheckingMode(true);
        }
    }
    /**
     * True while at least one more message remains after the current one.
     */
    private boolean m_bHasNextMOTD = true;
    /**
     * Index of the next element to load, one past the current message.
     */
    private int m_nCurrentMOTDIndex;
    /**
     * The message now shown, or null before the first load and after the end.
     */
    private MOTDData m_oMotdData;
    /**
     * Filtered, de-duplicated messages in query order.
     */
    private Vector m_vMOTDData;
    /**
     * Batch size for both the list query and the last-display lookup.
     */
    private int m_nBatchSize = 100;

    /**
     * Rows for the user directly get RANKING 1 and group rows get RANKING 2, so direct messages
     * sort first. Date tests compare YYYYMMDD strings, so a message runs from its start day to its
     * end day inclusive, or with no end when the end date is null.
     */
    final String MOTDOracleSQL1_1 = "SELECT 1 RANKING, MSG.obj_id MESSAGE_ID, s_msg_name MESSAGE_URL_NAME, s_mdu_display_freq DISPLAY_FREQUENCY, s_mdu_priority PRIORITY FROM s_msg_class MSG, s_mdu_class MDU WHERE MDU.s_mdu_usr_ptr = ";
    final String MOTDOracleSQL1_2 = " AND MDU.s_mdu_msg_ptr = MSG.obj_id AND TO_CHAR(MDU.s_mdu_start_date,'YYYYMMDD') <= TO_CHAR(sysdate,'YYYYMMDD') AND (TO_CHAR(MDU.s_mdu_end_date,'YYYYMMDD') >= TO_CHAR(sysdate,'YYYYMMDD') OR MDU.s_mdu_end_date IS NULL) UNION SELECT 2 RANKING, MSG.obj_id MESSAGE_ID, s_msg_name MESSAGE_URL_NAME, s_mug_display_freq DISPLAY_FREQUENCY, s_mug_priority PRIORITY FROM s_msg_class MSG, s_mug_class MUG WHERE ";
    final String MOTDOracleSQL1_3 = "MUG.s_mug_pmg_ptr IN ";
    /**
     * Used when the user has no groups, so only group rows with no group pointer are returned.
     */
    final String MOTDOracleSQL1_4 = "MUG.s_mug_pmg_ptr IS NULL ";
    final String MOTDOracleSQL1_5 = " AND MUG.s_mug_msg_ptr = MSG.obj_id AND TO_CHAR(MUG.s_mug_start_date,'YYYYMMDD') <= TO_CHAR(sysdate,'YYYYMMDD') AND (TO_CHAR(MUG.s_mug_end_date,'YYYYMMDD') >= TO_CHAR(sysdate,'YYYYMMDD') OR MUG.s_mug_end_date IS NULL) ORDER BY RANKING ASC, PRIORITY DESC";
     
    /**
     * Same columns, ranking and ordering as the Oracle query, for the non-Oracle path.
     */
    final String MOTDDB2SQL1_1 = "SELECT 1 RANKING, MSG.obj_id MESSAGE_ID, s_msg_name MESSAGE_URL_NAME, s_mdu_display_freq DISPLAY_FREQUENCY, s_mdu_priority PRIORITY FROM s_msg_class MSG, s_mdu_class MDU WHERE MDU.s_mdu_usr_ptr = ";
    final String MOTDDB2SQL1_2 = " AND MDU.s_mdu_msg_ptr = MSG.obj_id AND s_cis_util_pa.date_str(MDU.s_mdu_start_date,'YYYYMMDD') <= s_cis_util_pa.date_str(current timestamp,'YYYYMMDD') AND (s_cis_util_pa.date_str(MDU.s_mdu_end_date,'YYYYMMDD') >= s_cis_util_pa.date_str(current timestamp,'YYYYMMDD') OR MDU.s_mdu_end_date IS NULL) UNION SELECT 2 RANKING, MSG.obj_id MESSAGE_ID, s_msg_name MESSAGE_URL_NAME, s_mug_display_freq DISPLAY_FREQUENCY, s_mug_priority PRIORITY FROM s_msg_class MSG, s_mug_class MUG WHERE ";
    final String MOTDDB2SQL1_3 = "MUG.s_mug_pmg_ptr IN ";
    final String MOTDDB2SQL1_4 = "MUG.s_mug_pmg_ptr IS NULL ";
    final String MOTDDB2SQL1_5 = " AND MUG.s_mug_msg_ptr = MSG.obj_id AND s_cis_util_pa.date_str(MUG.s_mug_start_date,'YYYYMMDD') <= s_cis_util_pa.date_str(current timestamp,'YYYYMMDD') AND (s_cis_util_pa.date_str(MUG.s_mug_end_date,'YYYYMMDD') >= s_cis_util_pa.date_str(current timestamp,'YYYYMMDD') OR MUG.s_mug_end_date IS NULL) ORDER BY RANKING ASC, PRIORITY DESC";
}
