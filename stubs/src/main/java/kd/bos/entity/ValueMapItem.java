// Stand-in for the host platform's (kd.bos) item of a combo field.
package kd.bos.entity;

public class ValueMapItem {
    private final String value;
    private final String name;

    public ValueMapItem(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
