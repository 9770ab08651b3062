/*
 * Runs the attendance business item validator on save and submit against two stored items. It runs
 * once more through OperationRunner.validate to read the bounds written back. The stored rows
 * differ in classification, "1" for A1 and "0" for A2, which decides the refusal an update of each
 * gets. Every message expected here is a FatalError.
 */
package kd.swc.hsbs.opplugin.validator.basedata.attbizitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.OperationRunner;
import kd.bos.runner.Runs;

class AttBizItemValidatorTest {
    private static List<String> run(String operation, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_attbizitem", "operation": "%s",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.attbizitem.AttBizItemValidator",
                 "store": {"hsbs_attbizitem": [
                   {"id": 1, "number": "A1", "enable": "1", "classification": "1"},
                   {"id": 2, "number": "A2", "enable": "1", "classification": "0", "datatype": 1010}]},
                 "data": [%s]}""".formatted(operation, data));
    }

    @Test
    void saveLocksEnabledFieldsAndChecksData() throws Exception {
        // Row 1 updates A1 with an attitemtype and row 2 updates A2; each is refused with its own
        // message. Row 3 passes: scalelimit "2" fits 0 and 24.5. Row 4 gets four messages: 0.25
        // exceeds scalelimit "1", consumemethod "1" with a numeric type, a bracketed name, and
        // datalength on a non-text type. Row 5 has lastdate before earliestdate, consumemethod "3"
        // with a date type, and areatype "2" without a country.
        assertEquals(List.of(
                "#1 A1 FatalError: 不可更新考勤项目类型。",
                "#2 A2 FatalError: 此项目为“业务项目”，不可在考勤业务项目列表页面更新。",
                "#3 A3 ok",
                "#4 A4 FatalError: 最小输入值不符合小数位数限制。",
                "#4 A4 FatalError: 数据类型为数值、金额时，计算取值方式只能选择汇总。",
                "#4 A4 FatalError: 名称不能包含特殊字符“[”、“【”、“】”、“]”。",
                "#4 A4 FatalError: 非文本类型不支持设置数据长度（更新导入请填写NULL）。",
                "#5 A5 FatalError: 最晚日期必须晚于最早日期。",
                "#5 A5 FatalError: 数据类型为文本、日期时，计算取值方式只能选择最新、最早。",
                "#5 A5 FatalError: 国家/地区类型为指定时，国家/地区不可为空。"), run("save", """
                {"id": 1, "number": "A1", "attitemtype": "2"},
                {"id": 2, "number": "A2", "enable": "1", "datatype": 1010},
                {"number": "A3", "datatype": 1010, "consumemethod": "5", "scalelimit": "2", "inputminval": "0", "inputmaxval": "24.5"},
                {"number": "A4", "name": "[A4]", "datatype": 1010, "consumemethod": "1", "scalelimit": "1", "inputminval": "0.25", "datalength": 10},
                {"number": "A5", "datatype": 1050, "consumemethod": "3", "areatype": "2", "earliestdate": "2024-05-01", "lastdate": "2024-04-01"}"""));
    }

    @Test
    void lockedFieldsAndNumericRulesStopAtTheFirst() throws Exception {
        // Rows 1 to 6 each change one field of stored A1 (datatype, datalength, createorg,
        // consumemethod, number to B1, ctrlstrategy). N1's maximum has 14 integer digits, over the
        // 13 allowed. N2 ("-0.0") and N3 ("1e3") lack scalelimit like N4, yet they report only the
        // bound message, so the numeric checks stop at the first failure. N5 has maximum 8 below
        // minimum 9. T1 gets both of its messages.
        assertEquals(List.of(
                "#1 A1 FatalError: 业务项目已启用，不可更新“数据类型”。",
                "#2 A1 FatalError: 业务项目已启用，不可更新“数据长度”。",
                "#3 A1 FatalError: 不可更新创建组织。",
                "#4 A1 FatalError: 不可更新计算取值方式。",
                "#5 B1 FatalError: 不可更新编码。",
                "#6 A1 FatalError: 不可更新控制策略。",
                "#7 N1 FatalError: 最大输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                "#8 N2 FatalError: 最小输入值不合法。整数部分最大为13位，小数部分最大为10位。",
                "#9 N3 FatalError: 最小输入值不合法。",
                "#10 N4 FatalError: 数据类型为数值时，“小数位数限制”必填。",
                "#11 N5 FatalError: 最大输入值不可小于最小输入值。",
                "#12 T1 FatalError: 数据类型为文本时，数据长度的数值范围为(0,255]。",
                "#12 T1 FatalError: 计算取值方式必填。"), run("submit", """
                {"id": 1, "number": "A1", "datatype": 1030}, {"id": 1, "number": "A1", "datalength": 5},
                {"id": 1, "number": "A1", "createorg": 200}, {"id": 1, "number": "A1", "consumemethod": "1"},
                {"id": 1, "number": "B1"}, {"id": 1, "number": "A1", "ctrlstrategy": "2"},
                {"number": "N1", "datatype": 1010, "consumemethod": "5", "inputmaxval": "12345678901234"},
                {"number": "N2", "datatype": 1010, "consumemethod": "5", "inputminval": "-0.0"},
                {"number": "N3", "datatype": 1010, "consumemethod": "5", "inputminval": "1e3"},
                {"number": "N4", "datatype": 1010, "consumemethod": "5", "inputminval": "1"},
                {"number": "N5", "datatype": 1010, "consumemethod": "5", "scalelimit": "0", "inputminval": "9", "inputmaxval": "8"},
                {"number": "T1", "datatype": 1030, "datalength": 256}"""));
    }

    @Test
    void parsedBoundsAreWrittenToTheRecord() throws Exception {
        // No store is given, and [0] is the single data row after validation.
        DynamicObject item = OperationRunner.validate("""
                {"entity": "hsbs_attbizitem", "operation": "submit",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.attbizitem.AttBizItemValidator",
                 "data": [{"datatype": 1010, "consumemethod": "5", "scalelimit": "1", "inputminval": "-2", "inputmaxval": "24.5"}]}
                """)[0].getDataEntity();
        // List equality uses BigDecimal.equals, so scale counts: the written maximum must be
        // exactly 24.5, not 24.50.
        assertEquals(List.of(new BigDecimal("-2"), "0", new BigDecimal("24.5"), "0"),
                List.of(item.get("minvalue"), item.get("isminvalnull"), item.get("maxvalue"), item.get("ismaxvalnull")));
    }
}
