/*
 * Saves function definitions and checks the rules on the name, the definition, the return type,
 * the parameter list and the body; the expected compiler messages show that the body is also
 * compiled. row builds one record as JSON. RUN puts the records under a store where functions 41
 * and 42 have unique codes used by formula references of type FC and SL.
 */
package kd.swc.hsbs.opplugin.validator.formula.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.runner.Runs;

class FuncDefineSaveValidatorTest {
    /**
     * The first %s sets the language (zh_CN or en_US) and the second takes the comma-joined rows.
     */
    private static final String RUN = """
            {"entity": "hsbs_funcdefine", "operation": "save", "lang": "%s",
             "plugin": "kd.swc.hsbs.opplugin.validator.formula.function.FuncDefineSaveValidator",
             "store": {"hsbs_funcdefine": [{"id": 41, "uniquecode": "FC001"}, {"id": 42, "uniquecode": "FC002"}],
                       "hsbp_formularef": [{"name": "基本工资公式", "itemtype": "FC", "uniquecode": "FC001"},
                                           {"name": "奖金公式", "itemtype": "SL", "uniquecode": "FC002"}]},
             "data": [%s]}
            """;

    /**
     * Each extra argument becomes one entryentity row carrying that paramdatatype, in order; with
     * no params the entry list is empty. Values are pasted in unescaped, so callers must write
     * their own \\n and \\\" escapes.
     */
    private static String row(String number, String define, String type, String exp, String... params) {
        StringBuilder entry = new StringBuilder();
        for (String param : params) {
            // A comma is added only when the builder already holds an item, so none comes before
            // the first.
            entry.append(entry.length() == 0 ? "" : ",").append("{\"paramdatatype\": \"").append(param).append("\"}");
        }
        return String.format("{\"number\": \"%s\", \"name\": \"f\", \"define\": \"%s\", \"funcdatatype\": \"%s\", "
                + "\"funcexp\": \"%s\", \"entryentity\": [%s]}", number, define, type, exp, entry);
    }

    @Test
    void saveChecksTheBodyByCompilingItAndRefusesAFunctionAFormulaUses() throws Exception {
        // The doubled backslashes leave \n escapes in the JSON, so the body reaches the validator
        // as three lines.
        String sum = "public BigDecimal sum(BigDecimal a, BigDecimal b) {\\n    return a.add(b);\\n}";
        // FD-04 and FD-05 reuse FD-01 with an id spliced in after the first brace. Id 41 is
        // referenced by an FC formula and is refused. Id 42's only reference has type SL, so it
        // passes.
        String data = String.join(",", row("FD-01", "sum", "BigDecimal", sum, "BigDecimal", "BigDecimal"),
                "{\"number\": \"FD-02\", \"name\": \"求和【新】\"}",
                row("FD-03", "half", "BigDecimal", "public BigDecimal half(BigDecimal a) {\\n    return a.divide(2);\\n}",
                        "BigDecimal"),
                row("FD-04", "sum", "BigDecimal", sum, "BigDecimal", "BigDecimal").replaceFirst("\\{", "{\"id\": 41, "),
                row("FD-05", "sum", "BigDecimal", sum, "BigDecimal", "BigDecimal").replaceFirst("\\{", "{\"id\": 42, "));
        // FD-03 divides by an int literal, and the compiler's type error is reported as the row's
        // message.
        assertEquals(List.of("#1 FD-01 ok",
                "#2 FD-02 FatalError: 名称不能包含特殊字符“【”、“[”、“]”、“】”。",
                "#3 FD-03 Error: 不兼容的类型: int无法转换为java.math.BigDecimal",
                "#4 FD-04 Error: 函数已被计算公式引用，无法修改，如需要更新函数，请另外新建函数然后修改计算公式引用新的函数。",
                "#5 FD-05 ok"), Runs.run(String.format(RUN, "zh_CN", data)));
    }

    @Test
    void eachRuleOfTheNameDefinitionHeadParametersAndBodyIsChecked() throws Exception {
        // A body block that returns an empty string, escaped twice so it survives both the Java
        // literal and the JSON.
        String ret = "{\\n return \\\"\\\";\\n}";
        // Each row breaks one rule: R02 has a digit in its definition, R03 has an empty body, R04
        // lacks public, R05 lacks parentheses, R06 has a double space, R07 and R08 differ from the
        // header's type and name, R09 to R11 differ from the parameter list, R12 uses query, R13
        // holds two methods, R14 puts the body on one line, and R15 adds semicolons after the
        // brace.
        String data = String.join(",", "{\"number\": \"R01\", \"name\": \"a[1]\"}",
                row("R02", "sum1", "String", "x"),
                row("R03", "f", "String", ""),
                row("R04", "f", "String", "String f() " + ret),
                row("R05", "f", "String", "public String f " + ret),
                row("R06", "f", "String", "public String  f() " + ret),
                row("R07", "f", "Integer", "public String f() " + ret),
                row("R08", "g", "String", "public String f() " + ret),
                row("R09", "f", "String", "public String f(String a) {\\n return a;\\n}"),
                row("R10", "f", "String", "public String f(String) {\\n return \\\"\\\";\\n}", "String"),
                row("R11", "f", "String", "public String f(Integer a) {\\n return \\\"\\\" + a;\\n}", "String"),
                row("R12", "f", "String", "public String f() {\\n String query = \\\"\\\";\\n return query;\\n}"),
                row("R13", "f", "String", "public String f() {\\n return g();\\n}\\npublic String g() " + ret),
                row("R14", "f", "String", "public String f() { return \\\"\\\"; }"),
                row("R15", "f", "String", "public String f() " + ret + ";;"));
        // R05 and R10 each give the rule message followed by a compiler message, so compiling
        // still happens after a rule fails. The rule messages stay Chinese under en_US.
        assertEquals(List.of("#1 R01 FatalError: 名称不能包含特殊字符“[”、“]”。",
                "#2 R02 Error: 函数定义只能维护英文字符。",
                "#3 R03 Error: 请填写“函数体”。",
                "#4 R04 Error: 函数体没有以public开始。",
                "#5 R05 Error: 函数体第一行缺少括号。",
                "#5 R05 Error: ';' expected",
                "#6 R06 Error: 函数体不正确",
                "#7 R07 Error: 函数体中返回值类型与单据头中维护的不一致。",
                "#8 R08 Error: 函数体中函数定义名与单据头中维护的不一致。",
                "#9 R09 Error: 函数体中参数个数与参数列表中的不一致。",
                "#10 R10 Error: 函数体中第1个参数维护不正确。",
                "#10 R10 Error: <identifier> expected",
                "#11 R11 Error: 函数体中第1个参数类型与参数列表中的不一致。",
                "#12 R12 Error: 函数体不能维护query、drop和delete等关键字。",
                "#13 R13 Error: 函数体只能存在一个函数。",
                "#14 R14 Error: 函数体内缺少返回值。",
                "#15 R15 Error: 函数体维护错误，没有以“}”结尾。"), Runs.run(String.format(RUN, "en_US", data)));
    }
}
