/*
 * Runs the salary slip view save through SalarySlipViewSaveOp and checks the result of each row: a
 * complete view passes, while a view that sends mail and pushes notices, but has no mail body, no
 * item groups, a duration of 0 and no message template, gets one fatal error for each gap.
 */
package kd.swc.hsbs.opplugin.web.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class SalarySlipViewSaveOpTest {
    @Test
    void saveRefusesAViewWithoutMailBodyGroupDurationOrTemplate() throws Exception {
        // assertEquals compares the lists in order, so VW-02's four errors must come in exactly
        // this order. A duration of 30 lies inside the open range (0,366), but 0 sits on its lower
        // bound and is refused. The store holds salary items 1 and 2, the ids that VW-01's items
        // name.
        assertEquals(List.of("#1 VW-01 ok",
                "#2 VW-02 FatalError: 请填写邮件正文。",
                "#2 VW-02 FatalError: 请至少添加一个工资条项目分组。",
                "#2 VW-02 FatalError: “查询时长”字段超出数值范围（0,366），请修改。",
                "#2 VW-02 FatalError: “消息模板”不能为空，请填写。"), Runs.run("""
                {"entity": "hsbs_salaryslipview", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.web.view.SalarySlipViewSaveOp",
                 "store": {"hsbs_salaryitem": [{"id": 1}, {"id": 2}]},
                 "data": [
                   {"number": "VW-01", "issendbymail": true, "emailcontent": "您的工资条", "validduration": 30,
                    "ispushnotify": true, "msgtemplate": [9],
                    "entryentity": [{"groupdisplayname": "应发", "subentryentity": [{"itemdisplayname": "基本工资", "item": 1}]},
                                    {"groupdisplayname": "扣款", "subentryentity": [{"itemdisplayname": "个税", "item": 2}]}]},
                   {"number": "VW-02", "issendbymail": true, "validduration": 0, "ispushnotify": true}]}
                """));
    }
}
