// Stand-in for the host platform's base data metadata, named by "name" and numbered by "number".
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name, List<IDataEntityProperty> properties) {
        super(name, properties);
    }

    public String getNameProperty() {
        return "name";
    }

    public String getNumberProperty() {
        return "number";
    }
}
