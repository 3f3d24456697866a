package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * Property lists of entities from the metadata.
 */
public class PropertieUtil {

    /**
     * The entity's property names joined with commas; entries are named only when withEntries is true.
     */
    public static String getAllPropertiesSplitByComma(String entityName, boolean withEntries) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            if (withEntries || !(property instanceof ICollectionProperty)) {
                names.add(property.getName());
            }
        }
        return String.join(",", names);
    }
}
