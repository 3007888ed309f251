// Stand-in for the host platform's report filter panel values, one item a field.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<FilterItemInfo> items = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        items.add(new FilterItemInfo(propName, value));
    }

    public FilterItemInfo getFilterItem(String propName) {
        return items.stream().filter(i -> i.getPropName().equals(propName)).findFirst().orElse(null);
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) getFilterItem(propName).getValue();
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) getFilterItem(propName).getValue();
    }
}
