/*
 * Tests FormMetaUtil's lookups against rows saved in the test database: app id by form id or
 * number, form id and number from designer metadata, the valid menus of an app, and a new app's
 * metadata. Each test uses its own ids. The first test logs in again after changing a form's app,
 * so the new value is read.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppMenuInfo;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.nocode.TestHost;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class FormMetaUtilLookupTest {

    @Test
    void appIdOfAFormComesFromItsPrefixOrItsFormRecord() {
        TestHost.login(500001L, "i5");
        DynamicObject form = TestHost.save("bos_formmeta", "id", "5101", "number", "i5_f5101", "bizappid", "i5_app1");
        TestHost.save("bos_formmeta", "id", "bos_nc_i5", "number", "bos_nc_i5", "bizappid", "i5_app1");
        assertEquals("i5_app1", FormMetaUtil.getAppIdByFormId("5101"));
        assertEquals("i5_app1", FormMetaUtil.getAppIdByFormNumber("i5_f5101"));
        // Built-in forms answer without a saved record: bos_user by id and PKJP6FA0=V1 by number
        // give the same fixed app id.
        assertEquals("83bfebc8000037ac", FormMetaUtil.getAppIdByFormId("bos_user"));
        assertEquals("83bfebc8000037ac", FormMetaUtil.getAppIdByFormNumber("PKJP6FA0=V1"));
        // bos_nc_i5's saved record names i5_app1, yet both lookups give 2HGKTA7HH43C, so for these
        // prefixes the prefix decides over the record.
        assertEquals("2HGKTA7HH43C", FormMetaUtil.getAppIdByFormId("bos_nocode_i5"));
        assertEquals("2HGKTA7HH43C", FormMetaUtil.getAppIdByFormNumber("bos_nc_i5"));
        // An id or number with no record throws RestApiException instead of returning null.
        assertThrows(RestApiException.class, () -> FormMetaUtil.getAppIdByFormId("5199"));
        assertThrows(RestApiException.class, () -> FormMetaUtil.getAppIdByFormNumber("i5_f5199"));

        form.set("bizappid", "i5_app2");
        SaveServiceHelper.save(new DynamicObject[] {form});
        // Only after logging in again does the lookup return the newly saved app i5_app2.
        TestHost.login(500001L, "i5");
        assertEquals("i5_app2", FormMetaUtil.getAppIdByFormId("5101"));
    }

    @Test
    void formIdAndNumberComeFromTheDesignerMetadata() {
        TestHost.storeForm("5A02", "i5_f5a02", "{}");
        assertEquals("5A02", FormMetaUtil.getFormIdByNumber("i5_f5a02"));
        assertEquals("i5_f5a02", FormMetaUtil.getFormNumberById("5A02"));
        // Unlike the app lookups, an unknown form id here gives null.
        assertNull(FormMetaUtil.getFormNumberById("5A99"));
    }

    @Test
    void validMenusLeaveOutTheStartPageAndMenusOfDeletedForms() {
        String menu = "insert into t_meta_menuruntime (fid, fappid, fparentid, fformid, fformnumber) values (?, ?, ?, ?, ?)";
        // 5120's menu carries the start page number bas_appstarted and is left out even though its
        // entity exists.
        TestHost.sql(menu, "i5_m11", "i5_app3", "i5_app3", "5120", "bas_appstarted");
        TestHost.sql(menu, "i5_m12", "i5_app3", "i5_app3", " ", " ");
        TestHost.sql(menu, "i5_m13", "i5_app3", "i5_app3", "5121", "i5_n1");
        // 5122 has no bos_entitymeta row, so its menu is dropped as belonging to a deleted form.
        TestHost.sql(menu, "i5_m14", "i5_app3", "i5_app3", "5122", "i5_n2");
        TestHost.save("bos_entitymeta", "id", "5120", "number", "i5_n0", "bizapp", "i5_app3");
        TestHost.save("bos_entitymeta", "id", "5121", "number", "i5_n1", "bizapp", "i5_app3");
        TestHost.save("bos_entitymeta", "id", "5123", "number", "i5_n3", "bizapp", "i5_app4");

        List<String> formIds = FormMetaUtil.getValidMenusByAppId("i5_app3").stream()
                .map(AppMenuInfo::getFormId).collect(Collectors.toList());
        // The menu with a blank form id is kept in the valid menus, and the order follows
        // insertion.
        assertEquals(Arrays.asList(" ", "5121"), formIds);
        // The menu form ids leave out the blank id.
        assertEquals(Collections.singleton("5121"), FormMetaUtil.getMenuFormIdsByAppId("i5_app3"));
        // Entity numbers come from bos_entitymeta by bizapp alone, so i5_n0 counts although its
        // menu was left out, and i5_n3 of i5_app4 does not.
        assertEquals(new HashSet<>(Arrays.asList("i5_n0", "i5_n1")), FormMetaUtil.getAllEntityNumbersByAppId("i5_app3"));

        DeleteServiceHelper.delete("bos_entitymeta", new QFilter("id", "=", "5121").toArray());
        // With 5121's entity deleted only the blank menu remains, and its form id is not
        // collected.
        assertEquals(1, FormMetaUtil.getValidMenusByAppId("i5_app3").size());
        assertEquals(Collections.emptySet(), FormMetaUtil.getMenuFormIdsByAppId("i5_app3"));
    }

    @Test
    void newAppMetaHasOneMainPageUnitNamedInThreeLanguages() {
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("id", "i5_app5");
        AppMetadata meta = FormMetaUtil.createNewAppMeta(app);
        assertEquals("i5_app5", meta.getId());
        assertEquals(1, meta.getUnits().size());
        DynamicObject unit = meta.getUnits().get(0);
        assertEquals("MainPage", unit.getString("number"));
        assertEquals("i5_app5", unit.getString("bizapp"));
        assertEquals(" ", unit.getString("parentunit"));
        LocaleString name = (LocaleString) unit.get("name");
        assertEquals(Arrays.asList("首页", "首頁", "Home"), Arrays.asList(name.get("zh_CN"), name.get("zh_TW"), name.get("en_US")));
    }
}
