package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Implement {@link SubCategoryBrowserComponent} business logic. This class extends
 * the {@link CategoryBrowserEventHandler} class and overrides
 * the {@link #afterHandleEvent(String, String, PageRequest, ExcaliburComponentModel, boolean)}
 * method to set the invoking page as the return handler on the init event.
 */
public class SubCategoryBrowserEventHandler extends CategoryBrowserEventHandler {
    
    public SubCategoryBrowserEventHandler(SubCategoryBrowserComponent handler) {
        super(handler);
    }

    /**
     * Only the init event changes the model. It makes the invokerPage parameter the return
     * handler, and all other events return the model unchanged.
     */
    public ExcaliburComponentModel afterHandleEvent(String event, String curStateId,
        PageRequest request, ExcaliburComponentModel model, boolean isRedirected) throws ExcaliburException {
        if (event.equals("init")) {
            String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
            model.setReturnHandler(invokerPage);
        }
        return model;
    }
}
