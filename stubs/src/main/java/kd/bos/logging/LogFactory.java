// Stand-in for the host platform's (kd.bos) log factory: logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return Logger.getLogger(type.getName())::info;
    }
}
