/*
 * Runs the pay method save validator on four rows and checks that only the row with an id and
 * enable "1" is refused. A new row, a row with an id and enable "10", and a row with an id but no
 * enable all pass.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class PayMethodSaveValidatorTest {
    @Test
    void saveRefusesStoredMethodsThatAreNoLongerPending() throws Exception {
        assertEquals(List.of("#1 PM_01 ok", "#2 PM_02 ok", "#3 PM_03 Error: 数据只有为“待启用状态”时才允许更新。", "#4 PM_04 ok"), Runs.run("""
                {"entity": "hsbs_paymethod", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.PayMethodSaveValidator",
                 "data": [{"number": "PM_01", "enable": "1"}, {"id": 202, "number": "PM_02", "enable": "10"},
                   {"id": 203, "number": "PM_03", "enable": "1"}, {"id": 204, "number": "PM_04"}]}
                """));
    }
}
