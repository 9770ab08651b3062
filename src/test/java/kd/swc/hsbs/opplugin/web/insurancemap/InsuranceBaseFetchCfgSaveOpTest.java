/*
 * Runs save and changesave of base fetch configurations against one shared store. The checks cover
 * required fields, the country, whether the selected source is available to the org and country,
 * fields that may not change on an existing record, and the one-holder rule for items. The last
 * test calls OperationRunner.validate directly to inspect the record after validation instead of
 * the result lines.
 */
package kd.swc.hsbs.opplugin.web.insurancemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.OperationRunner;
import kd.bos.runner.Runs;

class InsuranceBaseFetchCfgSaveOpTest {
    /**
     * Accumulator 21 belongs to org 1 and country 1000001, and 22 to org 2. Standard item 31 has
     * country 1000002. Record 300 is the saved CFG-04, with control strategy 5 and item 11.
     */
    static final String STORE = """
            "store": {
              "hsbs_basefetchitem": [{"id": 11, "name": "养老保险缴费基数", "enable": "1"}, {"id": 12, "name": "医疗保险缴费基数", "enable": "1"}],
              "hsbs_accumulator": [{"id": 21, "createorg": 1, "country": 1000001}, {"id": 22, "createorg": 2}],
              "hsbs_standarditem": [{"id": 31, "country": 1000002}],
              "hsbs_sinsbsfetchcfg": [
                {"id": 100, "boid": 100, "name": "养老基数取数", "basefetchitem": 11, "status": "C", "enable": "1", "iscurrentversion": true},
                {"id": 300, "boid": 300, "number": "CFG-04", "createorg": 1, "ctrlstrategy": "5", "basefetchitem": 11}]
            },
            """;

    /**
     * Builds the JSON by concatenation, so STORE and the data go in unchanged. STORE's trailing
     * comma joins it to the data member.
     */
    static String run(String operation, String data) {
        return "{\"entity\": \"hsbs_sinsbsfetchcfg\", \"operation\": \"" + operation + "\","
                + " \"plugin\": \"kd.swc.hsbs.opplugin.web.insurancemap.InsuranceBaseFetchCfgSaveOp\"," + STORE
                + " \"data\": [" + data + "]}";
    }

    @Test
    void saveChecksEachConfigThenTheDuplicateItem() throws Exception {
        // Fields of a valid config that uses accumulator 21 of org 1. Rows that repeat a key after
        // base, such as country or fetchsrc, show in the expected lines that the later value is
        // used.
        String base = "\"createorg\": 1, \"country\": 1000001, \"fetchsrc\": \"accumulator\", \"accumulator\": 21, \"name\": \"N\"";
        // CFG-01 gets a single line for its missing name and source, even though its country and
        // accumulator are also wrong. CFG-02 fails for its country and for org 2's accumulator.
        // CFG-05's accumulator 0 counts as missing. CFG-04 changes record 300's item and strategy.
        // CFG-06 collides with config 100 on item 11.
        assertEquals(List.of(
                "#1 CFG-01 Error: 请填写“名称、取数来源”。",
                "#2 CFG-02 FatalError: 国家/地区只能为中国。",
                "#2 CFG-02 FatalError: 累加器在当前创建组织下不可用，请重新选择。",
                "#3 CFG-03 FatalError: “标准项目”的国家/地区与基数取数配置的国家/地区不一致。",
                "#4 CFG-05 FatalError: 请填写“累加器”。",
                "#5 CFG-04 Error: 不允许修改“基础取数项目、控制策略”。",
                "#6 CFG-06 FatalError: 基础取数项目“养老保险缴费基数”已被已审核可用的基数取数配置“养老基数取数”使用。",
                "#7 CFG-07 ok"), Runs.run(run("save", String.join(",",
                "{\"number\": \"CFG-01\", \"createorg\": 1, \"country\": 1000002, \"basefetchitem\": 12, \"accumulator\": 22}",
                "{\"number\": \"CFG-02\", " + base + ", \"country\": 1000002, \"basefetchitem\": 12, \"accumulator\": 22}",
                "{\"number\": \"CFG-03\", " + base + ", \"basefetchitem\": 12, \"fetchsrc\": \"standarditem\", \"standarditem\": 31}",
                "{\"number\": \"CFG-05\", " + base + ", \"basefetchitem\": 12, \"accumulator\": 0}",
                "{\"id\": 300, \"boid\": 300, \"number\": \"CFG-04\", " + base + ", \"basefetchitem\": 12, \"ctrlstrategy\": \"1\"}",
                "{\"number\": \"CFG-06\", " + base + ", \"basefetchitem\": 11, \"enable\": \"1\"}",
                "{\"number\": \"CFG-07\", " + base + ", \"basefetchitem\": 12, \"enable\": \"1\"}"))));
    }

    @Test
    void changeSaveAlsoLocksTheNumber() throws Exception {
        // Item and strategy match record 300, so only the changed number is refused; under
        // changesave the number is also locked.
        assertEquals(List.of("#1 CFG-40 Error: 不允许修改“编码”。"), Runs.run(run("changesave",
                "{\"id\": 300, \"boid\": 300, \"number\": \"CFG-40\", \"name\": \"N\", \"createorg\": 1, \"country\": 1000001,"
                + " \"ctrlstrategy\": \"5\", \"basefetchitem\": 11, \"fetchsrc\": \"accumulator\", \"accumulator\": 21}")));
    }

    @Test
    void fieldsOfTheSourcesNotSelectedAreCleared() throws Exception {
        // Element 0 is the single data row, and its data entity shows the record as the operation
        // left it.
        DynamicObject cfg = OperationRunner.validate(run("save",
                "{\"number\": \"C\", \"name\": \"N\", \"createorg\": 1, \"country\": 1000001, \"basefetchitem\": 12,"
                + " \"fetchsrc\": \"standarditem\", \"standarditem\": 31, \"accumulator\": 21}"))[0].getDataEntity();
        // fetchsrc is standarditem, so the accumulator 21 sent along is cleared while standard
        // item 31 is kept.
        assertNull(cfg.getDynamicObject("accumulator"));
        assertEquals(31L, cfg.getLong("standarditem.id"));
    }
}
