// Stand-in for the host platform's (kd.bos) metadata cache: each entity's type is read from the
// class path file metadata/<entityKey>.json, {"fields": {"<key>": "<type>" or {"type": ...,
// "name": "<display name>", "items": {...}, "fields": {...}, "ref": "<entity>"}}}. An entity
// without a file has only an id.
package kd.bos.entity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;

public class EntityMetadataCache {
    private static final Set<String> VALUE_TYPES = Set.of("text", "integer", "long", "decimal", "boolean",
            "date", "combo", "entry", "mulbasedata");
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityKey) {
        return TYPES.computeIfAbsent(entityKey, EntityMetadataCache::load);
    }

    private static MainEntityType load(String entityKey) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityKey + ".json");
        if (in == null) {
            return buildType(entityKey, new JsonObject());
        }
        JsonObject metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        return buildType(entityKey, metadata.getAsJsonObject("fields"));
    }

    private static MainEntityType buildType(String name, JsonObject fields) {
        MainEntityType type = new MainEntityType(name);
        type.getProperties().put("id", new FieldProp("long", "id", null, null));
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String key = field.getKey();
            JsonObject def = field.getValue().isJsonObject() ? field.getValue().getAsJsonObject() : new JsonObject();
            String kind = def.has("type") ? def.get("type").getAsString() : field.getValue().getAsString();
            String displayName = def.has("name") ? def.get("name").getAsString() : key;
            if ("combo".equals(kind)) {
                List<ValueMapItem> items = new ArrayList<>();
                def.getAsJsonObject("items").entrySet()
                        .forEach(item -> items.add(new ValueMapItem(item.getKey(), item.getValue().getAsString())));
                type.getProperties().put(key, new ComboProp(displayName, items));
            } else if ("entry".equals(kind)) {
                type.getProperties().put(key, new FieldProp(kind, displayName, null,
                        buildType(name + "." + key, def.getAsJsonObject("fields"))));
            } else if ("mulbasedata".equals(kind)) {
                type.getProperties().put(key, new FieldProp(kind, displayName, def.get("ref").getAsString(), null));
            } else if (VALUE_TYPES.contains(kind)) {
                type.getProperties().put(key, new FieldProp(kind, displayName, null, null));
            } else {
                type.getProperties().put(key, new FieldProp("ref", displayName, kind, null));
            }
        }
        return type;
    }
}
