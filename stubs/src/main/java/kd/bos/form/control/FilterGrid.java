// Stand-in for the host platform's filter grid control: the entity it filters, the fields it
// offers, and the listeners the host calls before it opens a lookup list.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterGrid {
    private String entityNumber;
    private List<String> filterFieldKeys = new ArrayList<>();
    private final List<BeforeFilterF7SelectListener> listeners = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Called by the host when the user opens the lookup list of a field. */
    public void fireBeforeF7Select(BeforeFilterF7SelectEvent evt) {
        listeners.forEach(l -> l.beforeF7Select(evt));
    }
}
