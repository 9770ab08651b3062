/*
 * Tests the support item validator. A plain save checks stored items for a changed country or data
 * type, number and name characters, area/country consistency, allowed data types, and default
 * values by type. Submit, or save with the save variable "true", checks only number, name and
 * country. A third test reads the entity back to see a numeric default cut to the precision's
 * scale.
 */
package kd.swc.hsbs.opplugin.validator.basedata.supportitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.runner.OperationRunner;
import kd.bos.runner.Runs;

class SupportItemValidatorTest {
    /**
     * head carries the operation and any lang or variables keys and must end with a comma, since
     * the template adds none after it. The store holds one enabled item, 402.
     */
    private static List<String> run(String head, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_supportitem", %s
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.supportitem.SupportItemValidator",
                 "store": {"hsbs_supportitem": [{"id": 402, "areatype": "2", "country": 1000001, "datatype": 1010, "enable": "1"}]},
                 "data": [%s]}
                """.formatted(head, data));
    }

    @Test
    void saveChecksStoredItemsAreaAndDefaultValuesByDataType() throws Exception {
        // Row 1 (id 402) gets two errors because both its country and its datatype differ from the
        // stored enabled item. SP 05 lists the country-required error twice and rejects datatype
        // 1020, so every failing check on a row is reported. SP_06's default 12345678901234 has 14
        // integer digits, over the 13 allowed. SP_07 passes because 2024-02-29 is a real leap-year
        // date, while SP_04 has month 13.
        assertEquals(List.of(
                "#1 SP_02 Error: 国家/地区不允许修改。",
                "#1 SP_02 Error: 使用状态为“可用”时，数据类型不允许修改。",
                "#2 SP_03 Error: 默认值不能超过支持项目设置的数据长度。",
                "#3 SP_04 Error: 数据类型为日期时，默认值必须是日期类型。",
                "#4 SP 05 Error: 编码不能包含空格和特殊字符",
                "#4 SP 05 Error: 名称不能包含特殊字符“【”、“[”、“]”、“】”。",
                "#4 SP 05 Error: 国家/地区类型为指定时，国家/地区必填。",
                "#4 SP 05 Error: 国家/地区类型为指定时，国家/地区必填。",
                "#4 SP 05 Error: 数据类型只能是数值、文本或者日期。",
                "#5 SP_06 Error: 国家/地区类型为通用时，国家/地区不需要填写。",
                "#5 SP_06 Error: 字段默认值的值12345678901234格式不正确。整数部分不能超过13位，小数部分不能超过10位。",
                "#6 SP_07 ok"), run("\"operation\": \"save\",", """
                {"id": 402, "number": "SP_02", "areatype": "2", "country": 1000002, "datatype": 1030, "datalength": 10},
                {"number": "SP_03", "areatype": "1", "datatype": 1030, "datalength": 2, "defaultValue": "abc"},
                {"number": "SP_04", "areatype": "1", "datatype": 1050, "defaultValue": "2024-13-01"},
                {"number": "SP 05", "name": "金额[旧]", "areatype": "2", "datatype": 1020},
                {"number": "SP_06", "areatype": "1", "country": 1000001, "datatype": 1010, "defaultValue": "12345678901234"},
                {"number": "SP_07", "areatype": "1", "datatype": 1050, "defaultValue": "2024-02-29"}
                """));
    }

    @Test
    void submitAndTheSaveOptionCheckOnlyNumberNameAndCountry() throws Exception {
        String data = """
                {"id": 402, "number": "SP_02", "areatype": "2", "country": 1000002, "datatype": 1020},
                {"number": "SP 05", "name": "金额[旧]", "areatype": "2", "datatype": 1020}
                """;
        // The shorter rule set drops the stored-item, data-type and default checks. So SP_02 now
        // passes despite its changed country, and SP 05 gets each remaining error once.
        List<String> expected = List.of("#1 SP_02 ok", "#2 SP 05 Error: 编码不能包含空格和特殊字符",
                "#2 SP 05 Error: 名称不能包含特殊字符“[”、“]”。", "#2 SP 05 Error: 国家/地区类型为指定时，国家/地区必填。");
        assertEquals(expected, run("\"operation\": \"submit\", \"lang\": \"en_US\",", data));
        // With the save variable "true", save gives exactly the same lines as submit.
        assertEquals(expected, run("\"operation\": \"save\", \"lang\": \"en_US\", \"variables\": {\"save\": \"true\"},", data));
    }

    @Test
    void numericDefaultIsRoundedToThePrecisionScaleWithTheRoundingMode() throws Exception {
        // The store maps precision id 2 to scale 2, which sets how many decimals the default
        // keeps.
        ExtendedDataEntity entity = OperationRunner.validate("""
                {"entity": "hsbs_supportitem", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.supportitem.SupportItemValidator",
                 "store": {"hsbp_dataprecision": [{"id": 2, "scale": 2}]},
                 "data": [{"number": "SP_01", "areatype": "1", "datatype": 1010, "dataprecision": 2, "dataround": 1020, "defaultValue": "12.345"}]}
                """)[0];
        assertEquals(List.of(), entity.getMessages());
        // 12.345 becomes 12.34, not 12.35, so with dataround 1020 the extra digit is dropped
        // rather than rounded up, and no message is added.
        assertEquals("12.34", entity.getDataEntity().getString("defaultValue"));
    }
}
