// Part of the metadata stand-ins: renders a form's layout from its designer document as client JSON
// {"items": [root]}, each item with id, key, name, type (its class's simple name) and, for containers, its items.
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class MetadataServiceImpl implements MetadataService {

    @Override
    public String loadClientFormMeta(String formNumber) {
        String id = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        FormMetadata meta = id == null ? null : (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        if (meta == null || meta.getItems().isEmpty()) {
            return null;
        }
        return SerializationUtils.toJsonString(Collections.singletonMap("items",
                Collections.singletonList(render(meta.getItems().get(0)))));
    }

    private static Map<String, Object> render(ControlAp<?> control) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", control.getId());
        item.put("key", control.getKey());
        item.put("name", control.getName() == null ? null : control.getName().toString());
        item.put("type", control.getClass().getSimpleName());
        if (control instanceof ContainerAp) {
            List<Map<String, Object>> items = new ArrayList<>();
            ((ContainerAp<?>) control).getItems().forEach(c -> items.add(render(c)));
            item.put("items", items);
        }
        return item;
    }
}
