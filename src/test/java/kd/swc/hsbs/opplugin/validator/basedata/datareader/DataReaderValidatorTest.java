/*
 * Exercises the data-reader save validator, whose rules depend on selecttype. With "0" it requires
 * field rows and filter rows, and with "1" it requires item-mapping rows and both period codes. A
 * helper wraps the rows into the JSON spec for Runs.run. Each test compares the ordered result
 * lines, and one row may yield several fatal errors.
 */
package kd.swc.hsbs.opplugin.validator.basedata.datareader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class DataReaderValidatorTest {
    /**
     * The argument is spliced raw into the data array, so it must be comma-separated JSON objects
     * without surrounding brackets.
     */
    private static List<String> save(String data) throws Exception {
        return Runs.run("""
                {"entity": "hsbs_datareader", "operation": "save",
                 "plugin": "kd.swc.hsbs.opplugin.validator.basedata.datareader.DataReaderValidator",
                 "data": [%s]}""".formatted(data));
    }

    @Test
    void queryModeNeedsFieldsFiltersAndUniqueCodes() throws Exception {
        // DR-01 passes because its only fieldtype "0" filter row carries a filteruniquecode, while
        // fieldtype "1" rows need none. In DR-02 the second filter row is fieldtype "0" with no
        // code, so the error names row 2. DR-03 lacks both entries and gets both errors, the field
        // error first.
        assertEquals(List.of("#1 DR-01 ok",
                "#2 DR-02 FatalError: 过滤条件第2行分录，值字段必须通过“搜索”按钮设置。",
                "#3 DR-03 FatalError: 取数方法为查询取数时，字段信息必填。",
                "#3 DR-03 FatalError: 当取数方法为“查询取数”时，“过滤条件”分录不可为空。"), save("""
                {"number": "DR-01", "selecttype": "0", "readerfieldentry": [{}],
                 "readerfilterentry": [{"fieldtype": "0", "filteruniquecode": "UC01"}, {"fieldtype": "1"}]},
                {"number": "DR-02", "selecttype": "0", "readerfieldentry": [{}],
                 "readerfilterentry": [{"fieldtype": "1"}, {"fieldtype": "0"}]},
                {"number": "DR-03", "selecttype": "0"}"""));
    }

    @Test
    void historyModeNeedsItemRowsAndBothPeriodElements() throws Exception {
        // DR-05 reports the missing mapping list before the start and end period errors; DR-04
        // passes with one mapping row and both period codes.
        assertEquals(List.of("#1 DR-04 ok",
                "#2 DR-05 FatalError: 取数方法为取历史薪酬结果时，计算项目映射列表必填。",
                "#2 DR-05 FatalError: 取数开始期间元素必须通过“搜索”按钮设置。",
                "#2 DR-05 FatalError: 取数结束期间元素必须通过“搜索”按钮设置。"), save("""
                {"number": "DR-04", "selecttype": "1", "calitemmatchentry": [{}], "startitemcode": "P1", "enditemcode": "P2"},
                {"number": "DR-05", "selecttype": "1"}"""));
    }
}
