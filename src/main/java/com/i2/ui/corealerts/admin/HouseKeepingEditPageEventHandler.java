/*
 * Handles the events of an edit page that sets the schedule, email and status of a timer agent
 * tied to an object of the S_TMA_CLASS class. handleEvent dispatches: a blank or "noop" event
 * builds a fresh model through doInitModel, "modify" goes through doModify and doEdit, and any
 * other event reuses the saved model. The model is kept in the session under the component name
 * plus "_MODEL", so doInitModel must run before a modify can find it. The _timerAgent field is
 * shared state: doInitModel and doEdit set it, and setFormData writes the request values onto it
 * before doEdit saves it.
 */
package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXTimerAgent;
import com.i2.explore.axapi.AXTimerEmailStatusENC;
import com.i2.explore.axapi.AXTimerFileTypeENC;
import com.i2.explore.axapi.AXTimerStatusENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HouseKeepingEditPageEventHandler extends
      ExcaliburEventHandler
{

   public HouseKeepingEditPageEventHandler(ExcaliburComponent handler)
   {
      super(handler);
   }

   /**
    * Hook with an empty body; it has no effect before an event is handled.
    */
   public void beforeHandleEvent(String event, String curStateId,
         PageRequest request, HouseKeepingEditPageModel model) throws ExcaliburException
   {
   }
   
   /**
    * Hook that returns the model unchanged.
    */
   public HouseKeepingEditPageModel afterHandleEvent(String event,
         String curStateId, PageRequest request, HouseKeepingEditPageModel model,
         boolean isRedirected) throws ExcaliburException
   {
      return model;
   }
   
   /**
    * Returns the model to render, and records any failure as an alert on that model or on the
    * request.
    */
   @Override
   public ExcaliburComponentModel handleEvent(String event, String curStateId,
         PageRequest request) throws ExcaliburException
   {
	   // Declared outside the try so that both catch blocks can fill it in and the method can
	   // return it.
	   HouseKeepingEditPageModel model = null;
      try
      {
         // Stays 0 unless debug output is on, because the elapsed time is only logged in that
         // case.
         long starttime = 0;
         if (Output.Debug)
         {
            Output.writeWithSessionId(request,
                  "Start HouseKeepingEditPageEventHandler->handleEvent()",
                  5);
            starttime = System.currentTimeMillis();
         }

         /**
          * events not aimed at this component just return the saved model
          */
         if (eventTargetedForThisComponent(request) == false)
         {
            return getSavedModel(curStateId, request);
         }
         
         // A null event becomes "noop", which then takes the fresh-model branch below.
         if (event == null)
         {
            event = "noop";
         }

         if (Output.Debug)
         {
            Output.write("Event to be Handled ::: " + event, 1);
         }

         // Whitespace trims to empty, so an event of "  " also rebuilds the model. Events other
         // than "modify" return early and skip the timing log.
         if (event != null && event.trim().length() != 0 && !event.equals("noop"))
         {
            if (event.equals("modify"))
            {
               model = doModify(curStateId, request);
            }
            else
            {
               model = getSavedModel(curStateId, request);
               if (model == null)
               {
                  // No model in the session yet, so one is built as for a first visit.
                  model = (HouseKeepingEditPageModel) doInitModel(curStateId, request);
               }
               return model;
            }
         }
         else
         {
            model = (HouseKeepingEditPageModel) doInitModel(curStateId, request);
         }

         if (Output.Debug)
         {
            long diff = System.currentTimeMillis() - starttime;
            Output
                  .writeWithSessionId(
                        request,
                        "End HouseKeepingEditPageEventHandler->handleEvent(): Total Time: "
                              + diff + " milliseconds", 5);
         }
      }
      catch (XDException e)
      {
         Output.write(e);
         e.printStackTrace();
         try
         {
        	 // The model is looked up by component name so that the error can be attached to what
        	 // the page will show.
        	 model = (HouseKeepingEditPageModel) ExcaliburUtil.getModel(curStateId,
               "HouseKeepingEditPageComponent", request);
            if (model != null)
            {
               // Only the first error is kept; a model already flagged keeps its earlier alert and
               // exception.
               if (model.getHasError() == false)
               {
                  XDConnection con = model.getXDConnection();
                  Locale locale = null;
                  if (con != null)
                  {
                     // The message is localized in the connection's locale when one is available,
                     // otherwise in the default locale.
                     locale = ((XDBaseConnection) con).getXDLocaleInfo().getLocale();
                  }
                  if (locale != null)
                  {
                     model.setAlert(e.getLocalizedMessage(locale));
                  }
                  else
                  {
                     model.setAlert(e.getLocalizedMessage());
                  }
                  model.setException(e);
               }
            }
            else
            {
               // Without a model, the error is reported on the request instead.
               UIHelper.addAlert(request, e.getLocalizedMessage(), e);
            }
            if (model != null)
            {
               model.setHasError(true);
            }

         }
         catch (Exception e2)
         {
         }
      }
      catch (Exception e)
      {
         Output.write(e);
         try
         {
        	 model = (HouseKeepingEditPageModel) ExcaliburUtil.getModel(curStateId,
               "HouseKeepingEditPageComponent", request);
         }
         catch (Exception e2)
         {
         }
         if (model == null || model.getHasError() == false)
         {
            UIHelper.addAlert(request, e.getMessage(), e);
         }
      }
      return model;
   }

   /**
    * For events aimed at another component, returns true when no saved model can be read and false
    * when one exists. For events aimed at this component, no redirect happens.
    */
   @Override
   public boolean handlRedirectEvents(String event, String curStateId,
         PageRequest request) throws Exception
   {
      if (Output.Debug)
      {
         Output
               .writeWithSessionId(request,
                     "Start HouseKeepingEditPageEventHandler->handlRedirectEvents()",
                     5);
      }
      long starttime = System.currentTimeMillis();
      HouseKeepingEditPageModel model = null;
      if (eventTargetedForThisComponent(request) == false)
      {
         try
         {
            model = (HouseKeepingEditPageModel) getSavedModel(curStateId, request);
         }
         catch (Exception e)
         {
            // A failed lookup counts the same as a missing model.
            return true;
         }
         if (model == null)
         {
            return true;
         }
         return false;
      }

      if (Output.Debug)
      {
         Output.writeWithSessionId(request, new StringBuffer().append(
               "Handling Event:: ").append(event).append(" for State:: ").append(curStateId).toString(), 1);
      }

      boolean eventHandled = false;
      String url = null;

      if (eventHandled == true)
      {
         UIHelper.redirect(request, url);
      }

      long diff = System.currentTimeMillis() - starttime;
      if (Output.Debug)
      {
         Output.writeWithSessionId(request,
               "End HouseKeepingEditPageEventHandler->handlRedirectEvents()"
                     + ": Total Time: " + diff + " milliseconds",
               5);
      }
      return eventHandled;
   }

   /**
    * Builds a new model from the detail form of the S_TMA_CLASS class. When the request carries
    * OBJ_ID, it loads that object and finds its timer agent. Without OBJ_ID, the model has no rows
    * loaded and no agent.
    */
   @Override
   public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request)
         throws Exception
   {
      long starttime = 0;
      if (Output.Debug)
      {
         Output.writeWithSessionId(request,
               "Start ExcaliburNavigationEventHandler->doInitModel()",
               5);
         starttime = System.currentTimeMillis();
      }
      // A new state is created when the caller has none, so the model is always stored under a
      // real state id.
      if (curStateId == null)
      {
         HttpState state = ExcaliburUtil.initState(request);
         curStateId = state.getId();
      }
      XDConnection conn = UIHelper.getSavedXDConnection(request);
      String page = ExcaliburUtil.getParameter(request, _handler, "page");
      String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
      XDClass xdClass = ((XDBaseConnection) conn).getXDClassByDBName("S_TMA_CLASS");
      XDForm xdForm = xdClass.getDetailXDForm();
      XDItemSet xdItemSet = xdForm.getXDItemSet();
      String formName = "DETAIL";
      boolean isModify = false;
      String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
      if (objId != null)
      {
         XDObject obj = ((XDBaseConnection) conn).getXDObject(objId);
         // For a class that is not a bottom class, the object's own bottom class replaces it. The
         // item set is still read from the same detail form.
         if (xdClass.isBottomClass() == false)
         {
            obj = (XDObject) ((XDBaseConnection) conn).getXDObject(objId);
            xdClass = obj.getBottomXDClass();
            xdItemSet = xdForm.getXDItemSet();
         }
         // The item set is cleared and given exactly one row, so index 0 is this object.
         // fetchValues loads its field values for the agent lookup below.
         xdItemSet.removeAllRows();
         xdItemSet.insertRowAtBeginning();
         xdItemSet.setXDObject(0, obj);
         xdItemSet.fetchValues(0);
         isModify = true;
      }
      HouseKeepingEditPageModel model = new HouseKeepingEditPageModel(conn, xdItemSet,
            curStateId, page, invokerPage, _handler);
      model.setXDClass(xdClass);
      model.setModify(isModify);
      model.setCurrentXDFormName(formName);
      
      // The timer agent is found by the name in row 0's S_TMA_NAME field. Without an object id
      // there is no row to read and no agent is set.
      XDFormProperty timerName = xdForm.getXDFormPropertyByDBName("S_TMA_NAME");
      String agentName = isModify ? xdItemSet.getXDItem(0).getStringValue(timerName) : null;
      // The field is set as well as the model, so later calls on this handler see the same agent.
      _timerAgent = isModify
            ? AXFramework.createAXAlertDefManager(conn).getTimerAgent(agentName) : null;
      model.setTimerAgent(_timerAgent);

      // Stored in two places; getSavedModel reads only the session copy, so for a component named
      // "X" the key is "X_MODEL".
      _handler.setModel(curStateId, request, model);
      request.setSessionAttribute(_handler.getComponentName() + "_MODEL", model);

      if (Output.Debug)
      {
         long diff = System.currentTimeMillis() - starttime;
         Output
               .writeWithSessionId(request,
                     "End ExcaliburNavigationEventHandler->doInitModel()"
                           + ": Total Time: " + diff + " milliseconds",
                     5);
      }
      return model;
   }
   
   /**
    * Applies the submitted form to the saved timer agent as a MODIFY edit.
    */
   public HouseKeepingEditPageModel doModify(String curStateId, PageRequest request)
         throws Exception
   {
      getSavedModel(curStateId, request);
      return doEdit(curStateId, request, XDEditOperationENC.MODIFY);
   }
   
   /**
    * Copies the request values onto the model's timer agent and saves it. A successful save sets a
    * localized success alert. A failed save stores the agent's edit exception, localized in the
    * connection's locale, and flags the model. With no agent, only the alert is cleared. A saved
    * model must exist in the session.
    */
   public HouseKeepingEditPageModel doEdit(String curStateId, PageRequest request,
         XDEditOperationENC oper) throws Exception
   {
	   HouseKeepingEditPageModel model = getSavedModel(curStateId, request);
      model.resetAlert();

      // Must come before setFormData, which writes to the field and not to the model.
      _timerAgent = model.getTimerAgent();
      if(_timerAgent != null)
      {
          setFormData(model, request);
          boolean result = ((AXPersistableItem) _timerAgent).saveToDB();
          if (result == true)
          {
             // Success!!
             if (Output.Debug)
             {
                Output.write("Edit was successfull.", 1);
             }
             String message = LocalizationHelper.getLocalizedAlertMessage(request,
                   "SRM.HOUSEKEEPING.TIMER.SUCCESS_INFO");

             model.setAlert(message);
          }
          else
          {
             if (Output.Debug)
             {
                Output.write("Edit Failed.", 1);
             }
             // The failure detail comes from the agent itself, since saveToDB only returns false.
             AXException ex = ((AXItem) _timerAgent).getEditAXException();
             String errMsg = ((XDException) ex).getLocalizedMessage(((XDBaseConnection) model
                   .getXDConnection()).getXDLocaleInfo().getLocale());
             model.setAlert(errMsg);
             model.setException(ex);
             model.setHasError(true);
          }
      }
      return model;
   }
   

   /**
    * Copies the request parameters onto _timerAgent. A null or empty parameter leaves that setting
    * unchanged. FREQUENCY and TIMER_EMAILSTATUS are compared without a null check, so the request
    * must carry both. The agent is only changed in memory here; doEdit saves it afterwards.
    */
   public void setFormData(HouseKeepingEditPageModel model, PageRequest request)
         throws Exception, AXException
   {
      String frequency = ExcaliburUtil.getParameter(request, _handler, "FREQUENCY");
      String day = ExcaliburUtil.getParameter(request, _handler, "TIMER_DAY");
      String year = ExcaliburUtil.getParameter(request, _handler, "TIMER_YEAR");
      String hour = ExcaliburUtil.getParameter(request, _handler, "TIMER_HOUR");
      String minute = ExcaliburUtil.getParameter(request, _handler, "TIMER_MINUTE");
      String email = ExcaliburUtil.getParameter(request, _handler, "TIMER_EMAIL");
      String emailStatus = ExcaliburUtil.getParameter(request, _handler, "TIMER_EMAILSTATUS");
      String endTime = ExcaliburUtil.getParameter(request, _handler, "TIMER_END_TIME");
      String startTime = ExcaliburUtil.getParameter(request, _handler, "TIMER_START_TIME");
      String timeZone = ExcaliburUtil.getParameter(request, _handler, "TIMER_TIMEZONE");
      String timerStatus = ExcaliburUtil.getParameter(request, _handler, "TIMER_STATUS");

      // TIMER_DAY means a day of month for "monthly" and a day of week for "weekly". For any other
      // frequency, such as "daily", it is ignored.
      if (frequency.equals("monthly"))
      {
         if (day != null && day.equals("") == false)
         {
            _timerAgent.setTimerDayOfMonth(day);
         }
      }
      else
      {
         if (frequency.equals("weekly"))
         {
            if (day != null && day.equals("") == false)
            {
               _timerAgent.setTimerDayOfWeek(day);
            }
         }
      }
      if (year != null && year.equals("") == false)
      {
         _timerAgent.setTimerYear(year);
      }
      if (hour != null && hour.equals("") == false)
      {
         _timerAgent.setTimerHour(hour);
      }
      if (minute != null && minute.equals("") == false)
      {
         _timerAgent.setTimerMinute(minute);
      }

      // Start and end text must match the connection's Java date pattern. If it does not, parse
      // throws and the method stops, leaving the earlier setters applied but unsaved.
      String localeDateFormat = ((XDBaseConnection) model.getXDConnection())
            .getXDLocaleInfo().getJavaDateFormat();
      SimpleDateFormat formatter = new SimpleDateFormat(localeDateFormat);
      if (startTime != null && startTime.equals("") == false)
      {
         Date date = formatter.parse(startTime);
         XDValue val = new XDValue(date);
         _timerAgent.setStartEventDateTime(val);
      }
      if (endTime != null && endTime.equals("") == false)
      {
         Date date = formatter.parse(endTime);
         XDValue val = new XDValue(date);
         _timerAgent.setEndEventDateTime(val);
      }
      
      if (timeZone != null && timeZone.equals("") == false)
      {
         _timerAgent.setTimezone(timeZone);
      }
      // Each constant is compared by its string form (constant + ""). A value that matches none of
      // the four leaves the email status unchanged.
      if (emailStatus
            .equals(AXTimerEmailStatusENC.ALWAYS + ""))
      {
         _timerAgent.setSendEmailStatus(AXTimerEmailStatusENC.ALWAYS);
      }
      else
      {
         if (emailStatus.equals(AXTimerEmailStatusENC.FAILURE
               + ""))
         {
            _timerAgent.setSendEmailStatus(AXTimerEmailStatusENC.FAILURE);
         }
         else
         {
            if (emailStatus.equals(AXTimerEmailStatusENC.NEVER + ""))
            {
               _timerAgent.setSendEmailStatus(AXTimerEmailStatusENC.NEVER);
            }
            else
            {
               if (emailStatus.equals(AXTimerEmailStatusENC.SUCCESS
                     + ""))
               {
                  _timerAgent.setSendEmailStatus(AXTimerEmailStatusENC.SUCCESS);
               }
            }
         }
      }
      if (email != null && email.equals("") == false)
      {
         _timerAgent.setEmail(email);
      }

      // Set on every save, whatever the request holds.
      _timerAgent.setTimerType(AXTimerFileTypeENC.PYSCRIPT_FILE);

      // Same matching as the email status: a null or unknown TIMER_STATUS keeps the current
      // status.
      if (timerStatus != null
            && timerStatus.equals(AXTimerStatusENC.ACTIVE + "") == true)
      {
         _timerAgent.setTimerStatus(AXTimerStatusENC.ACTIVE);
      }
      else
      {
         if (timerStatus != null
               && timerStatus.equals(AXTimerStatusENC.CREATED + "") == true)
         {
            _timerAgent.setTimerStatus(AXTimerStatusENC.CREATED);
         }
         else
         {
            if (timerStatus != null
                  && timerStatus.equals(AXTimerStatusENC.DISABLED + ""))
            {
               _timerAgent.setTimerStatus(AXTimerStatusENC.DISABLED);
            }
         }
      }
   }

   /**
    * Reads only the session attribute, so the result is null when doInitModel has not stored a
    * model yet.
    */
   protected HouseKeepingEditPageModel getSavedModel(String curStateId,
         PageRequest request) throws Exception
   {
	   HouseKeepingEditPageModel model = (HouseKeepingEditPageModel) request
         .getSessionAttribute(_handler.getComponentName() + "_MODEL");
      return model;
   }
   
   /**
    * The timer agent currently being edited; it persists between calls on this handler instance.
    */
   private AXTimerAgent _timerAgent = null;
}
