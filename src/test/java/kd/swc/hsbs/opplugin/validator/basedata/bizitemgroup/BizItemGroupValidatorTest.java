/*
 * Runs the business item group validator against a store of two period types and seven business
 * items, with org 100 the only permitted org. run takes the operation and a variables fragment,
 * and the shared data blocks are joined per test. The expected lines give every message for each
 * template, in order.
 */
package kd.swc.hsbs.opplugin.validator.basedata.bizitemgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class BizItemGroupValidatorTest {
    /**
     * Ends with a comma so that T3_T5 can follow directly.
     */
    private static final String T1_T2_T4 = """
            {"number": "T1", "createorg": 100, "calperiodtype": 21, "modeltype": "1", "entryentity": [
              {"bizitem": 11, "submitminvalue": 10, "submitmaxvalue": 90}, {"bizitem": 12, "submitstartdate": "2024-02-01"}]},
            {"number": "T2", "createorg": 100, "calperiodtype": 21, "modeltype": "2", "currencyfilltype": "2", "sysfillcurrency": 1,
             "entryentity": [{"bizitem": 14}, {"bizitem": 15}, {"bizitem": 14}]},
            {"number": "T4", "createorg": 100, "calperiodtype": 22, "currencyfilltype": "1", "sysfillcurrency": 2},""";
    /**
     * Has no trailing comma, so rows appended after it must begin with ", ".
     */
    private static final String T3_T5 = """
            {"number": "T3", "createorg": 100, "calperiodtype": 21, "entryentity": [
              {"bizitem": 11, "submitminvalue": 50.125, "submitmaxvalue": 120}, {"bizitem": 12, "submitstartdate": "2024-06-01", "submitenddate": "2025-03-01"},
              {"bizitem": 13, "submitminvalue": 1}, {"bizitem": 16}, {"bizitem": 17}]},
            {"number": "T5", "createorg": 200, "calperiodtype": 21, "currencyfilltype": "2"}""";

    /**
     * variables is the inside of the variables object; an empty string gives an empty object.
     */
    private static List<String> run(String operation, String variables, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_bizitemgroup", "operation": "%s", "variables": {%s}, "permissions": {"orgs": [100]},
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.bizitemgroup.BizItemGroupValidator",
                 "store": {"hsbs_calperiodtype": [{"id": 21, "createorg": 100, "status": "C", "enable": "1"},
                    {"id": 22, "createorg": 100, "status": "C", "enable": "0"}],
                  "hsbs_bizitem": [
                   {"id": 11, "number": "B11", "createorg": 100, "status": "C", "enable": "1", "datatype": 1010, "scalelimit": "2",
                    "minvalue": 0, "maxvalue": 100, "isminvalnull": "0", "ismaxvalnull": "0"},
                   {"id": 12, "number": "B12", "createorg": 100, "status": "C", "enable": "1", "datatype": 1050,
                    "earliestdate": "2024-01-01", "lastdate": "2024-12-31"},
                   {"id": 13, "number": "B13", "createorg": 100, "status": "C", "enable": "1", "datatype": 1030},
                   {"id": 14, "number": "B14", "createorg": 100, "status": "C", "enable": "1", "datatype": 1020, "cycle": "1", "currency": [1, 2]},
                   {"id": 15, "number": "B15", "name": "差旅补贴", "createorg": 100, "status": "C", "enable": "1", "datatype": 1020, "cycle": "0", "currency": [2]},
                   {"id": 16, "number": "B16", "createorg": 100, "status": "C", "enable": "1", "datatype": 1010, "scalelimit": "0", "isextprop": true},
                   {"id": 17, "number": "B17", "createorg": 200, "status": "C", "enable": "1", "datatype": 1020}]},
                 "data": [%s]}""".formatted(operation, variables, data));
    }

    @Test
    void saveChecksRowsCurrencyAndWhatTheOrgMayUse() throws Exception {
        // T1 passes: 10~90 lies inside item 11's 0~100, and 2024-02-01 lies inside item 12's
        // dates. T2 repeats item 14 in row 3, mixes cycle "1" item 14 with cycle "0" item 15,
        // pairs modeltype "2" with a cycle item, and uses currency 1, which is not in item 15's
        // [2]. T4 uses period type 22 (enable "0") and sets a currency under fill type "1". T3:
        // 50.125 exceeds scalelimit "2", 120 exceeds 100, 2025-03-01 is out of range, text item 13
        // has a value, item 16 has an extended property, and item 17 belongs to org 200.
        assertEquals(List.of(
                "#1 T1 ok",
                "#2 T2 Error: 第3行分录，业务项目已存在业务数据模版中，不可重复导入",
                "#2 T2 FatalError: 业务数据模板不支持同时包含循环和非循环的业务项目。",
                "#2 T2 FatalError: 含循环项的业务数据模板的“导入查看样式”需设置为“纵表”。",
                "#2 T2 FatalError: 系统填充币种不在业务项目的可输入币种范围内：差旅补贴",
                "#3 T4 FatalError: 期间类型在该算发薪管理组织下不可用。",
                "#3 T4 FatalError: 币种填充方式为空或“人工填写”不能指定系统填充币种。",
                "#4 T3 FatalError: “提报最小输入值”不符合小数位数限制。",
                "#4 T3 FatalError: 请确保提报的最大输入值在项目的最大和最小值范围内：0.00~100.00。",
                "#4 T3 FatalError: 请确保提报日期在项目日期范围内：2024-01-01~2024-12-31。",
                "#4 T3 FatalError: 业务项目为非数值类型，请勿填写提报最大/最小输入值。",
                "#4 T3 FatalError: 暂不支持添加带扩展属性的业务项目。",
                "#4 T3 FatalError: 业务项目在该算发薪管理组织下不可用。",
                "#5 T5 FatalError: 没有该算发薪管理组织权限。",
                "#5 T5 FatalError: 币种填充方式为 “系统填充（不开放人工填写）”时，请填写“系统填充币种”。"), run("save", "", T1_T2_T4 + T3_T5));
    }

    @Test
    void submitSkipsImportChecksAndNeedsAModelType() throws Exception {
        // On submit, T5 without modeltype gets the style message, and the org permission message
        // seen on save does not appear.
        assertEquals(List.of(
                "#1 T5 FatalError: 请先完成业务数据样式设置后再提交和启用。",
                "#1 T5 FatalError: 币种填充方式为 “系统填充（不开放人工填写）”时，请填写“系统填充币种”。"),
                run("submit", "", "{\"number\": \"T5\", \"createorg\": 200, \"currencyfilltype\": \"2\"}"));
    }

    @Test
    void saveOptionPrefixesRowsAndSkipsImportAndCurrencyChecks() throws Exception {
        // 101 rows of item 13, one more than the allowed 100.
        String rows = "{\"bizitem\": 13}, ".repeat(100) + "{\"bizitem\": 13}";
        // With variable save "true", T3's remaining messages carry the row prefix, and its scale,
        // text-type, extended-property and org messages are gone. T5 passes, and T6 reports only
        // the row count.
        assertEquals(List.of(
                "#1 T3 FatalError: “业务项目构成”第1行：请确保提报的最大输入值在项目的最大和最小值范围内：0.00~100.00。",
                "#1 T3 FatalError: “业务项目构成”第2行：请确保提报日期在项目日期范围内：2024-01-01~2024-12-31。",
                "#2 T5 ok",
                "#3 T6 FatalError: 业务项目个数不得超过100个。"),
                run("save", "\"save\": \"true\"", T3_T5 + ", {\"number\": \"T6\", \"entryentity\": [" + rows + "]}"));
    }

    @Test
    void auditReportsTheFirstConflictingRowOnly() throws Exception {
        // Holds the shared message suffix, with a leading space to follow the number.
        String conflict = " FatalError: 业务数据模板中的提报最大/最小输入值，提报最早/最晚日期与业务项目的值范围冲突（大于业务项目的值范围），请编辑调整。";
        // T1, with bounds equal to the items' own, passes, so equal bounds count as inside. A2
        // breaks the range in both rows but gets one message. A3's filled row, with minimum 60 and
        // maximum 40, also gets the message.
        assertEquals(List.of("#1 T1 ok", "#2 A2" + conflict, "#3 A3" + conflict),
                run("audit", "", """
                {"number": "T1", "entryentity": [{"bizitem": 11, "submitminvalue": 0, "submitmaxvalue": 100},
                  {"bizitem": 12, "submitstartdate": "2024-01-01", "submitenddate": "2024-12-31"}]},
                {"number": "A2", "entryentity": [{"bizitem": 12, "submitstartdate": "2024-06-01", "submitenddate": "2025-03-01"},
                  {"bizitem": 11, "submitminvalue": -5}]},
                {"number": "A3", "entryentity": [{"bizitem": 13}, {"bizitem": 11, "submitminvalue": 60, "submitmaxvalue": 40}]}"""));
    }
}
