/*
 * Tests the custom fetch config validator across save, enable, disable and delete, using a store
 * of three fetch items and three configs in different enable states. Save checks that output and
 * input parameter codes contain only letters, and that codes and names are unique within each
 * entry. The other operations look up stored configs by id. Results are either the ordered per-row
 * lines or a single refused line.
 */
package kd.swc.hsbs.opplugin.validator.basedata.fetchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class CustFetchConfigValidatorTest {
    /**
     * The operation and the raw data rows are spliced into the template, so callers pass
     * comma-separated objects without brackets.
     */
    private static List<String> run(String operation, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_custfetchconfig", "operation": "%s",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.fetchconfig.CustFetchConfigValidator",
                 "store": {
                  "hsbs_fetchitem": [{"id": 1, "name": "出勤天数"}, {"id": 2, "name": "加班小时"}, {"id": 3, "name": "请假天数"}],
                  "hsbs_custfetchconfig": [
                   {"id": 20, "number": "CF-00", "enable": "1", "fetchfieldentry": [{"id": 201, "fetchitem": 1}, {"id": 202, "fetchitem": 2}]},
                   {"id": 21, "number": "CF-01", "enable": "10",
                    "fetchfieldentry": [{"id": 211, "fetchitem": 2}, {"id": 212, "fetchitem": 3}, {"id": 213, "fetchitem": 1}]},
                   {"id": 22, "number": "CF-02", "enable": "0", "fetchfieldentry": [{"id": 221, "fetchitem": 3}]}]},
                 "data": [%s]}""".formatted(operation, data));
    }

    @Test
    void saveChecksParameterCodesAndNames() throws Exception {
        // Within CF-02, output errors come before input errors. Within each entry the order is
        // letters-only, then duplicate code, then duplicate name. A duplicate is reported once per
        // value, so code "a" on two rows gives one error. "p q" fails the letters-only check
        // because of its space. CF-01 uses "days" in both entries and passes, so uniqueness is
        // checked per entry, not across entries.
        assertEquals(List.of("#1 CF-01 ok",
                "#2 CF-02 Error: 出参“a1”只能填写英文字母。",
                "#2 CF-02 Error: 出参“a”不能重复。",
                "#2 CF-02 Error: 出参名称“X”不能重复。",
                "#2 CF-02 Error: 入参“p q”只能填写英文字母。",
                "#2 CF-02 Error: 入参“p”不能重复。",
                "#2 CF-02 Error: 入参名称“丙”不能重复。"), run("save", """
                {"number": "CF-01", "fetchfieldentry": [{"outputparam": "days", "outputparamname": "天数"}],
                 "inputfieldentry": [{"inputparam": "days", "inputparamname": "天数"}]},
                {"number": "CF-02",
                 "fetchfieldentry": [{"outputparam": "a1", "outputparamname": "甲"}, {"outputparam": "a", "outputparamname": "X"},
                   {"outputparam": "a", "outputparamname": "Y"}, {"outputparam": "b", "outputparamname": "X"}],
                 "inputfieldentry": [{"inputparam": "p q", "inputparamname": "乙"}, {"inputparam": "p", "inputparamname": "丙"},
                   {"inputparam": "p", "inputparamname": "丁"}, {"inputparam": "q", "inputparamname": "丙"}]}"""));
    }

    @Test
    void enableTakesOneConfigWhoseItemsNoEnabledConfigUses() throws Exception {
        // A two-row enable is refused as a whole before any row is examined.
        assertEquals(List.of("refused: 不允许批量启用，请重新选择数据。"), run("enable", "{\"id\": 21}, {\"id\": 22}"));
        // Unlike the calculation-result config, this conflict is a FatalError. CF-01 shares items
        // 2 and 1 with enabled CF-00, and the names are listed in that order.
        assertEquals(List.of("#1 CF-01 FatalError: 存在以下取数项目已经被使用：加班小时、出勤天数，请确认后重试。"),
                run("enable", "{\"id\": 21}"));
        assertEquals(List.of("#1 CF-02 ok"), run("enable", "{\"id\": 22}"));
    }

    @Test
    void disableTakesStoredEnabledConfigs() throws Exception {
        // Id 29 is not stored, so its result line shows the id where a number would be; it is
        // refused like CF-01, whose stored enable is "10".
        assertEquals(List.of("#1 CF-00 ok", "#2 CF-01 Error: 只能禁用已启用的数据。", "#3 29 Error: 只能禁用已启用的数据。"),
                run("disable", "{\"id\": 20}, {\"id\": 21}, {\"id\": 29}"));
    }

    @Test
    void deleteTakesStoredPendingConfigs() throws Exception {
        // Only CF-01, stored with enable "10", may be deleted; CF-00 with "1" and CF-02 with "0"
        // get the same refusal.
        String refused = " Error: 只有待启用的数据才可以删除,启用过的数据只能禁用。";
        assertEquals(List.of("#1 CF-00" + refused, "#2 CF-01 ok", "#3 CF-02" + refused),
                run("delete", "{\"id\": 20}, {\"id\": 21}, {\"id\": 22}"));
    }
}
