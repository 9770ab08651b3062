// Stand-in for the host platform's (kd.bos) field property, as its metadata file describes it.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty {
    private final String type;
    private final LocaleString displayName;
    private final String refEntity;
    private final MainEntityType entryType;

    /**
     * @param type text, integer, long, decimal, boolean, date, combo, entry, mulbasedata or ref
     * @param refEntity the entity a reference or multi-select names
     * @param entryType the type of an entry's rows
     */
    public FieldProp(String type, String displayName, String refEntity, MainEntityType entryType) {
        this.type = type;
        this.displayName = new LocaleString(displayName);
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public MainEntityType getEntryType() {
        return entryType;
    }

    /**
     * @return the value of the field where it is unset
     */
    public Object newDefault() {
        switch (type) {
            case "text":
            case "combo":
                return "";
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "boolean":
                return Boolean.FALSE;
            case "entry":
            case "mulbasedata":
                return new DynamicObjectCollection();
            default:
                return null;
        }
    }
}
