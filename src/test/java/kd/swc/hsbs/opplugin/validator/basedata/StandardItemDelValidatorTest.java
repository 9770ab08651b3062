/*
 * Runs the standard item delete validator on three stored items and checks that only the one
 * stored with enable "10" may be deleted, while enable "1" and "0" get the same refusal. The data
 * rows carry only ids; the numbers in the output come from the stored rows.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class StandardItemDelValidatorTest {
    @Test
    void deleteRefusesEachItemThatIsNotPending() throws Exception {
        assertEquals(List.of("#1 SI_01 ok", "#2 SI_02 Error: 只能删除待启用数据。", "#3 SI_03 Error: 只能删除待启用数据。"), Runs.run("""
                {"entity": "hsbs_standarditem", "operation": "delete",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.StandardItemDelValidator",
                 "store": {"hsbs_standarditem": [{"id": 101, "number": "SI_01", "enable": "10"},
                   {"id": 102, "number": "SI_02", "enable": "1"}, {"id": 103, "number": "SI_03", "enable": "0"}]},
                 "data": [{"id": 101}, {"id": 102}, {"id": 103}]}
                """));
    }
}
