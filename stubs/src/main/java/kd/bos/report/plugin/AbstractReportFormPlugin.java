// Stand-in for the host platform's base of report form plug-ins: the host hands in the view and
// then calls initialize and registerListener.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public abstract class AbstractReportFormPlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    /** The stand-in has no toolbar to click, so no click reaches the plug-in. */
    public void addItemClickListeners(String... keys) {
    }
}
