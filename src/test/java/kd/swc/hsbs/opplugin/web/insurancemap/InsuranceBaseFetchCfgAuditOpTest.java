/*
 * Runs the audit operation of base fetch configurations and checks that a base fetch item is held
 * by one audited, enabled configuration, whether that configuration is stored or earlier in the
 * same batch. One test replays a JSON example file. The others build a seven-record batch through
 * audit, which fills in the operation.
 */
package kd.swc.hsbs.opplugin.web.insurancemap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class InsuranceBaseFetchCfgAuditOpTest {
    @Test
    void readmeExampleRefusesTheConfigWhoseItemIsHeld() throws Exception {
        // The relative path resolves against the working directory, so the test must run from the
        // directory that holds examples.
        String run = Files.readString(Path.of("examples/insurance-base-fetch-config-audit.json"), StandardCharsets.UTF_8);
        assertEquals(List.of(
                "#1 CFG-01 FatalError: 基础取数项目“养老保险缴费基数”已被已审核可用的基数取数配置“养老基数取数”使用。",
                "#2 CFG-02 ok"), Runs.run(run));
    }

    static String audit(String operation) throws Exception {
        // Stored config 100 holds item 11. A-03 is already audited and enabled with item 13. A-05
        // has no name, and A-05 to A-07 all use item 12.
        return """
                {"entity": "hsbs_sinsbsfetchcfg", "operation": "%s",
                 "plugin": "kd.swc.hsbs.opplugin.web.insurancemap.InsuranceBaseFetchCfgAuditOp",
                 "store": {
                  "hsbs_basefetchitem": [{"id": 11, "name": "养老", "enable": "1"}, {"id": 12, "name": "医疗", "enable": "1"},
                                         {"id": 13, "name": "工伤", "enable": "1"}],
                  "hsbs_sinsbsfetchcfg": [{"id": 100, "name": "养老取数", "basefetchitem": 11, "status": "C", "enable": "1", "iscurrentversion": true}]},
                 "data": [{"number": "A-01", "name": "无项目"}, {"number": "A-02", "name": "养老新", "basefetchitem": 11},
                          {"number": "A-03", "name": "工伤已审", "basefetchitem": 13, "status": "C", "enable": "1"},
                          {"number": "A-04", "name": "工伤新", "basefetchitem": 13}, {"number": "A-05", "basefetchitem": 12},
                          {"number": "A-06", "name": "医疗新", "basefetchitem": 12}, {"number": "A-07", "name": "医疗重复", "basefetchitem": 12}]}
                """.formatted(operation);
    }

    @Test
    void auditClaimsEachItemOnceAcrossStoreAndBatch() throws Exception {
        // A-01 lacks an item, and A-02 collides with stored config 100. A-04 loses item 13 to
        // A-03, an earlier row of the batch. A-05 passes and does not block A-06, but A-06 then
        // blocks A-07, which is refused naming A-06.
        assertEquals(List.of(
                "#1 A-01 Error: 请填写“基础取数项目”。",
                "#2 A-02 FatalError: 基础取数项目“养老”已被已审核可用的基数取数配置“养老取数”使用。",
                "#3 A-03 ok",
                "#4 A-04 FatalError: 基础取数项目“工伤”已被已审核可用的基数取数配置“工伤已审”使用。",
                "#5 A-05 ok",
                "#6 A-06 ok",
                "#7 A-07 FatalError: 基础取数项目“医疗”已被已审核可用的基数取数配置“医疗新”使用。"), Runs.run(audit("audit")));
    }

    @Test
    void otherOperationsPass() throws Exception {
        // Under submit all seven rows pass, even A-01 without an item.
        assertEquals(7, Runs.run(audit("submit")).stream().filter(line -> line.endsWith(" ok")).count());
    }
}
