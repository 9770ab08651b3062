/*
 * Checks that one delete validator, shared by several entities, refuses to delete a record when a
 * stored formula reference of that entity's item type carries the record's unique code. The RUN
 * template takes the entity, the operation and the data rows. Its store holds two function
 * definitions and six formula references.
 */
package kd.swc.hsbs.opplugin.validator.formula.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class CommonDeleteValidatorTest {
    private static final String RUN = """
            {"entity": "%s", "operation": "%s",
             "plugin": "kd.swc.hsbs.opplugin.validator.formula.function.CommonDeleteValidator",
             "store": {"hsbs_funcdefine": [{"id": 1, "number": "FD-01", "uniquecode": "FC"},
                                           {"id": 2, "number": "FD-02", "uniquecode": "FT"}],
                       "hsbp_formularef": [{"name": "应发工资", "itemtype": "FC", "uniquecode": "FC"},
                                           {"name": "实发工资", "itemtype": "FC", "uniquecode": "FC"},
                                           {"name": "工资", "itemtype": "SL", "uniquecode": "SL"},
                                           {"name": "考勤", "itemtype": "BS", "uniquecode": "BS"},
                                           {"name": "社保", "itemtype": "SP", "uniquecode": "SP"},
                                           {"name": "取数", "itemtype": "FT", "uniquecode": "FT"}]},
             "data": [%s]}
            """;

    @Test
    void deletingAFunctionAFormulaUsesIsRefusedNamingTheFormulas() throws Exception {
        // The data rows carry only ids, so number and unique code come from the stored records.
        // FD-01's code FC is used by two FC formulas, which are joined by a comma in store order.
        // FD-02's code FT appears only on a reference of type FT, which does not count for
        // functions.
        assertEquals(List.of("#1 FD-01 Error: 存在引用不能被删除，“计算公式”的“应发工资,实发工资”引用了此资料数据。", "#2 FD-02 ok"),
                Runs.run(String.format(RUN, "hsbs_funcdefine", "delete", "{\"id\": 1}, {\"id\": 2}")));
    }

    @Test
    void eachEntityChecksTheFormulasOfItsOwnItemTypeOnDeleteOnly() throws Exception {
        String data = "{\"number\": \"SL\", \"uniquecode\": \"SL\"}, {\"number\": \"BS\", \"uniquecode\": \"BS\"},"
                + "{\"number\": \"SP\", \"uniquecode\": \"SP\"}, {\"number\": \"FT\", \"uniquecode\": \"FT\"}";
        // Each case gives the entity, the operation, the number expected to be refused and the
        // formula named in the message. An empty number means every row should be ok, as for
        // hsbs_enumconfig on delete and hsbs_salaryitem on save.
        String[][] cases = {{"hsbs_salaryitem", "delete", "SL", "工资"}, {"hsbs_bizitem", "delete", "BS", "考勤"},
                {"hsbs_supportitem", "delete", "SP", "社保"}, {"hsbs_fetchitem", "delete", "FT", "取数"},
                {"hsbs_enumconfig", "delete", "", ""}, {"hsbs_salaryitem", "save", "", ""}};
        String[] numbers = {"SL", "BS", "SP", "FT"};
        for (String[] c : cases) {
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < numbers.length; i++) {
                // Example: for hsbs_bizitem only BS equals c[2], so row 2 gets the refusal naming
                // 考勤 and the other rows get ok.
                expected.add("#" + (i + 1) + " " + numbers[i] + (numbers[i].equals(c[2])
                        ? " Error: 存在引用不能被删除，“计算公式”的“" + c[3] + "”引用了此资料数据。" : " ok"));
            }
            // The entity and operation form the assertion message, so a failing case names itself.
            assertEquals(expected, Runs.run(String.format(RUN, c[0], c[1], data)), c[0] + " " + c[1]);
        }
    }
}
