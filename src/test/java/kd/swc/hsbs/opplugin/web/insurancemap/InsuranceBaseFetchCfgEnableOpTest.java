/*
 * Enables five stored base fetch configurations by id and checks that a base fetch item is held by
 * one enabled configuration. The data rows carry only ids, so every field comes from the store.
 */
package kd.swc.hsbs.opplugin.web.insurancemap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class InsuranceBaseFetchCfgEnableOpTest {
    @Test
    void enableRefusesAnItemHeldByAnotherCurrentConfigOrAnEarlierRecord() throws Exception {
        // CFG-11 collides with current config 100 on item 11. CFG-12 passes and takes item 12, so
        // CFG-13 is refused naming 医疗A. CFG-00 shares boid 100 with the holder and passes. CFG-15
        // passes because 旧版, which holds item 13, is not marked as the current version.
        assertEquals(List.of(
                "#1 CFG-11 FatalError: 基础取数项目“养老保险缴费基数”已被已审核可用的基数取数配置“养老基数取数”使用。",
                "#2 CFG-12 ok",
                "#3 CFG-13 FatalError: 基础取数项目“医疗保险缴费基数”已被已审核可用的基数取数配置“医疗A”使用。",
                "#4 CFG-00 ok",
                "#5 CFG-15 ok"), Runs.run("""
                {"entity": "hsbs_sinsbsfetchcfg", "operation": "enable",
                 "plugin": "kd.swc.hsbs.opplugin.web.insurancemap.InsuranceBaseFetchCfgEnableOp",
                 "store": {
                  "hsbs_basefetchitem": [{"id": 11, "name": "养老保险缴费基数"}, {"id": 12, "name": "医疗保险缴费基数"}],
                  "hsbs_sinsbsfetchcfg": [
                   {"id": 100, "boid": 100, "name": "养老基数取数", "basefetchitem": 11, "status": "C", "enable": "1", "iscurrentversion": true},
                   {"id": 101, "boid": 101, "name": "旧版", "basefetchitem": 13, "status": "C", "enable": "1"},
                   {"id": 401, "boid": 401, "number": "CFG-11", "basefetchitem": 11, "status": "C", "enable": "0"},
                   {"id": 402, "boid": 402, "number": "CFG-12", "name": "医疗A", "basefetchitem": 12, "status": "C", "enable": "0"},
                   {"id": 403, "boid": 403, "number": "CFG-13", "basefetchitem": 12, "status": "C", "enable": "0"},
                   {"id": 404, "boid": 100, "number": "CFG-00", "basefetchitem": 11, "status": "C", "enable": "0"},
                   {"id": 405, "boid": 405, "number": "CFG-15", "basefetchitem": 13, "status": "C", "enable": "0"}]},
                 "data": [{"id": 401}, {"id": 402}, {"id": 403}, {"id": 404}, {"id": 405}]}
                """));
    }
}
