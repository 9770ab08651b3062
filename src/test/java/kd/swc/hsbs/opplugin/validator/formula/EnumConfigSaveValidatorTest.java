/*
 * Runs one four-record enum configuration batch under save, submit and audit. String.format fills
 * the operation into the shared RUN template, so every test sees the same data.
 */
package kd.swc.hsbs.opplugin.validator.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class EnumConfigSaveValidatorTest {
    /**
     * EN-01 leaves two display names blank and still passes. EN-03 repeats value 1 three times and
     * the name 否 twice. EN-04 repeats only a display name.
     */
    private static final String RUN = """
            {"entity": "hsbs_enumconfig", "operation": "%s",
             "plugin": "kd.swc.hsbs.opplugin.validator.formula.EnumConfigSaveValidator",
             "data": [
               {"number": "EN-01", "entryentity": [{"enumvalue": "1", "enumname": "男"}, {"enumvalue": "2", "enumname": "女"},
                                                   {"enumvalue": "3"}, {"enumvalue": "4"}]},
               {"number": "EN-02"},
               {"number": "EN-03", "entryentity": [{"enumvalue": "1", "enumname": "是"}, {"enumvalue": "1", "enumname": "否"},
                                                   {"enumvalue": "1", "enumname": "否"}]},
               {"number": "EN-04", "entryentity": [{"enumvalue": "1", "enumname": "是"}, {"enumvalue": "2", "enumname": "是"}]}]}
            """;

    @Test
    void saveRefusesAnEmptyEntryAndTheFirstRepeatedValueOrDisplayName() throws Exception {
        // EN-03 yields a single line even though both its value and a name repeat, so each record
        // reports only the first repeat found.
        assertEquals(List.of("#1 EN-01 ok",
                "#2 EN-02 FatalError: 请填写“枚举分录”。",
                "#3 EN-03 FatalError: 值[1]重复，请检查!",
                "#4 EN-04 FatalError: 显示名称“是”重复，请检查。"), Runs.run(String.format(RUN, "save")));
    }

    @Test
    void submitChecksTooAndOtherOperationsPass() throws Exception {
        // For submit only index 1, EN-02's line, is compared. Audit runs no check at all, so every
        // record is ok.
        assertEquals("#2 EN-02 FatalError: 请填写“枚举分录”。", Runs.run(String.format(RUN, "submit")).get(1));
        assertEquals(List.of("#1 EN-01 ok", "#2 EN-02 ok", "#3 EN-03 ok", "#4 EN-04 ok"), Runs.run(String.format(RUN, "audit")));
    }
}
