/*
 * Holds a user's session preferences: the XD user, current group, current locale, the locale item
 * set, and navigation and password-expiry flags. Changes are recorded in two flags,
 * m_bIsUserGroupModified for group changes and m_bIsModified for locale and navigation changes.
 * Callers read these flags and can reset them with their setters.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDUser;

public class Preferences {
	
	public Preferences () {
	}
	
	public XDUser getXDUser() {
            return m_oXDUser;
    }
    
    public void setXDUser(XDUser xdUser) {
        m_oXDUser = xdUser;
    }

    public XDGroup getCurrentXDGroup(){
       return m_oCurrentXDGroup;
    }
    
    /**
     * Marks the group as modified even when the same group is passed again, unlike the name-based
     * overload.
     */
    public void setCurrentXDGroup(XDGroup xdGroup){
       m_oCurrentXDGroup = xdGroup;
       m_bIsUserGroupModified = true;
    }
    
    /**
     * A null name, or the name of the current group, returns with no change. Otherwise the user's
     * groups are searched by exact name, and the first match becomes current. An unknown name
     * leaves both group and flag unchanged. A current group and a user must already be set, since
     * getName is called on the current group first.
     */
    public void setCurrentXDGroup(String sGroupName)throws Exception{
       if ( sGroupName == null || m_oCurrentXDGroup.getName().equals(sGroupName)) return;
       
       XDGroup[] xdGroups = m_oXDUser.getXDGroups();
       if ( xdGroups != null ){
          for ( int i = 0; i < xdGroups.length; i++ ){
             XDGroup xdGroup = xdGroups[i];
             if ( xdGroup.getName().equals(sGroupName)){
                m_oCurrentXDGroup =xdGroups[i];
                m_bIsUserGroupModified = true;
                break;
             }
          }
       }
    
    }


    public XDLocaleInfo getCurrentXDLocaleInfo(){
       return m_oCurrentXDLocaleInfo;
    }
    
    /**
     * Scans locale rows in order, comparing S_LOC_ID case-insensitively, and the first match's
     * metamodel object becomes the current locale. With no item set or no match, nothing changes.
     * Each row's S_LOC_ID must be non-null, since equalsIgnoreCase is called on it.
     */
    public void setCurrentXDLocaleInfo(String sNewCurrentLocaleID)throws Exception{

        if ( m_oLocaleXDItemSet != null ){
         
          for ( int i = 0; i < m_oLocaleXDItemSet.getNumberOfRows(); i++ ){
             XDItem xdItem_Locale = m_oLocaleXDItemSet.getXDItem(i);
             XDFormProperty xdFormProperty = PZUtils.getXDFormProperty(xdItem_Locale.getXDForm(),"S_LOC_ID");
             String sLocaleID = xdItem_Locale.getStringValue(xdFormProperty);
             if ( sLocaleID.equalsIgnoreCase(sNewCurrentLocaleID) ){
                m_oCurrentXDLocaleInfo = (XDLocaleInfo)((XDObject) xdItem_Locale).getMetamodelXDObject();
                m_bIsModified = true;
                break;
             }
          }
       }

    }
    
    
    /**
     * Sets the modified flag even when null is passed.
     */
    public void setCurrentXDLocaleInfo(XDLocaleInfo newXDLocaleInfo){
       m_oCurrentXDLocaleInfo = newXDLocaleInfo;
       m_bIsModified = true;
    }

    public XDItemSet getLocaleXDItemSet(){
       return m_oLocaleXDItemSet;
    }
    
    public void setLocaleXDItemSet(XDItemSet xdItemSet){
       m_oLocaleXDItemSet = xdItemSet;
    }

    public boolean isCloseNavigation() {
        return m_bIsCloseNavigation;
    }

    /**
     * Changing navigation counts as a preference change, whereas setIsPasswordExpired touches
     * neither modified flag.
     */
    public void setCloseNavigation(boolean isCloseNavigation) {
        m_bIsCloseNavigation = isCloseNavigation;
        m_bIsModified = true;
    }

    public boolean isModified(){
    	return m_bIsModified;
    }

    public boolean isUserGroupModified() {
        return m_bIsUserGroupModified;
    }

    /**
     * Affects only the general flag; the group flag is reset separately through
     * setUserGroupModified.
     */
    public void setModified(boolean isModified) {
        m_bIsModified = isModified;
    }

    public void setUserGroupModified(boolean isUserGroupModified) {
        m_bIsUserGroupModified = isUserGroupModified;
    }
    
    public boolean isPasswordExpired() {
        return m_bIsPasswordExpired;
    }

    public void setIsPasswordExpired(boolean isPasswordExpired) {
        m_bIsPasswordExpired = isPasswordExpired;
    }

   
   protected boolean m_bIsCloseNavigation = false;
   protected boolean m_bIsUserGroupModified = false;
   protected boolean m_bIsModified = false;
   protected boolean m_bIsPasswordExpired = false;
   protected XDUser  m_oXDUser; 
   protected XDGroup m_oCurrentXDGroup; 
   protected XDLocaleInfo m_oCurrentXDLocaleInfo;
   protected XDItemSet m_oLocaleXDItemSet;
   

}
