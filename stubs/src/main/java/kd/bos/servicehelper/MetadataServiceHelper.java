// Stand-in for the host platform's metadata service: an entity's properties and combo items from
// the data file; every entity is taken as base data named by "name" and numbered by "number".
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.InMemoryStore;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        List<IDataEntityProperty> properties = new ArrayList<>();
        InMemoryStore.rows(entity).stream().findFirst().ifPresent(row -> row.keySet().forEach(k -> properties.add(() -> k)));
        InMemoryStore.combos(entity).forEach((name, items) -> {
            List<ValueMapItem> comboItems = new ArrayList<>();
            items.forEach((value, text) -> comboItems.add(new ValueMapItem(value, text)));
            properties.removeIf(p -> p.getName().equals(name));
            properties.add(new ComboProp(name, comboItems));
        });
        return new BasedataEntityType(entity, properties);
    }
}
