/*
 * Runs the standard item save validator against three stored items, passing the language in so the
 * bracket message can be checked per language. A data row with an id is compared with the stored
 * row of that id, and the expected lines give each message in order.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class StandardItemSaveValidatorTest {
    private static List<String> save(String lang, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_standarditem", "operation": "save", "lang": "%s",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.StandardItemSaveValidator",
                 "store": {"hsbs_standarditem": [
                   {"id": 101, "areatype": "2", "country": 1000001, "biztype": ",1,", "fixeditem": "1", "enable": "1"},
                   {"id": 102, "areatype": "2", "country": 1000001, "biztype": ",1,2,", "fixeditem": "2", "enable": "1"},
                   {"id": 103, "areatype": "2", "country": 1000001, "biztype": ",1,", "fixeditem": "1", "enable": "10"}]},
                 "data": [%s]}
                """.formatted(lang, data));
    }

    @Test
    void saveComparesStoredItemsAndChecksAreaAndFixedItem() throws Exception {
        // SI_01 matches stored 101 and passes. SI_02 changes the country and biztype of stored 102
        // (enable "1") and gets two messages. SI_03 changes the biztype of stored 103 (enable
        // "10") and passes. SI_04 has areatype "1" with a country. SI_05 has areatype "2" without
        // a country, plus biztype ",1," without a fixeditem. SI_07 reuses id 101 with the country
        // given as an object and passes, so the country is compared by id.
        assertEquals(List.of(
                "#1 SI_01 ok",
                "#2 SI_02 Error: 不能修改“国家/地区类型”、“国家/地区”。",
                "#2 SI_02 Error: 修改待启用数据的“适用业务类型”和“固定项目”字段。",
                "#3 SI_03 ok",
                "#4 SI_04 Error: 名称不能包含特殊字符“【”、“[”、“]”、“】”。",
                "#4 SI_04 Error: 国家/地区类型为“通用”时不允许填写国家/地区信息。",
                "#5 SI_05 Error: 国家/地区类型为“指定”时，国家/地区为必录信息，请录入国家/地区。",
                "#5 SI_05 Error: 适用业务类型为“薪酬管理”时，固定项目为必录信息，请录入固定项目。",
                "#6 SI_07 ok"), save("zh_CN", """
                {"id": 101, "number": "SI_01", "areatype": "2", "country": 1000001, "biztype": ",1,", "fixeditem": "1", "enable": "1"},
                {"id": 102, "number": "SI_02", "areatype": "2", "country": 1000002, "biztype": ",2,", "fixeditem": "2", "enable": "1"},
                {"id": 103, "number": "SI_03", "areatype": "2", "country": 1000001, "biztype": ",3,", "fixeditem": "1", "enable": "10"},
                {"number": "SI_04", "name": "绩效[月度]", "areatype": "1", "country": 1000001, "biztype": ",2,", "enable": "10"},
                {"number": "SI_05", "areatype": "2", "biztype": ",1,", "enable": "10"},
                {"id": 101, "number": "SI_07", "areatype": "2", "country": {"id": 1000001, "name": "中国"}, "biztype": ",1,", "fixeditem": "1", "enable": "1"}
                """));
    }

    @Test
    void otherLanguagesNameTheAsciiBrackets() throws Exception {
        // With en_US the same bracketed name names only the ASCII brackets, not the full-width
        // ones seen under zh_CN.
        assertEquals(List.of("#1 SI_06 Error: 名称不能包含特殊字符“[”、“]”。"), save("en_US",
                "{\"number\": \"SI_06\", \"name\": \"绩效[月度]\", \"areatype\": \"1\", \"biztype\": \",2,\", \"enable\": \"10\"}"));
    }
}
