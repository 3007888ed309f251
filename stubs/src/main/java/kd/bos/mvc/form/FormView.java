// Stand-in for the host platform's view of an open form: its model, controls, show parameter and
// page cache, all in memory.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class FormView implements IFormView, IDataModel, IPageCache {
    private final MainEntityType entityType;
    private final FormShowParameter showParameter;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();

    public FormView(MainEntityType entityType, FormShowParameter showParameter) {
        this.entityType = entityType;
        this.showParameter = showParameter;
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(this);
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }
}
