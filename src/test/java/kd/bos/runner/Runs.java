package kd.bos.runner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs a run file's text through the runner and gives the lines it prints.
 */
public final class Runs {
    private Runs() {
    }

    public static List<String> run(String runJson) throws ReflectiveOperationException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OperationRunner.run(runJson, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList());
    }
}
