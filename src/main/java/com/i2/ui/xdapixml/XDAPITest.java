/*
 * A console harness that opens a connection through XDManager, drives the XD API and the XMLXD
 * wrapper classes against it, and prints the resulting XML to standard output. Four fields hold
 * the shared state, and the create methods fill them in a fixed chain: connection, then class,
 * then form, then item set, from which getXDItem reads rows. Each test method reaches the server
 * through that chain, so createXDConnection must run before any of them except testXDException.
 * The personalization tests first delete the records of five personalization classes, then build
 * one solution entity and three channel entities and save them.
 */
package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDManager;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.ui.excalibur.srm.PersonalizableEntity;
import com.i2.ui.excalibur.srm.PersonalizationData;
import com.i2.ui.excalibur.srm.PersonalizationException;

import java.util.HashMap;

public class XDAPITest
{

    /**
     * Each create method overwrites its field, so a later call to a test method silently replaces
     * the class, form or item set that an earlier one left behind.
     */
    private XDConnection m_oXDConnection;
    private XDClass m_oXDClass;
    private XDForm m_oXDForm;
    private XDItemSet m_oXDItemSet;

    public XDAPITest() 
    {
    }

    public static void main(String[] args) 
        throws Exception
    {
        // Arguments are positional and each falls back to a default on its own, so a single
        // argument replaces only the database label.
        String dbLabel = args.length > 0 ? args[0] : "RCJ Final";
        String userName = args.length > 1 ? args[1] : "testuser";
        String password = args.length > 2 ? args[2] : "PASSWORD_PLACEHOLDER";

        XDAPITest test = new XDAPITest();

        // main only opens and then closes the connection; no test method runs in between.
        test.createXDConnection( dbLabel, userName, password );

        test.closeXDConnection();
    }

    /**
     * If one of these deletes throws, the classes after it in the sequence are left undeleted.
     */
    public void deleteAllPZ() 
        throws Exception
    {
        deletePZ( "S_PZV_CLASS" );
        deletePZ( "S_PZD_CLASS" );
        deletePZ( "S_PZP_CLASS" );
        deletePZ( "S_PZH_CLASS" );
        deletePZ( "S_PZE_CLASS" );
    }

    public void deletePZ( String dbName ) 
        throws Exception
    {
        // The lookup is by database name, unlike createXDClass, which looks up by name; the class
        // found here is not stored in m_oXDClass.
        XDClass cls = ((XDBaseConnection)m_oXDConnection).getXDClassByDBName( dbName );

        XDForm frm = cls.getDefaultXDForm();
        XDItemSet iset = frm.getXDItemSet();
        // The set is filled by executeQuery before the delete operation is marked and executeEdit
        // is called.
        iset.setBatchSize( 500 );
        iset.executeQuery();

        iset.setEditOperation( XDEditOperationENC.DELETE );
        iset.executeEdit();
    }

    public void testChannelPersonalization( String name, String displayLabel ) 
        throws Exception
    {
        PersonalizableEntity pe = null;
        // Any PersonalizationException while loading the named entity is taken to mean it does not
        // exist, and a new one is created with the display label.
        try {
            pe = new PersonalizableEntity( 
                    m_oXDConnection, name, PersonalizableEntity.Type.CHANNEL );
        } catch (PersonalizationException e) {
            pe = PersonalizableEntity.createNew( m_oXDConnection, name, displayLabel,
                    PersonalizableEntity.Type.CHANNEL );
        }

        // Three entries are added; the first two are set non-overridable, while batchsize leaves
        // overridable at whatever PersonalizationData starts with.
        PersonalizationData pd = new PersonalizationData();
        pd.setName( "channelhandler" );
        pd.setDataType( PersonalizationData.DataType.STRING );
        pd.setValue( "com.i2.ui.excalibur.srm.DemoTasksChannel" );
        pd.setDisplayLabel( "Channel Handler" );
        pd.setMarkedAsDefaultData( true );
        pd.setOverridable( false );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "expandurl" );
        pd.setDataType( PersonalizationData.DataType.STRING );
        pd.setValue( "xslt?page=CategoryBrowserPage" );
        pd.setDisplayLabel( "Expand URL" );
        pd.setMarkedAsDefaultData( true );
        pd.setOverridable( false );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "batchsize" );
        pd.setDataType( PersonalizationData.DataType.NUMERIC );
        // Numeric values are passed as strings, as with every other type here.
        pd.setValue( "10" );
        pd.setDisplayLabel( "Batch Size" );
        pd.setMarkedAsDefaultData( true );
        pe.addPersonalizationData( pd );

        pe.save();
    }

    public void testSolutionPersonalization( String name, String displayLabel ) 
        throws Exception
    {
        PersonalizableEntity pe = null;
        try {
            pe = new PersonalizableEntity( 
                    m_oXDConnection, name, PersonalizableEntity.Type.SOLUTION );
        } catch (PersonalizationException e) {
            pe = PersonalizableEntity.createNew( m_oXDConnection, name, displayLabel, 
                    PersonalizableEntity.Type.SOLUTION );
        }

        // Six entries are added, one per data type, and only overridabletest is made
        // non-overridable.
        PersonalizationData pd = new PersonalizationData();
        pd.setName( "overridabletest" );
        pd.setDataType( PersonalizationData.DataType.STRING );
        pd.setValue( "Overridable Test Value" );
        pd.setDisplayLabel( "Overridable Test" );
        pd.setMarkedAsDefaultData( true );
        pd.setOverridable( false );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "stringtest" );
        pd.setDataType( PersonalizationData.DataType.STRING );
        pd.setValue( "String Test Value" );
        pd.setDisplayLabel( "String Test" );
        pd.setMarkedAsDefaultData( true );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "datetest" );
        pd.setDataType( PersonalizationData.DataType.DATE );
        pd.setValue( "10/10/2003" );
        pd.setDisplayLabel( "Date Test" );
        pd.setMarkedAsDefaultData( true );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "booleantest" );
        pd.setDataType( PersonalizationData.DataType.BOOLEAN );
        pd.setValue( "true" );
        pd.setDisplayLabel( "Boolean Test" );
        pd.setMarkedAsDefaultData( true );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "numerictest" );
        pd.setDataType( PersonalizationData.DataType.NUMERIC );
        pd.setValue( "100.23" );
        pd.setDisplayLabel( "Numeric Test" );
        pd.setMarkedAsDefaultData( true );
        pe.addPersonalizationData( pd );

        pd = new PersonalizationData();
        pd.setName( "listtest" );
        pd.setDataType( PersonalizationData.DataType.LIST );
        // The chosen value Third is one of the five pick list values added below.
        pd.setValue( "Third" );
        pd.setDisplayLabel( "List Test" );
        pd.setMarkedAsDefaultData( true );
        pd.addPickListValue( "First" );
        pd.addPickListValue( "Second" );
        pd.addPickListValue( "Third" );
        pd.addPickListValue( "Fourth" );
        pd.addPickListValue( "Fifth" );
        pe.addPersonalizationData( pd );

        pe.save();

        // The entity is reloaded by name after the save, so the change to stringtest is made on
        // the stored copy and then saved a second time.
        pe = new PersonalizableEntity( m_oXDConnection, name, 
                    PersonalizableEntity.Type.SOLUTION );

        pe.getPersonalizationData( "stringtest" ).setValue( 
                "Changed String Value for User : " + ((XDBaseConnection)m_oXDConnection)
                .getXDUser().getLabel() );
        pe.save();
    }

    public void testPersonalization() 
        throws Exception
    {
        // Clearing the five classes first means the entities below are rebuilt from an empty set
        // of personalization records.
        deleteAllPZ();

        testSolutionPersonalization("dkm", "Discovery");

        testChannelPersonalization( "tasks", "Tasks" );
        testChannelPersonalization( "tasks1", "Tasks One" );
        testChannelPersonalization( "tasks2", "Tasks Two" );
    }

    public void testXDException() 
        throws XDException
    {
        try	{
            // This connects with its own fixed label and credentials; on success it replaces
            // m_oXDConnection, and on XDException the error is wrapped and printed as XML instead
            // of being rethrown.
            createXDConnection( "ECAT ON TESTHOST", "testuser", "PASSWORD_PLACEHOLDER" );
        } catch (XDException e) {
            XMLXDException xmlException = new XMLXDException(e);
            System.out.println( xmlException.toXML() );
        }
    }

    public void testXDConnection() 
        throws XDException
    {
        // Three wrappers of the same connection are nested conn1, conn2, conn3 through
        // addXMLObject; only conn1 gets the extra attribute and only conn1 is printed.
        XMLXDConnection conn1 = new XMLXDConnection(m_oXDConnection);

        conn1.addExtraAttribute("connection", "connection");
        XMLXDConnection conn2 = new XMLXDConnection(m_oXDConnection);
        conn1.addXMLObject(conn2);

        XMLXDConnection conn3 = new XMLXDConnection(m_oXDConnection);
        conn2.addXMLObject(conn3);

        System.out.println( conn1.toXML() );
    }

    public void testXDLocale() 
        throws XDException
    {
        XMLXDLocaleInfo localeInfo 
                = new XMLXDLocaleInfo( ((XDBaseConnection)m_oXDConnection)
                .getXDLocaleInfo() );
        localeInfo.addExtraAttribute("localeinfo", "localeinfo");
        System.out.println( localeInfo.toXML() );
    }

    public void testXDUser() 
        throws XDException
    {
        XMLXDUser user = new XMLXDUser( ((XDBaseConnection)m_oXDConnection).getXDUser() );
        user.addExtraAttribute("user", "user");
        System.out.println( user.toXML() );
    }

    public void testXDGroup() 
        throws XDException
    {
        XDGroup[] groups =  ((XDBaseConnection)m_oXDConnection).getXDUser().getXDGroups();
        // One wrapper is reused for all groups, being pointed at each group in turn before
        // printing.
        XMLXDGroup group = new XMLXDGroup();
        for (int i = 0; i < groups.length; i++) 
        {
            group.setXDGroup( groups[i] );
            group.addExtraAttribute("group", "group");
            System.out.println( group.toXML() );
        }
    }

    public void testXDClass() 
        throws XDException
    {
        XMLXDClass cls = new XMLXDClass( createXDClass( "junk" ) );
        cls.addExtraAttribute("class", "class");
        System.out.println( cls.toXML() );
    }

    public void testXDForm(XDForm xdForm) 
        throws XDException
    {
        XMLXDForm form = new XMLXDForm(xdForm);

        // setGenerateAll is set on the XML options before toXML, so the full form output is
        // requested.
        form.getXMLOptions().setGenerateAll();

        form.addExtraAttribute("form", "form");
        System.out.println( form.toXML() );
    }

    public void testXDForm() 
        throws XDException
    {
        // Called for its side effect of setting m_oXDClass, which createXDForm reads.
        createXDClass("Search Pane Configurations");
        XDForm xdForm = createXDForm("DEFAULT");
        testXDForm(xdForm);
    }

    public void testHelperXDForm() 
        throws XDException
    {
        createXDClass("Search Pane Configurations");
        // Prints the helper form of the DEFAULT form, not the form itself.
        XDForm xdForm = createXDForm("DEFAULT").getHelperXDForm();
        testXDForm(xdForm);
    }

    public void testEditXDForm() 
        throws XDException
    {
        createXDClass("Search Pane Configurations");
        // Uses the class set just above directly, without going through createXDForm.
        XDForm xdForm = m_oXDClass.getDetailEditXDForm();
        testXDForm(xdForm);
    }

    public void testXDFormProperties() 
        throws XDException
    {
        createXDClass("Search Pane Configurations");
        XDForm xdForm = createXDForm("DEFAULT").getHelperXDForm();
        XDFormProperty[] props = xdForm.getXDFormProperties();
        // One property wrapper is reused for every property, as in testXDGroup.
        XMLXDFormProperty prop = new XMLXDFormProperty();
        for (int i = 0; i < props.length; i++) {
            prop.setXDFormProperty( props[i] );
            prop.addExtraAttribute( "formproperty", "formproperty" );
            System.out.println( prop.toXML() );
        }
    }

    /**
     * This overload takes a form from the caller and skips the class and form lookups.
     */
    public void testXDFormProperties(XDForm xdForm) 
        throws XDException
    {
        XDFormProperty[] props = xdForm.getXDFormProperties();
        XMLXDFormProperty prop = new XMLXDFormProperty();
        for (int i = 0; i < props.length; i++) {
            prop.setXDFormProperty(props[i]);
            prop.addExtraAttribute("formproperty", "formproperty");
            System.out.println( prop.toXML() );
        }
    }

    public void testXDNote() 
        throws XDException
    {
        createXDClass("Classes");
        createXDForm("DEFAULT");
        createXDItemSet();
        // Row 0 of the queried set is cast to XDObject to reach its notes; an empty set leaves no
        // row 0 to read.
        XDItem xdItem = getXDItem(0);
        XDNote[] xdNotes = ((XDObject)xdItem).getNotes();
        XMLXDNote note = new XMLXDNote();
        for (int i = 0; i < xdNotes.length; i++) 
        {
            note.setXDNote(xdNotes[i]);
            note.addExtraAttribute("note", "note");
            System.out.println( note.toXML() );
        }
    }

    public void testXDAttachment() 
        throws XDException
    {
        createXDClass("Classes");
        createXDForm("DEFAULT");
        createXDItemSet();
        XDItem xdItem = getXDItem(0);
        XDAttachment[] xdAttachments = ((XDObject)xdItem).getAttachments();
        // Unlike the other tests, no extra attribute is added before printing.
        XMLXDAttachment atta = new XMLXDAttachment();
        for (int i = 0; i < xdAttachments.length; i++)
        {
            atta.setXDAttachment( xdAttachments[i] );
            System.out.println( atta.toXML() );
        }
    }


    public void testXDItem() 
        throws XDException
    {
        createXDClass("Classes");
        createXDForm("DEFAULT");
        createXDItemSet();
        XMLXDItem item = new XMLXDItem();
        item.setXDItem( getXDItem(0) );
        System.out.println( item.toXML() );
    }

    public void testXDItemSet() 
        throws XDException
    {
        createXDClass("Classes");
        createXDForm("DEFAULT");
        createXDItemSet();
        XMLXDItemSet itemSet = new XMLXDItemSet();
        itemSet.setXDItemSet( m_oXDItemSet );

        // The map is reused: each pass puts one key, appends row i with it, then clears it, so row
        // 0 is appended with xditem0 and row 1 with xditem1. The set must hold at least two rows.
        HashMap map = new HashMap();
        for (int i = 0; i < 2; i++) 
        {
            map.put( "xditem" + i, "xditem" + i );
            itemSet.appendXDItem( m_oXDItemSet.getXDItem(i), map );
            map.clear();
        }
        System.out.println( itemSet.toXML() );
    }

    public XDConnection createXDConnection( String dbLabel, String userName, 
            String password ) 
        throws XDException
    {
        XDConfigEntry config = new XDConfigEntry();
        // Every value except dbLabel is fixed, with host localhost and port 7001 given twice, so
        // only the database label changes between calls.
        config.setAllServerValues( dbLabel, "localhost", 7001, "WLS61", "t3", "localhost", 
                7001, "t3" );

        // The new connection replaces the field without closing any earlier one.
        m_oXDConnection = XDManager.createXDConnection( config, userName, password );
        return m_oXDConnection;
    }

    public XDClass createXDClass(String classLabel) 
        throws XDException
    {
        // Needs createXDConnection first, since the cast and lookup use m_oXDConnection.
        m_oXDClass = ((XDBaseConnection)m_oXDConnection).getXDClassByName(classLabel);
        return m_oXDClass;
    }

    public XDForm createXDForm(String formLabel) 
        throws XDException
    {
        // A null label skips the lookup, and a lookup that returns null falls back to the default
        // form. For example, after createXDForm("DEFAULT"), calling createXDForm(null) returns
        // that same stored form, because the field is already non-null.
        if (formLabel != null) {
            m_oXDForm = m_oXDClass.getXDFormByName(formLabel);
        }
        if (m_oXDForm == null) {
            m_oXDForm = m_oXDClass.getDefaultXDForm();
        }
        return m_oXDForm;
    }

    public XDItemSet createXDItemSet() 
        throws XDException
    {
        // Needs createXDForm first; the set is queried at once, so getXDItem can read rows right
        // after this returns.
        m_oXDItemSet = m_oXDForm.getXDItemSet();
        m_oXDItemSet.executeQuery();
        return m_oXDItemSet;
    }

    public XDItem getXDItem(int row) 
        throws XDException
    {
        // Reads from the set left by the last createXDItemSet call.
        return m_oXDItemSet.getXDItem(row);
    }

    public void closeXDConnection() 
        throws XDException
    {
        // The fields are not cleared, so they still hold objects tied to the closed connection.
        m_oXDConnection.close();
    }
}
