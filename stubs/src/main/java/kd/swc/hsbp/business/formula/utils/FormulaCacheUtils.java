// Stand-in for the salary platform module's (kd.swc.hsbp) formula references: each stored
// hsbp_formularef row says that the formula "name" uses the item "uniquecode" of "itemtype".
package kd.swc.hsbp.business.formula.utils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class FormulaCacheUtils {
    private FormulaCacheUtils() {
    }

    /**
     * @return the names of the formulas that use each item, by the item's unique code; an item
     *         no formula uses has no entry
     */
    public static Map<String, Set<String>> checkItemIsUsedForFormula(List<String> uniqueCodes, String itemType) {
        QFilter filter = new QFilter("itemtype", "=", itemType).and("uniquecode", "in", uniqueCodes);
        DynamicObject[] refs = new SWCDataServiceHelper("hsbp_formularef").query("name,uniquecode", filter.toArray());
        return Arrays.stream(refs).collect(Collectors.groupingBy(ref -> ref.getString("uniquecode"),
                Collectors.mapping(ref -> ref.getString("name"), Collectors.toCollection(LinkedHashSet::new))));
    }
}
