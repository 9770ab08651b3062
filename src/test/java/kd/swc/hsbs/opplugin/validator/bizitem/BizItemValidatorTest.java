/*
 * Tests the business item validator on save, submit and delete, with a store that names data types
 * 1010 number, 1030 text, 1050 date and 1020 amount. Save and submit check the item's own fields
 * by data type, the fields locked once a stored item is enabled, and the ranges a stored business
 * item group sets for the item. Save also runs import checks unless the save variable is "true".
 * Delete searches recurring and non-recurring business data for records that use the item.
 */
package kd.swc.hsbs.opplugin.validator.bizitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class BizItemValidatorTest {
    /**
     * The operation, extra top-level keys (which must end with a comma), additional store tables
     * and data rows are all spliced into one spec, and the datatype table is always included.
     */
    private static List<String> run(String operation, String extra, String store, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_bizitem", "operation": "%s", %s
                 "plugin": "kd.swc.hsbs.opplugin.validator.bizitem.BizItemValidator",
                 "store": {"hsbp_datatype": [{"id": 1010, "name": "数值"}, {"id": 1030, "name": "文本"},
                   {"id": 1050, "name": "日期"}, {"id": 1020, "name": "金额"}], %s},
                 "data": [%s]}""".formatted(operation, extra, store, data));
    }

    @Test
    void saveLocksStoredItemsAndKeepsTemplateRanges() throws Exception {
        // B1, stored with classification "1", gets a single error saying it cannot be updated from
        // the business item list. For B5 the template rows give the smallest minimum 1.5 and the
        // largest maximum 80; its own range 2 to 50 does not cover that, so both limits fail. B6's
        // dates 2024-03-01 to 2024-09-30 lie inside the template's 2024-02-01 to 2024-10-31, so
        // both fail. B7 reports only the missing scale limit, although its minimum 2 exceeds its
        // template minimum 1.
        assertEquals(List.of(
                "#1 B1 FatalError: 此项目为“考勤业务项目”，不可在业务项目列表页面更新。",
                "#2 B2 ok",
                "#3 B5 FatalError: 业务数据模板提报最大/最小输入值为“1.5”，请确保“最小输入值”不大于此数。",
                "#3 B5 FatalError: 业务数据模板限定的提报最大/最小输入值为“80.0”，请确保“最大输入值”不小于此数。",
                "#4 B6 FatalError: 业务数据模板提报最早/最晚日期为“2024-02-01”，请确保“最早日期”不晚于此。",
                "#4 B6 FatalError: 业务数据模板提报最早/最晚日期为“2024-10-31”，请确保“最晚日期”不早于此。",
                "#5 B7 FatalError: 数据类型为数值时，“小数位数限制”必填。"),
                run("save", "", """
                "hsbs_bizitem": [{"id": 1, "enable": "1", "classification": "1", "datatype": 1010},
                  {"id": 5, "enable": "1", "datatype": 1010}, {"id": 6, "enable": "10", "datatype": 1050}, {"id": 7, "enable": "1", "datatype": 1010}],
                "hsbs_bizitemgroup": [{"entryentity": [{"bizitem": 5, "submitminvalue": 2, "submitmaxvalue": 80},
                  {"bizitem": 5, "submitminvalue": 1.5, "submitmaxvalue": 60}, {"bizitem": 7, "submitminvalue": 1, "submitmaxvalue": 9},
                  {"bizitem": 6, "submitstartdate": "2024-02-01", "submitenddate": "2024-10-31"}]}]""", """
                {"id": 1, "number": "B1", "datatype": 1010, "consumemethod": "5", "scalelimit": "2"},
                {"number": "B2", "datatype": 1010, "consumemethod": "5", "scalelimit": "2", "inputminval": "0", "inputmaxval": "31"},
                {"id": 5, "number": "B5", "datatype": 1010, "consumemethod": "3", "scalelimit": "1", "inputminval": "2", "inputmaxval": "50"},
                {"id": 6, "number": "B6", "datatype": 1050, "consumemethod": "1", "earliestdate": "2024-03-01", "lastdate": "2024-09-30"},
                {"id": 7, "number": "B7", "datatype": 1010, "consumemethod": "3", "inputminval": "2"}"""));
    }

    @Test
    void deleteRefusesItemsThatBusinessDataUses() throws Exception {
        // Each message names the person owning the first referencing record. R1 has recurring
        // records for salary files 42 then 41, so the message names 李四, owner of 42. N2 is found
        // through non-recurring data. R4, stored with cycle "1", passes even though non-recurring
        // data references it, so only recurring data is searched for cyclic items.
        assertEquals(List.of("#1 R1 FatalError: 存在引用不能被删除，李四的业务数据引用了此资料数据。",
                "#2 N2 FatalError: 存在引用不能被删除，张三的业务数据引用了此资料数据。", "#3 R4 ok"),
                run("delete", "", """
                "hsbs_bizitem": [{"id": 1, "number": "R1", "cycle": "1"}, {"id": 2, "number": "N2"}, {"id": 4, "number": "R4", "cycle": "1"}],
                "hrpi_person": [{"id": 31, "name": "张三"}, {"id": 32, "name": "李四"}],
                "hsas_salaryfile": [{"id": 41, "person": 31}, {"id": 42, "person": 32}],
                "hsas_recurbizdata": [{"bizitem": 1, "salaryfile": 42}, {"bizitem": 1, "salaryfile": 41}],
                "hsas_nonrecurbizdata": [{"bizitem": 2, "salaryfile": 41}, {"bizitem": 4, "salaryfile": 42}]""",
                "{\"id\": 1}, {\"id\": 2}, {\"id\": 4}"));
    }

    @Test
    void lockedFieldsDataTypeInputAndPropertyRules() throws Exception {
        // This builds fifty-one empty property rows, one more than the fifty C1's error allows.
        String props = "{}, ".repeat(50) + "{}";
        // L1 to L3 each change a locked field of an enabled stored item, and L4's stored item has
        // enable "0". T1's length 256 is outside (0,255], and N1's maximum "abc" is not a number.
        // N2's "01" fails the number format, and its 0.25 has two decimals against scalelimit 1
        // and is below 1. N3's "-0" fails the format and it lacks a scale limit. M1 asks for
        // multiple input with maxinputtime 1, below 2. M2 has no consumemethod and no property
        // rows. C1 breaks several cyclic-item rules at once.
        assertEquals(List.of(
                "#1 L1 FatalError: 业务项目已启用，不可更新“数据类型”。",
                "#2 L2 FatalError: 业务项目已启用，不可更新“数据长度”。",
                "#3 L3 FatalError: 业务项目已启用，不可更新“循环”字段属性。",
                "#4 L4 ok",
                "#5 T1 FatalError: 数据类型为文本时，数据长度的数值范围为(0,255]。",
                "#6 N1 FatalError: 最大输入值不合法。",
                "#7 N2 FatalError: 输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                "#7 N2 FatalError: 最大输入值不符合小数位数限制。",
                "#7 N2 FatalError: 最大输入值不可小于最小输入值。",
                "#8 N3 FatalError: 输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                "#8 N3 FatalError: 数据类型为数值时，“小数位数限制”必填。",
                "#9 D1 FatalError: 最晚日期必须晚于最早日期。",
                "#10 M1 FatalError: 多次输入值为“是”时，请填写最大输入次数值不小于2的整数。",
                "#10 M1 FatalError: 数据类型为文本、日期时，计算取值方式只能选择最新、最早。",
                "#11 M2 FatalError: 计算取值方式必填。",
                "#11 M2 FatalError: 数据类型为数值、金额时，计算取值方式只能选择最大、最小、汇总、平均、最新、最早。",
                "#11 M2 FatalError: 业务项目为非循环项目时，“薪酬标准”必须为否。",
                "#11 M2 FatalError: 请添加至少一个业务项目属性。",
                "#12 C1 FatalError: 循环的业务项目，请指定“多次输入”为“否”、 “计算取值方式”为“最新”、“最大输入次数”勿填写（更新导入请填写NULL）、“用于名单生成”为“否”。",
                "#12 C1 FatalError: 最多支持添加50个关联属性，请重新选择。",
                "#12 C1 FatalError: 名称不能包含特殊字符“[”、“]”。"),
                run("submit", "\"lang\": \"en_US\",", """
                "hsbs_bizitem": [{"id": 1, "enable": "1", "datatype": 1010}, {"id": 2, "enable": "10", "datalength": 20},
                  {"id": 3, "enable": "1"}, {"id": 4, "enable": "0", "datatype": 1010}]""", """
                {"id": 1, "number": "L1"}, {"id": 2, "number": "L2"}, {"id": 3, "number": "L3", "cycle": "1"}, {"id": 4, "number": "L4"},
                {"number": "T1", "datatype": 1030, "datalength": 256, "consumemethod": "1"},
                {"number": "N1", "datatype": 1010, "consumemethod": "1", "scalelimit": "2", "inputmaxval": "abc"},
                {"number": "N2", "datatype": 1010, "consumemethod": "1", "scalelimit": "1", "inputminval": "01", "inputmaxval": "0.25"},
                {"number": "N3", "datatype": 1010, "consumemethod": "1", "inputminval": "-0"},
                {"number": "D1", "datatype": 1050, "consumemethod": "1", "earliestdate": "2024-02-01", "lastdate": "2024-01-01"},
                {"number": "M1", "datatype": 1030, "datalength": 9, "consumemethod": "3", "multipleinput": "1", "maxinputtime": 1},
                {"number": "M2", "datatype": 1010, "cycle": "0", "scalelimit": "0", "issalarystd": "1", "isextprop": true},
                {"number": "C1", "name": "[C]", "datatype": 1020, "cycle": "1", "multipleinput": "0", "consumemethod": "1",
                 "islistgenerate": "1", "isextprop": true, "bizitempropentry": [%s]}""".formatted(props)));
    }

    @Test
    void saveAddsImportChecksUnlessSaveOptionIsTrue() throws Exception {
        // Stored item 1 has area type "1", and item 2 has area type "2" with country 86; both are
        // enabled amount items.
        String store = """
                "hsbs_bizitem": [{"id": 1, "enable": "1", "datatype": 1020, "areatype": "1"},
                  {"id": 2, "enable": "1", "datatype": 1020, "areatype": "2", "country": 86}]""";
        // I1 changes the area type and I2 the country of a stored item. I3 to I5 are new rows
        // whose fields conflict with their data type, cycle or area settings.
        String data = """
                {"id": 1, "number": "I1", "datatype": 1020, "consumemethod": "5", "areatype": "2", "country": 86},
                {"id": 2, "number": "I2", "datatype": 1020, "consumemethod": "5", "areatype": "2", "country": 852},
                {"number": "I3", "datatype": 1020, "cycle": "1", "consumemethod": "1", "multipleinput": "0", "maxinputtime": 1, "country": 86},
                {"number": "I4", "datatype": 1050, "consumemethod": "1", "datalength": 5, "inputmaxval": "9", "currency": [1]},
                {"number": "I5", "datatype": 1010, "consumemethod": "1", "scalelimit": "0", "lastdate": "2024-01-01", "areatype": "2"}""";
        // I3 has no areatype yet gets the general-area message, so an absent area type counts as
        // general. I4, a date item, gets one message for each field its type does not support:
        // length, numeric limits and currency. I5 fails on area "2" without a country and on
        // lastdate set for a number type.
        assertEquals(List.of(
                "#1 I1 FatalError: 不可更新国家/地区类型。",
                "#2 I2 FatalError: 不可更新国家/地区。",
                "#3 I3 FatalError: 国家/地区类型为通用时，国家/地区不可录入（更新导入请填写NULL）。",
                "#3 I3 FatalError: 多次输入为否，不能维护最大输入次数（更新导入请填写NULL）。",
                "#4 I4 FatalError: 非文本类型不支持设置数据长度（更新导入请填写NULL）。",
                "#4 I4 FatalError: 非数值类型不支持设置最小/最大值和小数位数限制（更新导入请填写NULL）。",
                "#4 I4 FatalError: 非金额类型不支持设置可输入币种（更新导入请填写NULL）。",
                "#5 I5 FatalError: 国家/地区类型为指定时，国家/地区不可为空。",
                "#5 I5 FatalError: 非日期类型不支持设置最早/最晚日期（更新导入请填写NULL）。"), run("save", "", store, data));
        // With the save variable "true" these checks are skipped and every row passes, including
        // I1 and I2, whose area and country differ from the stored enabled items.
        assertEquals(List.of("#1 I1 ok", "#2 I2 ok", "#3 I3 ok", "#4 I4 ok", "#5 I5 ok"),
                run("save", "\"variables\": {\"save\": \"true\"},", store, data));
    }
}
