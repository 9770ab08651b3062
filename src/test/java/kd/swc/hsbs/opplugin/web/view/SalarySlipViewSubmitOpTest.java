/*
 * Runs the salary slip view submit through SalarySlipViewSubmitOp and expects a view whose item
 * group holds an item to pass, while a view whose group has no items gets one fatal error that
 * names that group.
 */
package kd.swc.hsbs.opplugin.web.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class SalarySlipViewSubmitOpTest {
    @Test
    void submitRefusesAGroupWithoutItems() throws Exception {
        // VW-02's group has no subentryentity at all, and the expected error quotes the group's
        // display name inside its text.
        assertEquals(List.of("#1 VW-01 ok", "#2 VW-02 FatalError: 工资条项目分组“应发”下无工资条项目，请添加。"), Runs.run("""
                {"entity": "hsbs_salaryslipview", "operation": "submit",
                 "plugin": "kd.swc.hsbs.opplugin.web.view.SalarySlipViewSubmitOp",
                 "data": [
                   {"number": "VW-01", "isunlimited": true,
                    "entryentity": [{"groupdisplayname": "应发", "subentryentity": [{"itemdisplayname": "基本工资", "item": 1}]}]},
                   {"number": "VW-02", "isunlimited": true, "entryentity": [{"groupdisplayname": "应发"}]}]}
                """));
    }
}
