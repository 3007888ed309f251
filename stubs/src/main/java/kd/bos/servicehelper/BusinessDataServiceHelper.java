// Stand-in for the host platform's entity object loading service: whole stored objects that pass
// the filters, with their references and entries.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Builds objects from in-memory rows that pass the filters; every fields argument is ignored, and
 * the cache methods only call load.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<Map<String, Object>> rows = InMemoryStore.find(entity, filters);
        return rows.stream().map(row -> new DynamicObject(entity, row)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] objects = load(entity, fields, filters);
        return objects.length == 0 ? null : objects[0];
    }

    /** The loaded objects by id. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : load(entity, fields, filters)) {
            result.put(object.get("id"), object);
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(Object id, String entity) {
        return loadSingle(entity, "id", new QFilter("id", "=", id).toArray());
    }
}
