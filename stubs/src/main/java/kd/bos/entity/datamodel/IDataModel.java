// Stand-in for the business platform: the data model of a view, over one row; entries and basedata fields come from the metadata.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Metadata;
import kd.bos.standin.Platform;

/**
 * This is a plain class built over one new row, while the platform's IDataModel is an interface
 * that a form's model implements.
 */
public class IDataModel {

    private final String formId;

    private final DynamicObject data;

    public IDataModel(String formId) {
        this.formId = formId;
        this.data = new DynamicObject(formId);
        Metadata.keysUnder("form." + formId + ".entry.").forEach(data::getDynamicObjectCollection);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? data.get(key) : data.getDynamicObjectCollection(entry).get(row).get(key);
    }

    /** Sets a header field; a basedata field set by id takes the referenced row. */
    public void setValue(String key, Object value) {
        // No change event is raised here, while the platform's setValue raises propertyChanged to
        // the form's plug-ins.
        data.set(key, basedata(key, value));
    }

    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            setValue(key, value);
        } else {
            data.getDynamicObjectCollection(entry).get(row).set(key, basedata(key, value));
        }
    }

    public int createNewEntryRow(String entryKey) {
        data.getDynamicObjectCollection(entryKey).addNew();
        return data.getDynamicObjectCollection(entryKey).size() - 1;
    }

    private Object basedata(String key, Object value) {
        String entity = Metadata.get("form." + formId + ".basedata." + key);
        if (entity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        DynamicObject row = Platform.find(entity, value);
        return row == null ? null : Platform.copy(row);
    }

    private String entryOf(String key) {
        for (String entry : Metadata.keysUnder("form." + formId + ".entry.")) {
            if (Metadata.list("form." + formId + ".entry." + entry).contains(key)) {
                return entry;
            }
        }
        return null;
    }
}
