// Stand-in for the salary platform module's (kd.swc.hsbp) call of other salary services. The one
// service called here, the calculation service's function check (hscs, IFuncCheckService,
// checkFuncMethod), compiles the function body with the JDK's compiler inside a class that imports
// java.math and java.util.
package kd.swc.hsbp.common.util;

import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import kd.bos.context.RequestContext;

public class SWCMServiceUtils {
    private SWCMServiceUtils() {
    }

    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] args) {
        if ("hscs".equals(appId) && "IFuncCheckService".equals(serviceName) && "checkFuncMethod".equals(methodName)) {
            return checkFuncMethod((String) args[0]);
        }
        // Any other app, service or method throws in this stub, unlike the platform's helper,
        // which calls the named service of the named app.
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
    }

    /**
     * @return the first compile error's text, or null when the function compiles
     */
    private static String checkFuncMethod(String funcExp) {
        String source = "import java.math.*;\nimport java.util.*;\npublic class FuncCheck {\n" + funcExp + "\n}\n";
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///FuncCheck.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaFileManager classesDropped = new ForwardingJavaFileManager<JavaFileManager>(
                compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
                    FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("mem:///" + className + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        return OutputStream.nullOutputStream();
                    }
                };
            }
        };
        if (compiler.getTask(null, classesDropped, diagnostics, List.of("-proc:none"), null, List.of(file)).call()) {
            return null;
        }
        Locale locale = Locale.forLanguageTag(RequestContext.get().getLang().replace('_', '-'));
        return diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
                .map(d -> d.getMessage(locale)).findFirst().orElse(null);
    }
}
