/*
 * Checks that enabling, auditing or confirming a change of a social insurance mapping scheme is
 * refused when another scheme of the same org and country is audited and enabled, or would become
 * so in the same batch. run formats one five-scheme batch with the given operation, status and
 * enable values. The store holds two audited, enabled schemes.
 */
package kd.swc.hsbs.opplugin.validator.insurancemap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class InsuranceItemMappingSchemeValidatorTest {
    static final String REFUSED = " Error: 无法操作。已存在相同国家/地区下已审核可用的社保项目映射方案。请检查算发薪管理组织是否相同。";

    /**
     * S-11 and S-15 share org 1 with stored scheme 1, which is current. S-14 shares org 3 with
     * stored scheme 2, which is not current. S-12 and S-13 share org 2 only with each other. S-15
     * also shares boid 1 with stored scheme 1.
     */
    static List<String> run(String operation, String status, String enable) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_insurproscheme", "operation": "%s",
                 "plugin": "kd.swc.hsbs.opplugin.validator.insurancemap.InsuranceItemMappingSchemeValidator",
                 "store": {"hsbs_insurproscheme": [
                   {"id": 1, "boid": 1, "org": 1, "country": 1000001, "status": "C", "enable": "1", "iscurrentversion": true},
                   {"id": 2, "boid": 2, "org": 3, "country": 1000001, "status": "C", "enable": "1", "iscurrentversion": false}]},
                 "data": [{"id": 11, "boid": 11, "number": "S-11", "org": 1, "country": 1000001, "status": "%2$s", "enable": "%3$s"},
                          {"id": 12, "boid": 12, "number": "S-12", "org": 2, "country": 1000001, "status": "%2$s", "enable": "%3$s"},
                          {"id": 13, "boid": 13, "number": "S-13", "org": 2, "country": 1000001, "status": "%2$s", "enable": "%3$s"},
                          {"id": 14, "boid": 14, "number": "S-14", "org": 3, "country": 1000001, "status": "%2$s", "enable": "%3$s"},
                          {"id": 15, "boid": 1, "number": "S-15", "org": 1, "country": 1000001, "status": "%2$s", "enable": "%3$s"}]}
                """.formatted(operation, status, enable));
    }

    @Test
    void enableRefusesBatchTwinsAndStoredSchemesOfTheSameOrgAndCountry() throws Exception {
        // S-14 passes because stored scheme 2 is not the current version. S-12 and S-13 refuse
        // each other although neither is stored, so batch rows are also compared with one another.
        assertEquals(List.of("#1 S-11" + REFUSED, "#2 S-12" + REFUSED, "#3 S-13" + REFUSED, "#4 S-14 ok", "#5 S-15" + REFUSED),
                run("enable", "C", "0"));
    }

    @Test
    void auditOfSubmittedSchemesChecksTheSameWay() throws Exception {
        // Auditing schemes in status B with enable 1 gives the same lines as enable. In the second
        // batch S-21 and S-22 share org 5 yet both pass, with S-22 in status A.
        assertEquals(List.of("#1 S-11" + REFUSED, "#2 S-12" + REFUSED, "#3 S-13" + REFUSED, "#4 S-14 ok", "#5 S-15" + REFUSED),
                run("audit", "B", "1"));
        assertEquals(List.of("#1 S-21 ok", "#2 S-22 ok"), Runs.run("""
                {"entity": "hsbs_insurproscheme", "operation": "audit",
                 "plugin": "kd.swc.hsbs.opplugin.validator.insurancemap.InsuranceItemMappingSchemeValidator",
                 "data": [{"id": 21, "boid": 21, "number": "S-21", "org": 5, "country": 1000001, "status": "B", "enable": "1"},
                          {"id": 22, "boid": 22, "number": "S-22", "org": 5, "country": 1000001, "status": "A", "enable": "1"}]}
                """));
    }

    @Test
    void confirmChangeChecksOtherStoredSchemesOnlyAndOtherCasesPass() throws Exception {
        // Under auditconfirmchange only S-11 is refused. S-15 has the same boid as stored scheme
        // 1, so that scheme counts as its own. The batch twins S-12 and S-13 are not compared.
        assertEquals(List.of("#1 S-11" + REFUSED, "#2 S-12 ok", "#3 S-13 ok", "#4 S-14 ok", "#5 S-15 ok"),
                run("auditconfirmchange", "C", "1"));
        // With status A, enable passes all five rows.
        assertEquals(5, run("enable", "A", "0").stream().filter(line -> line.endsWith(" ok")).count());
    }
}
