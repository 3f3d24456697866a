// Stand-in for the business platform: an entity type; its properties are those in the metadata and those a row holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.standin.Metadata;

public class DynamicObjectType {

    private final String name;

    private final Map<String, Object> values;

    public DynamicObjectType(String name) {
        this(name, Collections.emptyMap());
    }

    public DynamicObjectType(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<IDataEntityProperty> getProperties() {
        Set<String> fields = new LinkedHashSet<>(Metadata.list("entity." + name + ".fields"));
        Set<String> entries = new LinkedHashSet<>(Metadata.keysUnder("entity." + name + ".entry."));
        values.forEach((k, v) -> (v instanceof DynamicObjectCollection ? entries : fields).add(k));
        fields.removeAll(entries);
        List<IDataEntityProperty> properties = new ArrayList<>();
        fields.forEach(f -> properties.add(() -> f));
        entries.forEach(f -> properties.add((ICollectionProperty) () -> f));
        return properties;
    }
}
