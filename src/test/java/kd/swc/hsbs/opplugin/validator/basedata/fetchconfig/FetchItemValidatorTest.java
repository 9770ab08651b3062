/*
 * Tests the fetch item save validator in three areas. It checks name, number, area type, country
 * and data type. It clears precision and rounding on text and date types. When the importtype
 * variable is override, it locks the number, area, country and data type of items stored as
 * enabled. A shared store of two countries and six items goes into every Runs.run spec, while
 * OperationRunner.validate returns the entities so a test can read fields the validator changed.
 */
package kd.swc.hsbs.opplugin.validator.basedata.fetchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.runner.OperationRunner;
import kd.bos.runner.Runs;

class FetchItemValidatorTest {
    /**
     * Items 31 to 35 are stored enabled and 36 disabled, all with area type "2", country 1 and
     * datatype 1010, so the override test can vary one field per row against the same baseline.
     */
    private static final String STORE = """
            "store": {"bd_country": [{"id": 1, "number": "001"}, {"id": 2, "number": "002"}],
             "hsbs_fetchitem": [
              {"id": 31, "number": "FI31", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
              {"id": 32, "number": "FI32", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
              {"id": 33, "number": "FI33", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
              {"id": 34, "number": "FI34", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
              {"id": 35, "number": "FI35", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
              {"id": 36, "number": "FI36", "enable": "0", "areatype": "2", "country": 1, "datatype": 1010}]}""";

    /**
     * head supplies extra top-level keys such as lang or variables. It and STORE are joined with
     * commas by the template, so head must be one or more comma-joined key-value pairs with no
     * trailing comma.
     */
    private static List<String> run(String head, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_fetchitem", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.fetchconfig.FetchItemValidator",
                 %s, %s, "data": [%s]}""".formatted(head, STORE, data));
    }

    @Test
    void saveChecksAreaNameNumberAndDataTypeInOrder() throws Exception {
        // Each row here reports one message, and the rows show the check order: data type,
        // area/country, name, number. FI01 (area "2", country 1, datatype 1020) fails on data
        // type, while FI04 (area "1", datatype 1020) does not. FI02 also has a bracket in its name
        // but fails first on a country given with area "1". FI04's bracketed name is its first
        // failure, and FI 05 fails only on the space in its number.
        assertEquals(List.of("#1 FI01 Error: 数据类型，编码错误。",
                "#2 FI02 Error: 当国家/地区类型是通用时，国家/地区编码只能为空。",
                "#3 FI03 Error: 当国家/地区类型是指定时，国家/地区编码不能为空。",
                "#4 FI04 FatalError: 名称不能包含特殊字符“【”、“[”、“]”、“】”。",
                "#5 FI 05 Error: 编码中不能包含特殊字符或空格。",
                "#6 FI06 ok"), run("\"lang\": \"zh_CN\"", """
                {"number": "FI01", "name": "甲", "areatype": "2", "country": 1, "datatype": 1020},
                {"number": "FI02", "name": "乙【", "areatype": "1", "country": 1, "datatype": 1010},
                {"number": "FI03", "name": "丙", "areatype": "2", "datatype": 1010},
                {"number": "FI04", "name": "丁【一】", "areatype": "1", "datatype": 1020},
                {"number": "FI 05", "name": "戊", "areatype": "1", "datatype": 1020},
                {"number": "FI06", "name": "己", "areatype": "2", "country": 1, "datatype": 1010}"""));
        // Under en_US the name message lists only the square brackets. This row has no datatype
        // yet still reaches the name check.
        assertEquals(List.of("#1 FI04 FatalError: 名称不能包含特殊字符“[”、“]”。"),
                run("\"lang\": \"en_US\"", "{\"number\": \"FI04\", \"name\": \"[a]\", \"areatype\": \"1\"}"));
    }

    @Test
    void saveClearsPrecisionAndRoundingOfTextAndDate() throws Exception {
        // Every row has precision 2 and dataround 1010, and only the datatype differs: 1030 for
        // the text row, 1050 for the date row and 1010 for the numeric one.
        String row = "{\"number\": \"FI%d\", \"areatype\": \"1\", \"datatype\": %d, \"dataprecision\": 2, \"dataround\": 1010}";
        ExtendedDataEntity[] items = OperationRunner.validate("""
                {"entity": "hsbs_fetchitem", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.fetchconfig.FetchItemValidator",
                 "data": [%s, %s, %s]}""".formatted(row.formatted(1, 1030), row.formatted(2, 1050), row.formatted(3, 1010)));
        DynamicObject text = items[0].getDataEntity();
        DynamicObject date = items[1].getDataEntity();
        DynamicObject number = items[2].getDataEntity();
        // The validator writes back to the entity as well as reporting. It empties precision on
        // the text row and rounding on the date row, but keeps both on the numeric row.
        assertNull(text.get("dataprecision"));
        assertNull(date.get("dataround"));
        assertNotNull(number.get("dataprecision"));
        assertNotNull(number.get("dataround"));
    }

    @Test
    void overrideImportKeepsNumberAreaCountryAndDataTypeOfStoredEnabledItem() throws Exception {
        // Rows 1 to 4 each change one locked field of a stored enabled item: number, area type
        // (with country dropped), country and data type. Row 5 changes only the name, and row 6
        // targets disabled item 36. Row 7 repeats id 33 with enable "0".
        String data = """
                {"id": 31, "number": "FI31X", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
                {"id": 32, "number": "FI32", "enable": "1", "areatype": "1", "datatype": 1010},
                {"id": 33, "number": "FI33", "enable": "1", "areatype": "2", "country": 2, "datatype": 1010},
                {"id": 34, "number": "FI34", "enable": "1", "areatype": "2", "country": 1, "datatype": 1050},
                {"id": 35, "number": "FI35", "name": "新名", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
                {"id": 36, "number": "FI36X", "enable": "1", "areatype": "2", "country": 1, "datatype": 1010},
                {"id": 33, "number": "FI33", "enable": "0", "areatype": "2", "country": 2, "datatype": 1010}""";
        // Row 2's message names the area type and row 3's the country. Row 7 changes item 33's
        // country just like row 3 but passes, so the lock also depends on the row's own enable
        // value, not only the stored one.
        assertEquals(List.of("#1 FI31X Error: 启用后不允许修改编码。",
                "#2 FI32 Error: 启用后不允许修改国家/地区。",
                "#3 FI33 Error: 启用后不允许修改国家/地区编码。",
                "#4 FI34 Error: 启用后不允许修改数据类型。",
                "#5 FI35 ok", "#6 FI36X ok", "#7 FI33 ok"), run("\"variables\": {\"importtype\": \"override\"}", data));
        // With importtype "new" none of the seven rows is compared with the store, so all seven
        // end in ok.
        assertEquals(7, run("\"variables\": {\"importtype\": \"new\"}", data).stream().filter(line -> line.endsWith(" ok")).count());
    }
}
