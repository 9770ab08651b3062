// Stand-in for the host platform's (kd.bos) record under an operation, with the messages the
// validators add to it, as the host shows them ("FatalError: text").
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final List<String> messages = new ArrayList<>();

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public List<String> getMessages() {
        return messages;
    }
}
