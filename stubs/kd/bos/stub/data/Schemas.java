// Stand-in of the host platform: entity schemas read from the classpath (metadata/entity/<name>.json).
package kd.bos.stub.data;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;

/** Entity types by name (ignoring case); an entity with {@code sameAs} shares the table of the other one. */
public final class Schemas {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, Schema> CACHE = new HashMap<>();
    private static final Schema NONE = new Schema(null, null);

    private record Schema(DynamicObjectType type, String table) {
    }

    private Schemas() {
    }

    /** The entity's type, or null when it has no schema. */
    public static DynamicObjectType type(String entity) {
        return schema(entity).type;
    }

    /** A copy of the entity's type (so adding a field changes no other record), or an empty one when schema-less. */
    public static DynamicObjectType typeOrBare(String entity) {
        DynamicObjectType schema = type(entity);
        DynamicObjectType type = new DynamicObjectType(schema != null ? schema.getName() : entity);
        if (schema != null) {
            schema.getProperties().forEach(type::addProperty);
        }
        return type;
    }

    /** The name of the table that holds the entity's records. */
    public static String table(String entity) {
        Schema s = schema(entity);
        return s.table != null ? s.table : entity.toLowerCase(Locale.ROOT);
    }

    private static synchronized Schema schema(String entity) {
        String key = entity.toLowerCase(Locale.ROOT);
        Schema s = CACHE.get(key);
        if (s == null) {
            s = read(entity);
            CACHE.put(key, s);
        }
        return s;
    }

    private static Schema read(String entity) {
        JsonNode root = json(entity);
        if (root == null) {
            return NONE;
        }
        DynamicObjectType type = new DynamicObjectType(root.path("name").asText(entity));
        if (root.has("sameAs")) {
            Schema target = schema(root.get("sameAs").asText());
            target.type.getProperties().forEach(type::addProperty);
            return new Schema(type, target.table);
        }
        type.addProperty(new DynamicSimpleProperty("id", Long.class, 0L));
        fields(type, root.path("fields"));
        return new Schema(type, type.getName().toLowerCase(Locale.ROOT));
    }

    private static JsonNode json(String entity) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : new String[]{entity, entity.toLowerCase(Locale.ROOT)}) {
            try (InputStream in = loader.getResourceAsStream("metadata/entity/" + name + ".json")) {
                if (in != null) {
                    return MAPPER.readTree(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Unreadable schema " + name, e);
            }
        }
        return null;
    }

    private static void fields(DynamicObjectType type, JsonNode fields) {
        fields.properties().forEach(e -> type.addProperty(property(e.getKey(), e.getValue())));
    }

    private static IDataEntityProperty property(String name, JsonNode f) {
        JsonNode d = f.get("default");
        switch (f.path("type").asText("text")) {
            case "decimal":
                return new DynamicSimpleProperty(name, BigDecimal.class, d == null ? BigDecimal.ZERO : new BigDecimal(d.asText()));
            case "int":
                return new DynamicSimpleProperty(name, Integer.class, d == null ? 0 : d.asInt());
            case "long":
                return new DynamicSimpleProperty(name, Long.class, d == null ? 0L : d.asLong());
            case "boolean":
                return new DynamicSimpleProperty(name, Boolean.class, d != null && d.asBoolean());
            case "date":
                return new DynamicSimpleProperty(name, Date.class, null);
            case "ref":
                return new BasedataProp(name, text(f, "entity"), text(f, "entityField"));
            case "combo":
                return new ComboProp(name, items(f), d == null ? "" : d.asText());
            case "billstatus":
                return new BillStatusProp(name, items(f), d == null ? "" : d.asText());
            case "entry":
                DynamicObjectType rows = new DynamicObjectType(name);
                rows.addProperty(new DynamicSimpleProperty("id", Long.class, 0L));
                rows.addProperty(new DynamicSimpleProperty("seq", Integer.class, 0));
                fields(rows, f.path("fields"));
                return new EntryProp(name, rows);
            default:
                return new DynamicSimpleProperty(name, String.class, d == null ? "" : d.asText());
        }
    }

    private static String text(JsonNode f, String key) {
        return f.hasNonNull(key) ? f.get(key).asText() : null;
    }

    private static List<ValueMapItem> items(JsonNode f) {
        List<ValueMapItem> items = new ArrayList<>();
        f.path("items").forEach(i -> items.add(new ValueMapItem(i.get(0).asText(), new LocaleString(i.path(1).asText()))));
        return items;
    }
}
