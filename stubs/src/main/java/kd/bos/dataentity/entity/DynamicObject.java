// Stand-in for the host platform's entity object: named values, with dotted paths followed through
// the store's references and entries when the object belongs to an entity.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.InMemoryStore;

@SuppressWarnings("unchecked")
public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String entity;
    private final Map<String, Object> values;

    /** A plain object (a query result row), read by its field names. */
    public DynamicObject(Map<String, Object> values) {
        this(null, values);
    }

    /** An object of a stored entity. */
    public DynamicObject(String entity, Map<String, Object> values) {
        this.entity = entity;
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String name) {
        return entity == null || values.containsKey(name) ? values.get(name) : InMemoryStore.value(entity, values, name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /** The referenced object of a reference field. */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        String ref = InMemoryStore.refs(entity).get(name);
        Map<String, Object> row = InMemoryStore.row(ref, v);
        return row == null ? null : new DynamicObject(ref, row);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (v != null) {
            ((List<Map<String, Object>>) v).forEach(row -> rows.add(new DynamicObject(entity, row)));
        }
        return rows;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
