// Stand-in for the host platform's (kd.bos) log.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
