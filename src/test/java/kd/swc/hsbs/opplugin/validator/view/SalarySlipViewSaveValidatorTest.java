/*
 * Saves two salary slip views and checks rules on groups and on their items, some of which compare
 * items across the groups of one view.
 */
package kd.swc.hsbs.opplugin.validator.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class SalarySlipViewSaveValidatorTest {
    @Test
    void groupsAndTheirItemsAreCheckedAcrossGroups() throws Exception {
        // Template for one group whose name and single item are numbered by i. %1$d reuses the
        // first argument, so group 3 gets item 13, and %b fills isautoendtopshow.
        String top = "{\"groupdisplayname\": \"G%d\", \"isautoendsummary\": true, \"isautoendtopshow\": %b,"
                + " \"subentryentity\": [{\"itemdisplayname\": \"I%1$d\", \"item\": 1%1$d}]}";
        // Group 0 has the flag false and groups 1 to 10 have it true, giving ten flagged groups
        // against the limit of eight. The expected list shows the limit message twice for VW-02.
        StringBuilder groups = new StringBuilder(String.format(top, 0, false));
        for (int i = 1; i <= 10; i++) {
            groups.append(',').append(String.format(top, i, true));
        }
        // In VW-01 the second and third groups share the name 扣款, 其他 has no items, 应发 has an item
        // with a blank name, and item 0 counts as a missing item. 奖金 appears in two groups and
        // item 2 is used in two groups, and one message lists 奖金 and 社保. The last group,
        // blank-named and itemless, draws no message.
        assertEquals(List.of(
                "#1 VW-01 FatalError: 工资条项目分组显示名称“扣款”重复，请修改。",
                "#1 VW-01 FatalError: 工资条项目分组“其他”下无工资条项目，请添加。",
                "#1 VW-01 FatalError: 工资条项目分组“应发”下存在显示名称为空的工资条项目，请填写。",
                "#1 VW-01 FatalError: 工资条项目分组“扣款”下存在工资条项目为空。原工资条项目已被删除，请重新选择。",
                "#1 VW-01 FatalError: 显示名称“奖金”，“社保”重复，请修改。",
                "#2 VW-02 FatalError: 自助端顶部最多可显示8个工资条项目分组。",
                "#2 VW-02 FatalError: 自助端顶部最多可显示8个工资条项目分组。"), Runs.run("""
                {"entity": "hsbs_salaryslipview", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.view.SalarySlipViewSaveValidator",
                 "data": [
                   {"number": "VW-01", "isunlimited": true, "entryentity": [
                     {"groupdisplayname": "应发", "subentryentity": [{"itemdisplayname": "", "item": 1},
                                                                  {"itemdisplayname": "奖金", "item": 2}]},
                     {"groupdisplayname": "扣款", "subentryentity": [{"itemdisplayname": "个税", "item": 0},
                                                                  {"itemdisplayname": "奖金", "item": 3}]},
                     {"groupdisplayname": "扣款", "subentryentity": [{"itemdisplayname": "社保", "item": 2}]},
                     {"groupdisplayname": "其他"}, {"groupdisplayname": ""}]},
                   {"number": "VW-02", "isunlimited": true, "entryentity": [%s]}]}
                """.formatted(groups)));
    }
}
