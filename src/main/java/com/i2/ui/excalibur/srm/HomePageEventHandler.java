/*
 * Handles events for the home page component and keeps its HomePageModel in the session through
 * ExcaliburUtil. On the first event aimed at this component, the model is built. Channels come
 * from the database personalization classes when the config does not demand the XML file and all
 * four classes exist; otherwise they come from an XML file. Preferences and channel localization
 * follow, and then the model is stored. Later events either switch the view or save channel layout
 * or preferences on that stored model. Events for other components just return the stored model.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class HomePageEventHandler extends ExcaliburEventHandler {
	public HomePageEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}
	
	/**
	 * An event aimed at this component returns false without redirecting. Otherwise the result is
	 * false when a saved model exists, and true when it is missing or its lookup throws.
	 */
	@Override
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		boolean eventHandled = false;
		String url = null;
		HomePageModel model = null;
		
		if(eventTargetedForThisComponent(request))
		{
			
		}
		else {
			try
			{
				model = getSavedModel(request);
			}
			catch(Exception e)
			{
				
				return true;
			}
			if(model != null) {
				return false;
			}
			
			return true;
		}
		
		if(eventHandled)
			UIHelper.redirect(request, url);
		return eventHandled;
	}
	
	/**
	 * The saved model, possibly null, is returned unchanged for events aimed elsewhere or carrying
	 * an invokerChannel parameter. Event names are compared case-insensitively, and an
	 * unrecognized event returns the loaded or new model as it is. Exceptions are printed and
	 * wrapped in an ExcaliburException.
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException {
		try {
			ExcaliburComponentModel model;
			
			if(!eventTargetedForThisComponent(request)) {
				model = getSavedModel(request);
				return model;
			}

			String invokerChannel = ExcaliburUtil.getParameter(request, _handler, "invokerChannel");
			if(invokerChannel != null) {
				model = getSavedModel(request);
				return model;
			}
			
			model = getSavedModel(request);
			if(model == null)
				model = doInitModel(curStateId, request);
			
			if(event.equalsIgnoreCase("noop"))
			{
				((HomePageModel)model).setView(HomePageModel.View.CHANNELS);
			}
			else if(event.equalsIgnoreCase("changeview"))
			{
				// doChangeView and doSave fetch the model again through getSavedModel, which works
				// because doInitModel stores any new model in the session.
				model = doChangeView(curStateId, request);
			}
			else if(event.equalsIgnoreCase("save") )
			{
				model = doSave(curStateId, request);
			}			
			
			return model;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e, e.getMessage());
		}
	}
	
	
	/**
	 * Channels are loaded before localization because doLocalization walks the channel list, and
	 * the finished model is saved last so later events can find it.
	 */
	@Override
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception {
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		HomePageModel model = (HomePageModel) ((HomePageComponent) _handler).createModel(conn, curStateId, _handler.getInvokedPage(request));
		
		HomePageComponent component = (HomePageComponent) _handler;
		HomePageConfigData configData = (HomePageConfigData) component.getConfigDataSource();
		
		// get the channeldata
		if(!configData.useXMLFile() && isDataModelAvailable(request)) {
			doInitChannelsFromDatabase(model, configData);
		}
		else
			doInitChannelsFromFile(model, configData);
		
		doInitPreferences(model, request);
		
		doLocalization(model, request);

		ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		
		return model;
	}
	
	
	/**
	 * A missing VIEW parameter sets the CHANNELS view. Otherwise the value is matched
	 * case-insensitively against enum names, so VIEW=profile selects PROFILE. An unrecognized
	 * value leaves the view unchanged.
	 */
	public ExcaliburComponentModel doChangeView(String curStateId, PageRequest request) throws Exception {
		HomePageModel model = getSavedModel(request);
		
		String view = ExcaliburUtil.getParameter(request, _handler, "VIEW");
		if(view == null) {
			model.setView(HomePageModel.View.CHANNELS);
			
			return model;
		}
		
		if( view.equalsIgnoreCase(HomePageModel.View.GENERAL.toString())) {
			model.setView(HomePageModel.View.GENERAL);
		}
		else if(view.equalsIgnoreCase(HomePageModel.View.PROFILE.toString())){
			model.setView(HomePageModel.View.PROFILE);
		}
		else if(view.equalsIgnoreCase(HomePageModel.View.HOMEPAGE.toString())) {
			model.setView(HomePageModel.View.HOMEPAGE);
		}
		
		return model;
	}

	
	/**
	 * VIEW equal to HOMEPAGE in any case saves the channel layout; any other value saves
	 * preferences. When VIEW is absent, the equalsIgnoreCase call throws NullPointerException,
	 * which handleEvent wraps.
	 */
	public ExcaliburComponentModel doSave(String curStateId, PageRequest request) throws Exception {
		HomePageModel model = getSavedModel(request);
		
		String view = ExcaliburUtil.getParameter(request, _handler, "VIEW");
		if(view.equalsIgnoreCase(HomePageModel.View.HOMEPAGE.toString())) {
			// Clearing first means each column holds only what the loop adds. Each channel goes
			// right when its position is RIGHT and left for any other position.
			model.getLeftChannelDatas().clear();
			model.getRightChannelDatas().clear();
				
			ArrayList cds = model.getAllChannelDatas();
			if(cds != null) {
				for(int i=0; i<cds.size(); i++) {
					ChannelData cd = (ChannelData)cds.get(i);
					cd.mergeFormInput(request);
					cd.save();
					if(cd.getPosition().equals(ChannelData.Position.RIGHT))
						model.getRightChannelDatas().add(cd);
					else
						model.getLeftChannelDatas().add(cd);
				}
			}
			model.sortChannels();
		}
		else {
			Preferences pref = model.getPreferences();
			
			String selectedUGName = ExcaliburUtil.getParameter(request, _handler, "USER_GROUPS");
			pref.setCurrentXDGroup(selectedUGName);
			
			String isCloseNavigation = ExcaliburUtil.getParameter(request, _handler, "IS_CLOSE_NAVIGATION");
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, or no
			// parameter, closes nothing.
			if(isCloseNavigation != null)
				pref.setCloseNavigation(Boolean.valueOf(isCloseNavigation));
			else
				pref.setCloseNavigation(false);
			
			// get current locale
			String selectedLocObjID = ExcaliburUtil.getParameter(request, _handler, "LOCALE_ID");
			if(selectedLocObjID != null)
			{
				// A new locale is applied to the preferences, the connection and the servlet
				// session, then channel texts are relocalized.
				pref.setCurrentXDLocaleInfo(selectedLocObjID);
				XDLocaleInfo localeInfo = pref.getCurrentXDLocaleInfo();
				model.getXDConnection().setXDLocaleInfo(localeInfo);
				request.getServletRequest().getSession().putValue("locale",
								localeInfo.getLocale());
				doLocalization(model, request);
			}
		}
		return model;
	}
	
	
	/**
	 * Reuses the model's Preferences when present. The current group is the user's preferred
	 * group, else the first of the user's groups, else left unset. A warning-day count other than
	 * -1 sets the expired flag; for example, 5 sets it and -1 does not. Both modified flags are
	 * cleared after all setters run, so the preferences start unmodified.
	 */
	protected void doInitPreferences(HomePageModel model, PageRequest request) throws Exception
	{
		Preferences pref = model.getPreferences();
		if(pref==null) {
			pref = new Preferences();
		}
	
		pref.setXDUser(((XDBaseConnection)model.getXDConnection()).getXDUser());
		pref.setCloseNavigation(false);
		if(pref.getXDUser().getPreferredGroup() != null) {
			pref.setCurrentXDGroup(pref.getXDUser().getPreferredGroup());
		}
		else {
			XDGroup[] xdGroups = pref.getXDUser().getXDGroups();
			if(xdGroups!= null && xdGroups.length > 0)
				pref.setCurrentXDGroup(xdGroups[0]);
		}
		
		if(pref.getXDUser().getPasswordWarningDays() != -1)	{
			pref.setIsPasswordExpired(true);
		}
		
		// locale
		XDItemSet locXDItemSet = getSupportedLocales(model);
		pref.setLocaleXDItemSet(locXDItemSet);
		pref.setCurrentXDLocaleInfo(((XDBaseConnection)model.getXDConnection()).getXDLocaleInfo());
		
		pref.setModified(false);
		pref.setUserGroupModified(false);
		
		model.setPreferences(pref);
	}
	
	public HomePageModel getSavedModel(PageRequest request)  throws Exception {
		HomePageModel model = (HomePageModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
		return model;
	}


	public void doInitChannelsFromFile(HomePageModel model, HomePageConfigData configData) throws Exception {
		// With the config file name channels.xml this reads "<application root>/xml/channels.xml".
		// Each direct child of the root element becomes one channel.
		String fileName = FileHelper.getApplicationRoot() + "/xml/" + configData.getXMLFileName();
			
		File file = new File(fileName);
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(file);
			
		Element channels = doc.getRootElement();
		if (channels.hasChildren()) {
			List list = channels.getChildren();
			Iterator it = list.iterator();
			while (it.hasNext())  {
				Element channel = (Element) it.next();

				ChannelData cd = new ChannelData(channel);

				model.addChannelData(cd);
			}
		}
		model.sortChannels();
	}
	
	
	/**
	 * doInitModel only takes this path after isDataModelAvailable has found the S_PZE_CLASS class
	 * along with the other three personalization classes.
	 */
	public void doInitChannelsFromDatabase(HomePageModel model, HomePageConfigData configData) throws Exception {
		XDClass pzeXDClass = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName("S_PZE_CLASS");
		XDForm pzeXDForm = pzeXDClass.getDefaultXDForm();
		XDFormProperty prop = pzeXDForm.getXDFormPropertyByDBName("S_PZE_TYPE");
		// Restricts the personalizable entities to the CHANNEL type. Channels are added in
		// item-set order, then sorted into their columns, as when read from the file.
		prop.setStringValue(PersonalizableEntity.Type.CHANNEL.toString());
		XDItemSet xdItemSet = pzeXDForm.getXDItemSet();
		// The query must be executed before allItems is enumerated.
		xdItemSet.executeQuery();
		
		Enumeration allItems = xdItemSet.allItems();
		while(allItems.hasMoreElements()) {
			ChannelData c = new ChannelData((XDItem)allItems.nextElement());
			model.addChannelData(c);
		}	
		model.sortChannels();
	}
	
	
	/**
	 * Queries the locale class through its default form with a batch size of 100; the executed
	 * item set becomes the locale choices stored on the preferences.
	 */
	private XDItemSet getSupportedLocales(HomePageModel model) throws XDException
	{
		XDClass locXDClass = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName("S_LOC_CLASS");
		XDForm locXDForm = locXDClass.getDefaultXDForm();
		XDItemSet locXDItemSet = locXDForm.getXDItemSet();
		locXDItemSet.setBatchSize(100);
		locXDItemSet.executeQuery();
		return locXDItemSet;
	}
	
	/**
	 * Used both at model setup and after doSave changes the locale; a null channel list leaves
	 * nothing to localize.
	 */
	protected void doLocalization(HomePageModel model, PageRequest request) {
		ArrayList cds = model.getAllChannelDatas();
		if(cds == null)
			return;
		
		for(int i=0; i<cds.size(); i++) {
			ChannelData cd = (ChannelData)cds.get(i);
			cd.useLocalization(request);
		} // end for
	}
	
	/**
	 * True only when all four personalization classes are found on the connection; any missing
	 * class makes doInitModel read channels from the XML file instead.
	 */
	protected boolean isDataModelAvailable(PageRequest request) throws Exception {
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		
		XDClass pzdXDClass = ((XDBaseConnection) conn).getXDClassByDBName("S_PZD_CLASS");
		XDClass pzeXDClass = ((XDBaseConnection) conn).getXDClassByDBName("S_PZE_CLASS");
		XDClass pzhXDClass = ((XDBaseConnection) conn).getXDClassByDBName("S_PZH_CLASS");
		XDClass pzpXDClass = ((XDBaseConnection) conn).getXDClassByDBName("S_PZP_CLASS");
		
		if(pzdXDClass!=null && pzeXDClass!=null && pzhXDClass!=null && pzpXDClass!=null)
			return true;
		else
			return false;
	}
}
