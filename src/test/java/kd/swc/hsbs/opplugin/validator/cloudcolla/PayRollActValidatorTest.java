/*
 * Saves three payroll collaboration records and checks that each entry row without a triggercolla
 * value is reported with its one-based row number.
 */
package kd.swc.hsbs.opplugin.validator.cloudcolla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class PayRollActValidatorTest {
    @Test
    void eachCollaborationRowWithoutAnOperationIsRefusedByItsRowNumber() throws Exception {
        // ACT-02 shows that a zero and an absent triggercolla both count as missing (rows 2 and
        // 3). ACT-03, with no entries at all, passes.
        assertEquals(List.of("#1 ACT-01 ok",
                "#2 ACT-02 FatalError: 协作操作信息分录第2行，协作操作为必填项。",
                "#2 ACT-02 FatalError: 协作操作信息分录第3行，协作操作为必填项。",
                "#3 ACT-03 ok"), Runs.run("""
                {"entity": "hsbs_payrollact", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.cloudcolla.PayRollActValidator",
                 "data": [{"number": "ACT-01", "entryentity": [{"triggercolla": 5}, {"triggercolla": 6}]},
                          {"number": "ACT-02", "entryentity": [{"triggercolla": 5}, {"triggercolla": 0}, {}]},
                          {"number": "ACT-03"}]}
                """));
    }
}
