/*
 * Runs the salary item save validator through Runs.run against one fixed store: a tax switch row
 * for country 1000001, two statistics tag levels, two tags and three stored salary items. save
 * splices the options and data rows into one run JSON, so each test states only what differs. The
 * expected lines give every message for each row, in order.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class SalaryItemSaveValidatorTest {
    /**
     * options is inserted before "plugin" and must end with a comma when it is not empty; data is
     * the inside of the data array.
     */
    private static List<String> save(String options, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_salaryitem", "operation": "save", %s
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.SalaryItemSaveValidator",
                 "store": {
                   "hsbp_taxcalswitch": [{"id": 1, "country": 1000001, "enable": true}],
                   "hsbs_statisticstaglevel": [{"id": 61, "enable": "1", "status": "C"}, {"id": 62, "enable": "0", "status": "C"}],
                   "hsbs_statisticstag": [{"id": 71, "areatype": "1", "taglevel": 61},
                     {"id": 72, "areatype": "2", "country": 1000002, "taglevel": 62}],
                   "hsbs_salaryitem": [
                     {"id": 11, "number": "SAL_11", "status": "A", "enable": "1", "taxtag": "0", "calblock": "0"},
                     {"id": 12, "number": "SAL_12", "status": "A", "enable": "10", "taxtag": "0", "calblock": "0"},
                     {"id": 14, "number": "SAL_14", "status": "C", "enable": "1", "taxtag": "0", "calblock": "0"}]},
                 "data": [%s]}
                """.formatted(options, data));
    }

    @Test
    void saveChecksDataTypePayoutTaxTagAreaAndStatisticsTag() throws Exception {
        // Row 1 passes with datatype 1020, a dataround and tag 71, whose level 61 has enable "1"
        // and status "C". Row 3 gets separate precision and rounding messages. Row 5 combines
        // taxtag "2" with ispayoutitem "1". Row 6 uses taxtag "1" for country 1000002, which has
        // no tax switch row. Row 7 collects five messages: a bracketed name, a space in the
        // number, a country with areatype "1", and tag 72, whose country 1000002 differs and whose
        // level 62 has enable "0".
        assertEquals(List.of(
                "#1 SAL_01 ok",
                "#2 SAL_02 Error: 数据类型为文本时，数据长度不能为空且不能为0。",
                "#3 SAL_03 Error: 数据类型为数值时，数据精度不能为空。",
                "#3 SAL_03 Error: 数据类型为数值时，精度尾差处理不能为空。",
                "#4 SAL_04 Error: 薪酬项目若为实发项目，数据类型应为金额型。",
                "#5 SAL_05 Error: 当个税标签为个税结果项目时，实发项目只能为否。",
                "#6 SAL_06 Error: 个税服务开关未开启，无法使用个税标签功能。",
                "#7 SAL 07 Error: 名称不能包含特殊字符“【”、“[”、“]”、“】”。",
                "#7 SAL 07 Error: 编码不能包含空格和特殊字符",
                "#7 SAL 07 Error: 请正确填写国家/地区内容。",
                "#7 SAL 07 Error: 薪酬项目统计类别的国家/地区与薪酬项目的国家/地区不匹配，请重新检查后再导入数据。",
                "#7 SAL 07 Error: 该薪酬项目统计类别不在用户权限内，请检查权限后再导入数据。"), save("", """
                {"number": "SAL_01", "name": "实发工资", "areatype": "1", "datatype": 1020, "dataround": 1010, "ispayoutitem": "1", "taxtag": "0", "statisticstag": 71},
                {"number": "SAL_02", "name": "备注", "areatype": "1", "datatype": 1030, "taxtag": "0"},
                {"number": "SAL_03", "name": "出勤天数", "areatype": "1", "datatype": 1010, "taxtag": "0"},
                {"number": "SAL_04", "name": "入职日期", "areatype": "1", "datatype": 1050, "ispayoutitem": "1", "taxtag": "0"},
                {"number": "SAL_05", "name": "个税", "areatype": "2", "country": 1000001, "datatype": 1020, "dataround": 1010, "ispayoutitem": "1", "taxtag": "2"},
                {"number": "SAL_06", "name": "税前工资", "areatype": "2", "country": 1000002, "datatype": 1020, "dataround": 1010, "taxtag": "1"},
                {"number": "SAL 07", "name": "奖金[年终]", "areatype": "1", "country": 1000001, "datatype": 1020, "dataround": 1010, "taxtag": "0", "statisticstag": 72}
                """));
    }

    @Test
    void importFillsPrecisionAndRoundingAndNamesOtherLanguagesTheAsciiBrackets() throws Exception {
        // With importtype "new" and lang en_US, SAL_03 lacks precision and rounding like row 3
        // above, yet it reports only the bracket message, and that message names only the ASCII
        // brackets.
        assertEquals(List.of("#1 SAL_03 Error: 名称不能包含特殊字符“[”、“]”。"),
                save("\"variables\": {\"importtype\": \"new\"}, \"lang\": \"en_US\",",
                        "{\"number\": \"SAL_03\", \"name\": \"出勤[天数]\", \"areatype\": \"1\", \"datatype\": 1010, \"taxtag\": \"0\"}"));
    }

    @Test
    void overrideImportKeepsTheTaxFieldsOfStoredAuditedItemsAndChecksStatisticsTags() throws Exception {
        // With importtype "override", SAL_11 (stored status "A") changing taxtag gets the
        // no-change message. SAL_12 (stored enable "10", areatype "1") changing calblock gets the
        // tax-service message. SAL_14, stored with status "C" and also changing calblock, gets no
        // tax message. SAL_15, which is not stored, has datatype 1010 without precision. Those
        // last two report only the tag 72 message.
        assertEquals(List.of(
                "#1 SAL_11 Error: 不允许修改个税相关字段。",
                "#2 SAL_12 Error: 未启用个税云计算服务，无法修改个税相关字段。",
                "#3 SAL_14 Error: 该薪酬项目统计类别不在用户权限内，请检查权限后再导入数据。",
                "#4 SAL_15 Error: 该薪酬项目统计类别不在用户权限内，请检查权限后再导入数据。"), save("\"variables\": {\"importtype\": \"override\"},", """
                {"number": "SAL_11", "areatype": "2", "country": 1000001, "datatype": 1020, "taxtag": "1", "calblock": "0"},
                {"number": "SAL_12", "areatype": "1", "datatype": 1020, "taxtag": "0", "calblock": "1"},
                {"number": "SAL_14", "areatype": "1", "datatype": 1020, "taxtag": "0", "calblock": "1", "statisticstag": 72},
                {"number": "SAL_15", "areatype": "1", "datatype": 1010, "taxtag": "0", "statisticstag": 72}
                """));
    }
}
