/*
 * Tests the calculation-result fetch config validator for save, enable and disable against a store
 * of three fetch items and three configs. Save needs item-mapping rows. Enable refuses a batch and
 * rejects a config whose fetch items an enabled config already maps. Disable accepts only configs
 * stored as enabled.
 */
package kd.swc.hsbs.opplugin.validator.basedata.fetchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class CalResultFetchConfigValidatorTest {
    /**
     * Both the operation name and the data rows are substituted into the spec, so one store serves
     * every test.
     */
    private static List<String> run(String operation, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_calresultfetchconfig", "operation": "%s",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.fetchconfig.CalResultFetchConfigValidator",
                 "store": {
                  "hsbs_fetchitem": [{"id": 1, "name": "应发工资"}, {"id": 2, "name": "实发工资"}, {"id": 3, "name": "个税"}],
                  "hsbs_calresultfetchconfig": [
                   {"id": 10, "number": "CR-00", "enable": "1", "calitemmatchentry": [{"fetchitem": 1}, {"fetchitem": 2}]},
                   {"id": 11, "number": "CR-01", "enable": "0", "calitemmatchentry": [{"fetchitem": 2}, {"fetchitem": 3}, {"fetchitem": 1}]},
                   {"id": 12, "number": "CR-02", "enable": "0", "calitemmatchentry": [{"fetchitem": 3}]}]},
                 "data": [%s]}""".formatted(operation, data));
    }

    @Test
    void saveNeedsItemMappingRows() throws Exception {
        assertEquals(List.of("#1 CR-01 ok", "#2 CR-02 FatalError: 请填写“计算项目映射取数项目”。"), run("save",
                "{\"number\": \"CR-01\", \"calitemmatchentry\": [{\"fetchitem\": 1}]}, {\"number\": \"CR-02\"}"));
    }

    @Test
    void enableTakesOneConfigWhoseItemsNoEnabledConfigMaps() throws Exception {
        // Two ids give a single refused line instead of one result per row.
        assertEquals(List.of("refused: 不允许批量启用，请重新选择数据。"), run("enable", "{\"id\": 11}, {\"id\": 12}"));
        // CR-01 maps items 2, 3 and 1, and enabled CR-00 already maps 1 and 2. So the message
        // lists those two names, 实发工资 before 应发工资, and leaves out item 3.
        assertEquals(List.of("#1 CR-01 Error: 存在以下取数项目已经被使用：实发工资、应发工资，请确认后重试。"),
                run("enable", "{\"id\": 11}"));
        // CR-02 maps only item 3, which no enabled config uses.
        assertEquals(List.of("#1 CR-02 ok"), run("enable", "{\"id\": 12}"));
    }

    @Test
    void disableTakesOnlyEnabledConfigs() throws Exception {
        // CR-00 is stored with enable "1" and can be disabled; CR-01 with "0" is refused.
        assertEquals(List.of("#1 CR-00 ok", "#2 CR-01 Error: 只能禁用已启用的数据。"), run("disable", "{\"id\": 10}, {\"id\": 11}"));
    }
}
