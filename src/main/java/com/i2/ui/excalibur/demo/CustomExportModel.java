/*
 * Extends the export model so that "pdf" is offered as an extra format and handled here, while
 * every other format falls back to the base export. It also shapes what gets exported for each
 * class. Item sets whose query class is labelled "Motor, AC" get the range "all" and no nested
 * set. Items of any other class get a fresh search over the "Motor, AC" class nested below them.
 * Each item set exports every property of its form.
 */
package com.i2.ui.excalibur.demo;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExportModel;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.PrintWriter;
import java.util.Vector;

public class CustomExportModel extends ExportModel {

public CustomExportModel(XDConnection conn ,
                         String stateId ,
                         String page ,
                         XDItemSet itemSet ,
                         Vector selectedItems ,
                         ExcaliburComponent handler
                        )
throws XDException
{
super(conn , stateId , page , itemSet , selectedItems , handler);
}

public CustomExportModel(XDConnection conn ,
                         String stateId ,
                         String page ,
                         XDItemSet itemset ,
                         Vector selectedItems ,
                         XDOperationInfo opInfo ,
                         ExcaliburComponent handler
                       )
                       throws XDException
{
 super(conn,stateId,page,itemset,selectedItems,opInfo,handler);
}



public boolean ExportInCustomFormat(PrintWriter pwrite , PageRequest request , String format)
{
        // Only an exact, case-sensitive "pdf" is caught here, and format must be non-null or
        // equals throws. This branch writes one text line to the writer and returns true to report
        // that it handled the format.
        if (format.equals("pdf")) {

                Output.write("Do some thing in custom export");
                pwrite.println("Custom export");
                return true;
        }
        return super.ExportInCustomFormat(pwrite , request , format);
}
/**
 * The base formats and "pdf".
 */
public String[] getFormats()
{
  String[] formats = super.getFormats();
  // Appends "pdf" after the base formats and keeps their order; a base array of 3 formats becomes
  // 4 entries with "pdf" at index 3.
  String[] all = new String[formats.length + 1];
  System.arraycopy(formats, 0, all, 0, formats.length);
  all[formats.length] = "pdf";
  return all;
}
public String getRange(XDItemSet xdItemSet)
                        throws XDException
{
  Output.write(".................. enter CustomExportModel.getRange()",5);
  XDClass xdClass = xdItemSet.getXDForm().getQueryXDClass();
  String label = xdClass.getLabel();
  // The "Motor, AC" return skips the exit log line; any other label logs the exit and defers to
  // the base range.
  if(label.equals("Motor, AC"))
  return "all";
  Output.write(".................. exit CustomExportModel.getRange()",5);
return super.getRange(xdItemSet);
}
public XDItemSet getNestedXDItemSet(XDItem xdItem)
                                throws XDException
{
  Output.write(".................. enter CustomExportModel.getNestedXDItemSet()",5);
 XDClass xdClass = xdItem.getXDForm().getQueryXDClass();
  String label = xdClass.getLabel();
  Output.write(".................. labe = " + label,5);
  // Returning null for "Motor, AC" items ends nesting at that level, so the nested Motor, AC items
  // get nothing nested below them in turn.
  if(label.equals("Motor, AC"))
   {
     Output.write(".................. exit CustomExportModel.getNestedXDItemSet() null",5);
     return null;
  }
  // items of any other class get the "Motor, AC" items nested below them
  xdClass =((XDBaseConnection)getXDConnection()).getXDClassByLabel("Motor, AC");



  // Each call runs a new query on the "DETAIL" form in search mode, fetched in batches of 10. The
  // query does not depend on xdItem, so every non-Motor item gets the same set.
  XDItemSet xdItemSet = xdClass.createXDItemSet("DETAIL"  , XDFormTypeENC.SEARCH);
  xdItemSet.setBatchSize(10);
    xdItemSet.executeQuery();
    Output.write(".................. exit CustomExportModel.getNestedXDItemSet() with xditemset",5);
    return xdItemSet;
}
public Vector getSelectedForms(XDItemSet xdItemSet)
                          throws XDException
{
  Output.write(".................. enter CustomExportModel.getSelectedForms()",5);
  XDForm xdForm= xdItemSet.getXDForm();
  XDFormProperty[] properties = xdForm.getXDFormProperties();
   Vector vect = new java.util.Vector();
   // Copies the properties in form order, so every column of the form is selected; an empty
   // property array yields an empty Vector.
   for(int i =0; i < properties.length;i++)
   vect.addElement(properties[i]);

   Output.write(".................. exit CustomExportModel.getSelectedForms()",5);
   return vect;

}
}
