// Stand-in for the host platform's (kd.bos) resource manager: every text is its own resource.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    private ResManager() {
    }

    /**
     * @return text, formatted with MessageFormat when args are given
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
