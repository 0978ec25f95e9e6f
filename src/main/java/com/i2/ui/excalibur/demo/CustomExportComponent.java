package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.ExportComponent;

/**
 * The export page of the demo. Its own setting CustomExportComponent.modelClass names
 * CustomExportModel; the rest as ExportComponent's.
 */
public class CustomExportComponent extends ExportComponent
{
}
