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
        String run = Files.readString(Path.of("examples/insurance-base-fetch-config-audit.json"), StandardCharsets.UTF_8);
        assertEquals(List.of(
                "#1 CFG-01 FatalError: 基础取数项目“养老保险缴费基数”已被已审核可用的基数取数配置“养老基数取数”使用。",
                "#2 CFG-02 ok"), Runs.run(run));
    }
}
