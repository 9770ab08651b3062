// Stand-in for the host platform's (kd.bos) entity type: the properties of an entity or of an
// entry's rows, read from its metadata file (EntityMetadataCache).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name) {
        this.name = name;
    }

    /**
     * @return the entity key, such as hsbs_sinsbsfetchcfg
     */
    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }
}
