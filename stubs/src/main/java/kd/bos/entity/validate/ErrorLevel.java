// Stand-in for the host platform's (kd.bos) level of a validation message.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error,
    FatalError
}
