/*
 * Runs the business data object rule validator on save against three stored rule config rows,
 * checking the messages about the entry rows' fill modes.
 */
package kd.swc.hsbs.opplugin.validator.basedata.bizdatarule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class BizDataObjRuleValidatorTest {
    @Test
    void namesRowsWithoutFillModeAndRefusesAnUnfilledBizDate() throws Exception {
        // R2's two rows without fillmode are reported in one message that joins their config names
        // in row order with "、". Its bizdate row with fillmode "2" gets its own message. R1 and R3
        // pass.
        assertEquals(List.of(
                "#1 R1 ok",
                "#2 R2 Error: 人员任职显示及导入字段”工号、岗位“的“导入填写方式“不能为空。",
                "#2 R2 Error: 业务归属日期为输入字段，请勿设置为“不填写”。",
                "#3 R3 ok"), Runs.run("""
                {"entity": "hsbs_bizdataobjrule", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.bizdatarule.BizDataObjRuleValidator",
                 "store": {"hsbs_bizobjruleconf": [{"id": 1, "number": "empnumber", "name": "工号"},
                   {"id": 2, "number": "bizdate", "name": "业务归属日期"}, {"id": 3, "number": "position", "name": "岗位"}]},
                 "data": [
                  {"number": "R1", "entryentity": [{"bizobjruleconf": 1, "fillmode": "1"}, {"bizobjruleconf": 3, "fillmode": "2"}]},
                  {"number": "R2", "entryentity": [{"bizobjruleconf": 1}, {"bizobjruleconf": 2, "fillmode": "2"}, {"bizobjruleconf": 3}]},
                  {"number": "R3", "entryentity": [{"bizobjruleconf": 2, "fillmode": "1"}, {"bizobjruleconf": 2, "fillmode": "2"}]}]}"""));
    }
}
