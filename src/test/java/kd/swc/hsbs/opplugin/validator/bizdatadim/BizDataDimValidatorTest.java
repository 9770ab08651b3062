/*
 * Tests the business data dimension save validator. It resolves each row's payroll group in the
 * store, and when the spec lists permissions it also checks the user's payroll groups and orgs.
 * Only stored groups with enable "1" and status "C" are found. A row whose id is already stored
 * may not switch to another group.
 */
package kd.swc.hsbs.opplugin.validator.bizdatadim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class BizDataDimValidatorTest {
    /**
     * An empty argument runs without a permissions key; a non-empty one must end with a comma.
     */
    private static List<String> run(String permissions) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_bizdatadim", "operation": "save", %s
                 "plugin": "kd.swc.hsbs.opplugin.validator.bizdatadim.BizDataDimValidator",
                 "store": {"hsas_payrollgrp": [{"id": 7, "number": "PG7", "org": 100, "enable": "1", "status": "C"},
                    {"id": 8, "number": "PG8", "org": 200, "enable": "1", "status": "C"},
                    {"id": 9, "number": "PG9", "org": 100, "enable": "0", "status": "C"},
                    {"id": 10, "number": "PG10", "org": 100, "enable": "1", "status": "B"}],
                  "hsbs_bizdatadim": [{"id": 301, "payrollgroup": 7}]},
                 "data": [{"id": 301, "number": "D1", "payrollgroup": 8}, {"number": "D2", "payrollgroup": 7},
                  {"number": "D3", "payrollgroup": 9}, {"number": "D4", "payrollgroup": 10}]}""".formatted(permissions));
    }

    @Test
    void saveNeedsAnAuditedEnabledUnchangedPayrollGroup() throws Exception {
        // PG9 is disabled and PG10 has status "B", so neither is found. D1 is stored as 301 with
        // group 7 and tries to move to group 8.
        assertEquals(List.of(
                "#1 D1 Error: 更新导入不可修改薪资核算组",
                "#2 D2 ok",
                "#3 D3 Error: 未找到编码为PG9的薪资核算组。",
                "#4 D4 Error: 未找到编码为PG10的薪资核算组。"), run(""));
    }

    @Test
    void userMustHoldThePayrollGroupAndItsOrg() throws Exception {
        // Permissions hold org 100 and groups 7, 8 and 10. D1 fails the org check because PG8
        // belongs to org 200, and that error comes before its group-change error. D3 fails the
        // group check because 9 is absent, and that error comes after its lookup error. D4 still
        // fails only the lookup.
        assertEquals(List.of(
                "#1 D1 Error: 您没有对应薪资核算组的算发薪管理组织权限。",
                "#1 D1 Error: 更新导入不可修改薪资核算组",
                "#2 D2 ok",
                "#3 D3 Error: 未找到编码为PG9的薪资核算组。",
                "#3 D3 Error: 您没有对应薪资核算组的权限。",
                "#4 D4 Error: 未找到编码为PG10的薪资核算组。"),
                run("\"permissions\": {\"orgs\": [100], \"payrollgroups\": [7, 8, 10]},"));
    }
}
