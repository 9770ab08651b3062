// Stand-in for the host platform's (kd.bos) combo field property.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String displayName, List<ValueMapItem> comboItems) {
        super("combo", displayName, null, null);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /**
     * @return the display name of the item of that value, or null
     */
    public String getItemByName(String value) {
        return comboItems.stream().filter(item -> item.getValue().equals(value))
                .map(ValueMapItem::getName).findFirst().orElse(null);
    }
}
