/*
 * Exercises the tax item mapping scheme validator on save, audit, unaudit and import. One store
 * holds an org, salary items, tax categories, tax items and one existing scheme. In salarymapentry
 * each row links a salary item, a tax category and a tax item through pre fields, while
 * taxmapentry rows use after fields. run fills in the operation, the variables and the data, and
 * puts SUBMIT and RETURN into the tax items' caltaxtype.
 */
package kd.swc.hsbs.opplugin.validator.taxmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class TaxItemMappingSchemeValidatorTest {
    /**
     * Positional %s and %3$s place SUBMIT on TI-01 and TI-03 to TI-05, and RETURN on TI-02 only.
     */
    static final String SUBMIT = "1102850557313347584";
    static final String RETURN = "1102850747902521344";

    /**
     * variables holds JSON members for the variables object: empty for a plain save and importtype
     * new for import. The stored scheme 900, for org 2 and country 86, is current and enabled.
     */
    static List<String> run(String operation, String variables, String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_taxprojscheme", "operation": "%s", "variables": {%s},
                 "plugin": "kd.swc.hsbs.opplugin.validator.taxmap.TaxItemMappingSchemeValidator",
                 "store": {
                  "bos_org": [{"id": 2, "name": "华北中心"}],
                  "hsbs_salaryitem": [
                   {"id": 51, "number": "SI-01", "name": "基本工资", "enable": "1", "status": "C", "createorg": 1, "areatype": "2", "country": 86, "taxtag": "1", "calblock": "0", "datatype": 1020},
                   {"id": 52, "number": "SI-02", "name": "奖金", "enable": "1", "status": "C", "createorg": 1, "areatype": "1", "taxtag": "1", "calblock": "0", "datatype": 1020},
                   {"id": 53, "number": "SI-03", "name": "停用项目", "enable": "0", "status": "C", "createorg": 1},
                   {"id": 54, "number": "SI-04", "name": "他组织项目", "enable": "1", "status": "C", "createorg": 2, "areatype": "2", "country": 86},
                   {"id": 55, "number": "SI-05", "name": "个税", "enable": "1", "status": "C", "createorg": 1, "areatype": "1", "taxtag": "2", "calblock": "1", "datatype": 1020},
                   {"id": 56, "number": "SI-06", "name": "日本工资", "enable": "1", "status": "C", "createorg": 1, "areatype": "2", "country": 81, "taxtag": "1", "calblock": "0", "datatype": 1020}],
                  "sit_taxcategory": [{"id": 71, "name": "居民", "taxpayertype": 81}, {"id": 72, "name": "非居民", "taxpayertype": 82}],
                  "sit_taxitem": [
                   {"id": 61, "number": "TI-01", "name": "本期收入", "enable": "1", "status": "C", "caltaxtype": %s, "countrytype": "1", "country": 86, "datatype": 1020, "taxcategories": [71]},
                   {"id": 62, "number": "TI-02", "name": "应纳税额", "enable": "1", "status": "C", "caltaxtype": %s, "countrytype": "1", "country": 86, "datatype": 1020, "taxcategories": [71, 72]},
                   {"id": 63, "number": "TI-03", "name": "停用个税项目", "enable": "0", "status": "C", "caltaxtype": %3$s, "datatype": 1020, "taxcategories": [71]},
                   {"id": 64, "number": "TI-04", "name": "日本收入", "enable": "1", "status": "C", "caltaxtype": %3$s, "countrytype": "1", "country": 81, "datatype": 1020},
                   {"id": 65, "number": "TI-05", "name": "数值收入", "enable": "1", "status": "C", "caltaxtype": %3$s, "datatype": 1010}],
                  "hsbs_taxprojscheme": [{"id": 900, "boid": 900, "org": 2, "country": 86, "enable": "1", "iscurrentversion": true}]},
                 "data": [%s]}
                """.formatted(operation, variables, SUBMIT, RETURN, data));
    }

    /**
     * Row 5001 in the import test is given a nonzero id, and the expected lines treat it as
     * already existing data, while id 0 marks a new row.
     */
    static String pre(int item, int category, int taxItem, int id) {
        return "{\"id\": %d, \"presalaryitem\": %d, \"pretaxcategory\": %d, \"pretaxitem\": %d}".formatted(id, item, category, taxItem);
    }

    static String after(int item, int category, int taxItem, int id) {
        return "{\"id\": %d, \"aftersalaryitem\": %d, \"aftertaxcategory\": %d, \"aftertaxitem\": %d}".formatted(id, item, category, taxItem);
    }

    /**
     * TM-01's rows 1 and 2 are identical (51, 71, 61), row 3 uses disabled item 53, and row 4 uses
     * org 2's item 54 with disabled tax item 63. TM-02 has only a tax-to-salary row. TM-03 reuses
     * row 1 and adds item 52 with category 72; its taxmapentry is TM-01's.
     */
    static final String SCHEMES = """
            {"boid": 1, "number": "TM-01", "org": 1, "country": 86, "salarymapentry": [%s, %s, %s, %s], "taxmapentry": [%s]},
            {"boid": 2, "number": "TM-02", "org": 2, "country": 86, "taxmapentry": [%5$s]},
            {"boid": 3, "number": "TM-03", "org": 1, "country": 86, "salarymapentry": [%1$s, %s], "taxmapentry": [%5$s]}
            """.formatted(pre(51, 71, 61, 0), pre(51, 71, 61, 0), pre(53, 72, 61, 0), pre(54, 72, 63, 0),
            after(55, 71, 62, 0), pre(52, 72, 61, 0));

    @Test
    void saveChecksTheSchemeAndTheRowsOfBothEntries() throws Exception {
        // Row numbers are one-based and bracketed, and TM-01's repeated pair is reported both for
        // taxpayer type and for category with tax item. TM-02 collides with stored scheme 900,
        // lacks a salary entry and uses item 55 of org 1. TM-03 passes because its two rows differ
        // in category.
        assertEquals(List.of(
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，第[1, 2]行薪酬项目对应的纳税人类型不能相同。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，第[1, 2]行个税种类和个税项目不能完全相同。",
                "#1 TM-01 Error: 无法找到薪酬项目编码为SI-03的薪酬项目。请确认该数据已审核并处于可用状态。",
                "#1 TM-01 Error: 无法找到个税项目编码为TI-03的个税项目。请确认该数据已审核并处于可用状态。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置：第4行，薪酬项目他组织项目不在当前算发薪管理组织权限中。请更换薪酬项目后重新操作。",
                "#2 TM-02 Error: 当前组织与国家/地区下已存在其他映射方案，请切换算发薪管理组织或修改已有方案。",
                "#2 TM-02 Error: 薪酬项目到个税项目设置分录或个税项目到薪酬项目设置分录为空，无法进行操作。",
                "#2 TM-02 Error: 个税项目到薪酬项目设置：第1行，薪酬项目个税不在当前算发薪管理组织权限中，请更换薪酬项目后再重新操作。",
                "#3 TM-03 ok"), run("save", "", SCHEMES));
    }

    @Test
    void auditChecksOnlyTheSchemeAndRepeatedPairsAndUnauditIsRefused() throws Exception {
        // Audit keeps the scheme-level checks and the repeated-pair checks but drops the lookups
        // of disabled items and of org permission that save makes.
        assertEquals(List.of(
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，第[1, 2]行薪酬项目对应的纳税人类型不能相同。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，第[1, 2]行个税种类和个税项目不能完全相同。",
                "#2 TM-02 Error: 当前组织与国家/地区下已存在其他映射方案，请切换算发薪管理组织或修改已有方案。",
                "#2 TM-02 Error: 薪酬项目到个税项目设置分录或个税项目到薪酬项目设置分录为空，无法进行操作。",
                "#3 TM-03 ok"), run("audit", "", SCHEMES));
        // Unaudit is refused for every scheme whatever its content.
        assertEquals(List.of("#1 TM-01 Error: 不支持反审核。", "#2 TM-02 Error: 不支持反审核。", "#3 TM-03 Error: 不支持反审核。"),
                run("unaudit", "", SCHEMES));
    }

    @Test
    void importFiltersEachRowAndChecksOverlapsWithExistingRows() throws Exception {
        // Seven rows for TM-01 under org 2, each failing one import filter. Item 56 has country
        // 81, item 55 has the wrong tax tag and block, and tax item 62 carries RETURN. Tax item 64
        // has country 81, and tax item 65's datatype differs from item 51's. Category 72 is not
        // among tax item 61's categories, and item 52 belongs to org 1 rather than 华北中心.
        String rows = String.join(", ", pre(56, 71, 61, 0), pre(55, 71, 61, 0), pre(51, 71, 62, 0), pre(51, 71, 64, 0),
                pre(51, 71, 65, 0), pre(51, 72, 61, 0), pre(52, 71, 61, 0));
        // Filter messages come in row order, followed by the duplicate checks of the salary-to-tax
        // entry. The tax-to-salary rows fail as well: item 51 has the wrong tag and block, and tax
        // item 61 carries SUBMIT. TM-03 repeats items 51 and 52, and row 5001 also clashes with
        // existing data.
        assertEquals(List.of(
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，薪酬项目日本工资的国家/地区与映射方案的国家/地区不一致，不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，应使用个税标签为个税源项目且计算区段为税前的薪酬项目，薪酬项目个税不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，应使用用途为“提交税局”的个税项目，个税项目应纳税额不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，个税项目日本收入的国家/地区与映射方案的国家/地区不一致，不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目基本工资与个税项目数值收入的数据类型不一致，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，个税项目本期收入未包含个税种类非居民，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，薪酬项目奖金不在创建组织华北中心权限内，不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 个税项目到薪酬项目设置中，应使用个税标签为个税结果项目且计算区段为税后的薪酬项目，薪酬项目基本工资不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 个税项目到薪酬项目设置中，应使用用途为“税局返回”的个税项目，个税项目本期收入不符合过滤条件，请重新检查后再导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，导入的薪酬项目对应的纳税人类型在导入模板中存在重复数据，请检查导入数据。",
                "#1 TM-01 Error: 薪酬项目到个税项目设置中，导入的个税种类和个税项目在导入模板中存在重复数据，请检查导入数据。",
                "#2 TM-03 Error: 薪酬项目到个税项目设置中，导入的薪酬项目对应的纳税人类型在导入模板中存在重复数据，请检查导入数据。",
                "#2 TM-03 Error: 薪酬项目到个税项目设置中，导入的薪酬项目对应的纳税人类型不能与已有数据相同，请检查导入数据。",
                "#2 TM-03 Error: 薪酬项目到个税项目设置中，导入的个税种类和个税项目在导入模板中存在重复数据，请检查导入数据。",
                "#2 TM-03 Error: 薪酬项目到个税项目设置中，导入的个税种类和个税项目不能与已有数据完全相同，请检查导入数据。"),
                run("save", "\"importtype\": \"new\"", """
                {"number": "TM-01", "org": 2, "country": 86, "salarymapentry": [%s],
                 "taxmapentry": [%s, %s]},
                {"number": "TM-03", "org": 1, "country": 86, "salarymapentry": [%s, %s, %s, %s], "taxmapentry": [%s]}
                """.formatted(rows, after(51, 71, 62, 0), after(55, 71, 61, 0),
                        pre(51, 71, 61, 5001), pre(51, 71, 61, 0), pre(52, 71, 61, 0), pre(52, 71, 61, 0), after(55, 71, 62, 0))));
    }
}
