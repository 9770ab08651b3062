/*
 * Checks the change-reason save validator against stored reasons. A row whose id matches a stored
 * reason may not change its number or business field. New rows and rows that keep both fields
 * pass. The single test gives Runs.run a JSON spec with a store and five data rows and compares
 * the result line of each row.
 */
package kd.swc.hsbs.opplugin.validator.basedata.changereason;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class ChangeReasonValidatorTest {
    @Test
    void storedReasonsKeepNumberAndBusinessType() throws Exception {
        // Row 2 keeps CR_02 but moves bussinessfield from 1 to 2, and row 3 keeps field 1 but
        // renames CR_03 to CR_03X, so both get the same error. Row 1 changes only its name and
        // passes. Row 4 (id 304, not stored) and row 5 (no id) are new, so they are not compared.
        assertEquals(List.of("#1 CR_01 ok", "#2 CR_02 Error: 不允许修改“编码”和“业务类型”。",
                "#3 CR_03X Error: 不允许修改“编码”和“业务类型”。", "#4 CR_04 ok", "#5 CR_05 ok"), Runs.run("""
                {"entity": "hsbs_changereason", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.changereason.ChangeReasonValidator",
                 "store": {"hsbs_bussinessfield": [{"id": 1, "number": "BF_01"}, {"id": 2, "number": "BF_02"}],
                   "hsbs_changereason": [{"id": 301, "number": "CR_01", "bussinessfield": 1},
                     {"id": 302, "number": "CR_02", "bussinessfield": 1}, {"id": 303, "number": "CR_03", "bussinessfield": 1}]},
                 "data": [{"id": 301, "number": "CR_01", "name": "晋升调薪", "bussinessfield": 1},
                   {"id": 302, "number": "CR_02", "bussinessfield": 2}, {"id": 303, "number": "CR_03X", "bussinessfield": 1},
                   {"id": 304, "number": "CR_04", "bussinessfield": 2}, {"number": "CR_05", "bussinessfield": 1}]}
                """));
    }
}
