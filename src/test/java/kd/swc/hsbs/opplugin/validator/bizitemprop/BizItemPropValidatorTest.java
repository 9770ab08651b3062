/*
 * Submits six property rows through the bizitemprop validator with Runs.run and compares the whole
 * list of result lines in row order. A row with several faults yields one line per fault, so the
 * list fixes both which rules fire and the order in which they are reported.
 */
package kd.swc.hsbs.opplugin.validator.bizitemprop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class BizItemPropValidatorTest {
    @Test
    void submitChecksNamesAndDataTypeSettings() throws Exception {
        // P1 sits on the upper bound of the (0,500] length range and passes, while P2 at 501
        // fails. P3's minimum 1.255 has three decimals against a scale limit of 2. P6's
        // non-numeric minimum yields only the format message.
        assertEquals(List.of(
                "#1 P1 ok",
                "#2 P2 FatalError: 名称不能与系统通用属性名称相同：生效日期、失效日期、币种、频度、备注",
                "#2 P2 FatalError: 数据类型为文本时，数据长度的数值范围为(0,500]。",
                "#3 P3 FatalError: 名称不能包含特殊字符“[”、“【”、“】”、“]”。",
                "#3 P3 FatalError: 最小输入值不符合小数位数限制。",
                "#4 P4 FatalError: 数据类型为数值时，“小数位数限制”必填。",
                "#4 P4 FatalError: 最大输入值不可小于最小输入值。",
                "#5 P5 FatalError: 最晚日期必须晚于最早日期。",
                "#6 P6 FatalError: 输入值不合法。整数部分最大为13位，小数部分最大为10位。"), Runs.run("""
                {"entity": "hsbs_bizitemprop", "operation": "submit",
                 "plugin": "kd.swc.hsbs.opplugin.validator.bizitemprop.BizItemPropValidator",
                 "data": [
                   {"number": "P1", "name": "加班类型", "datatype": 1030, "datalength": 500},
                   {"number": "P2", "name": "备注", "datatype": 1030, "datalength": 501},
                   {"number": "P3", "name": "系数【上限】", "datatype": 1010, "inputminval": "1.255", "inputmaxval": "100", "scalelimit": "2"},
                   {"number": "P4", "name": "折算比例", "datatype": 1010, "inputminval": "5", "inputmaxval": "3"},
                   {"number": "P5", "name": "开始日期", "datatype": 1050, "earliestdate": "2024-06-01", "lastdate": "2024-01-01"},
                   {"number": "P6", "name": "下限", "datatype": 1010, "inputminval": "abc", "scalelimit": "2"}]}"""));
    }
}
