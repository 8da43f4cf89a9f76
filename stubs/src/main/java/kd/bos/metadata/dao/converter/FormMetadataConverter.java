// Stand-in for the host's FormMetadataConverter: turns a designer document into FormMetadata. Each item's _Type_ is a
// stand-in class's simple name or a full class name; its other keys fill the fields of the same name (any case).
// The entity's own items (BillEntity, BaseEntity, EntryEntity) are not fields and are left out.
package kd.bos.metadata.dao.converter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class FormMetadataConverter {

    public static final List<String> ENTITY_TYPES = Arrays.asList("BillEntity", "BaseEntity", "EntryEntity");

    private static final String[] PACKAGES = {"kd.bos.metadata.form.", "kd.bos.metadata.form.container.",
            "kd.bos.metadata.form.control.", "kd.bos.metadata.entity.commonfield.", "kd.bos.metadata.entity.businessfield."};

    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .build();

    public Object convertTo(Map<String, Object> designerMetadata) {
        List<EntityItem<?>> entityItems = new ArrayList<>();
        Map<String, EntityItem<?>> fields = new HashMap<>();
        for (Map<String, Object> raw : items(designerMetadata, "entitymeta")) {
            if (!ENTITY_TYPES.contains(raw.get("_Type_"))) {
                EntityItem<?> item = (EntityItem<?>) create(raw);
                entityItems.add(item);
                fields.put(item.getId(), item);
            }
        }
        List<ControlAp<?>> controls = new ArrayList<>();
        Map<String, ControlAp<?>> byId = new HashMap<>();
        for (Map<String, Object> raw : items(designerMetadata, "formmeta")) {
            ControlAp<?> control = (ControlAp<?>) create(raw);
            if (control instanceof FieldAp) {
                ((FieldAp<?>) control).setField((kd.bos.metadata.entity.commonfield.Field<?>) fields.get(control.getId()));
            }
            ControlAp<?> parent = byId.get(control.getParentId());
            if (parent instanceof ContainerAp) {
                ((ContainerAp<?>) parent).getItems().add(control);
            }
            controls.add(control);
            byId.put(control.getId(), control);
        }
        return new FormMetadata(controls.isEmpty() ? null : controls.get(0).getId(), controls, new EntityMetadata(entityItems));
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> items(Map<String, Object> designerMetadata, String part) {
        Map<String, Object> meta = (Map<String, Object>) designerMetadata.get(part);
        return meta == null ? new ArrayList<>() : (List<Map<String, Object>>) meta.get("Items");
    }

    private static Object create(Map<String, Object> raw) {
        String type = (String) raw.get("_Type_");
        Map<String, Object> settings = new HashMap<>(raw);
        settings.remove("_Type_");
        return MAPPER.convertValue(settings, classOf(type));
    }

    private static Class<?> classOf(String type) {
        for (String pkg : type.contains(".") ? new String[] {""} : PACKAGES) {
            try {
                return Class.forName(pkg + type);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new KDException("unknown designer item type " + type);
    }
}
