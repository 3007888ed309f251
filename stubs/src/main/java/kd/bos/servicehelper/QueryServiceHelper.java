// Stand-in for the host platform's query service: selected fields of the stored rows that pass
// the filters; a selected reference gives its id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        InMemoryStore.select(entity, fields, filters).forEach(row -> result.add(new DynamicObject(row)));
        return result;
    }

    /** Field types follow the first value that is not null, or the null type. */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = InMemoryStore.select(entity, fields, filters);
        List<Field> meta = new ArrayList<>();
        for (String name : InMemoryStore.columns(fields).keySet()) {
            Object sample = rows.stream().map(r -> r.get(name)).filter(v -> v != null).findFirst().orElse(null);
            meta.add(new Field(name, DataType.of(sample)));
        }
        List<Object[]> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.values().toArray()));
        return new DataSet(new RowMeta(meta.toArray(new Field[0])), values);
    }
}
