/*
 * Tests FieldTreeBuilder, which turns a form's metadata into a tree of ShowColumnInfo columns.
 * storeForms loads the designer documents and runtime rows once for the whole class, and login
 * sets the same user and account before each test. The helpers ids, col and one flatten a tree
 * into a comma list with children in brackets, so each assertion compares one string. The nested
 * classes at the end are the field and property types the stored JSON names; each returns fixed
 * values that the assertions then look for.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.nocode.TestHost;
import kd.bos.nocode.metadata.DataFillMap;
import kd.bos.nocode.metadata.ICustomOption4FieldTree;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.metadata.INoCodeAttachmentUploadField;
import kd.bos.nocode.metadata.INoCodeComboField;
import kd.bos.nocode.metadata.INoCodeCreatorField;
import kd.bos.nocode.metadata.INoCodeRefBillField;
import kd.bos.nocode.property.INoCodeAttachmentProp;
import kd.bos.nocode.property.INoCodeComboProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.utils.FieldTreeBuilder.Feature;
import kd.bos.nocode.utils.FieldTreeBuilder.FieldType;

class FieldTreeBuilderTest {

    /**
     * Stores forms/i6.json: designer documents by form id ("$X" names a field class below), runtime
     * metadata rows, the app of soft-deleted form 6005 and the caption of form 6002.
     */
    @BeforeAll
    @SuppressWarnings("unchecked")
    static void storeForms() {
        // The replace turns every JSON string that starts with "$" into the binary name of a
        // nested class here, so "$Ref" becomes "kd.bos.nocode.utils.FieldTreeBuilderTest$Ref" and
        // the metadata reader can create these test classes.
        Map<String, Object> forms = SerializationUtils.fromJsonString(TestHost.resource("/forms/i6.json")
                .replace("\"$", "\"" + FieldTreeBuilderTest.class.getName() + "$"), Map.class);
        // "runtime" is taken out before the forEach so it is not stored as a form; every remaining
        // key is a form id whose value is its designer document, stored with the id used as the
        // number too.
        Map<String, Object> runtime = (Map<String, Object>) forms.remove("runtime");
        forms.forEach((id, doc) -> TestHost.storeForm(id, id, SerializationUtils.toJsonString(doc)));
        // A merge keyed on fnumber replaces a row with the same number instead of failing on a
        // duplicate, so the setup can run again on the same database.
        runtime.forEach((id, data) -> TestHost.sql("merge into t_meta_entity key(fnumber) values (?, ?, ?, ?)",
                id, id, 12, SerializationUtils.toJsonString(data)));
        // The cloud id together with the five-part version 001.1.1.1.1 gives 6app the shape that
        // NcAppVersionUtilTest shows enables soft delete; form 6005 is then tied to 6app below.
        TestHost.sql("merge into t_meta_bizapp (fid, fbizcloudid, fversion) key(fid) values (?, ?, ?)",
                "6app", "2HGKCE94QELW", "001.1.1.1.1");
        // 6002 is given a caption so references to it have an entity name; RefProp.getEntityName
        // reads that name through NcEntityTypeUtil.getFormCaption.
        TestHost.save("bos_formmeta", "id", "6002", "number", "6002", "name", "Dept");
        TestHost.save("bos_formmeta", "id", "6005", "number", "6005", "bizappid", "6app");
    }

    @BeforeEach
    void login() {
        // Every test logs in again as user 600001 in account acct6 before building, so each test
        // starts from the same user context.
        TestHost.login(600001L, "acct6");
    }

    /**
     * The ids of a tree, children in brackets.
     */
    @SuppressWarnings("unchecked")
    static String ids(List<ShowColumnInfo> columns) {
        StringBuilder sb = new StringBuilder();
        for (ShowColumnInfo column : columns) {
            // Each recursive call uses its own builder, so the length check puts a comma only
            // between siblings; for example "grp" with child "title", followed by "kind", prints
            // "grp[title],kind".
            sb.append(sb.length() > 0 ? "," : "").append(column.getId());
            Object children = column.getOption().get("children");
            // Children live in the option map under "children"; a missing list and an empty list
            // both print nothing, so such a column looks like a leaf.
            if (children instanceof List && !((List<?>) children).isEmpty()) {
                sb.append('[').append(ids((List<ShowColumnInfo>) children)).append(']');
            }
        }
        return sb.toString();
    }

    static ShowColumnInfo col(List<ShowColumnInfo> columns, String id) {
        // get() throws NoSuchElementException when no column has the id, so a missing column fails
        // the test instead of yielding null.
        return columns.stream().filter(c -> c.getId().equals(id)).findFirst().get();
    }

    private static String one(List<ShowColumnInfo> columns, String id) {
        // Wraps one column in a list so that its subtree prints as "id[children]" without its
        // siblings.
        return ids(Collections.singletonList(col(columns, id)));
    }

    @Test
    void buildFollowsTheLayoutWithGroupsDateRangesAndSystemFields() {
        // With GroupContainer the layout group "grp" becomes a node holding "title"; without it,
        // title sits straight after the bill number field. The bill number field always comes
        // first and the creator field last.
        List<ShowColumnInfo> tree = new FieldTreeBuilder("6001").withFeature(Feature.GroupContainer).build();
        assertEquals("nocodebillnofield,grp[title],kind,tags,startdate,enddate,ref,self,usr,rt,mref,att,day,dpt,"
                + "nocodecreatorfield", ids(tree));
        assertEquals("[分组]", col(tree, "grp").getTypeCaption());
        // The date range field splits into startdate and enddate columns, and each column's
        // caption is the range caption joined to its own part.
        assertEquals("Period.结束", col(tree, "enddate").getCaption());
        assertEquals("date", col(tree, "startdate").getType());
        assertEquals("nocodebillnofield,title,kind,tags", ids(new FieldTreeBuilder("6001").build().subList(0, 4)));
    }

    @Test
    void featuresAndFiltersShapeTheTree() {
        // IncludePK appends "id" last with type "pk". AttachmentDetail adds size, name and type
        // columns for att right after it, flat rather than nested. UseRealType reports the field
        // class's simple name, such as "ComboField" or "Opt", instead of a generic type such as
        // "date".
        List<ShowColumnInfo> tree = new FieldTreeBuilder("6001")
                .withFeature(Feature.IncludePK, Feature.AttachmentDetail, Feature.UseRealType).build();
        assertTrue(ids(tree).endsWith(",att,att.fbasedataid.size,att.fbasedataid.name,att.fbasedataid.type,day,dpt,"
                + "nocodecreatorfield,id"));
        assertEquals("pk", col(tree, "id").getType());
        assertEquals("ComboField", col(tree, "kind").getType());
        assertEquals("Opt", col(tree, "title").getType());
        // Leaving out these two types drops kind, tags, ref, self, usr and rt, while mref stays.
        assertEquals("nocodebillnofield,title,startdate,enddate,mref,att,day,dpt,nocodecreatorfield",
                ids(new FieldTreeBuilder("6001").withoutFieldTypes(FieldType.NoCodeRefBillField,
                        FieldType.NoCodeSelectItemField).build()));
        // fields of no known type (date range, basedata) are always kept; " day" is not trimmed
        assertEquals("grp[title],kind,startdate,enddate,dpt", ids(new FieldTreeBuilder("6001")
                .withFeature(Feature.GroupContainer).withSelectFields("title,KIND, day").build()));
        // The limit of 3 counts the bill number field, so the list is cut after nocodebillnofield,
        // title and kind, yet the creator field is still appended.
        assertEquals("nocodebillnofield,title,kind,nocodecreatorfield",
                ids(new FieldTreeBuilder("6001").withTopColumn(3).build()));
    }

    @Test
    void customOptionAndInfoHandlers() {
        // getFieldAp() is null only for the creator field here, so "required" is false for title
        // and true for nocodecreatorfield. With false as the second argument the custom map is
        // merged in, and title keeps editorType "Opt" rather than the "X" that Opt.getCustomOption
        // supplies.
        List<ShowColumnInfo> tree = new FieldTreeBuilder("6001")
                .withCustomOption(ctx -> Collections.singletonMap("required", ctx.getFieldAp() == null), false).build();
        assertEquals(false, col(tree, "title").getOption().get("required"));
        assertEquals("Opt", col(tree, "title").getOption().get("editorType"));
        assertEquals(true, col(tree, "nocodecreatorfield").getOption().get("required"));
        // With true the callback's map replaces the option, so a null result leaves an empty map.
        tree = new FieldTreeBuilder("6001").withCustomOption(ctx -> null, true).build();
        assertEquals(Collections.emptyMap(), col(tree, "title").getOption());
        // The info callback rewrites each caption to "formId:key". Passing false keeps the level-2
        // expansion, so ref still gets children; passing true, as below, leaves ref without them.
        tree = new FieldTreeBuilder("6001").withLevel(2)
                .withCustomInfo(ctx -> ctx.getInfo().setCaption(ctx.getFormId() + ":" + ctx.getField().getKey()),
                        false, null).build();
        assertEquals("6001:ref", col(tree, "ref").getCaption());
        assertEquals("ref[ref.refno,ref.r2,ref.back]", one(tree, "ref"));
        tree = new FieldTreeBuilder("6001").withLevel(2).withCustomInfo(ctx -> { }, true, null).build();
        assertEquals("ref", one(tree, "ref"));
    }

    @Test
    void withLevelExpandsReferencesFromRuntimeTreeOrDesignerMetadata() {
        // Level 2 expands each reference one step: ref lists the fields of its target form, usr
        // the fixed user columns and rt its runtime tree. self and ref.back carry refSelf true
        // instead of being expanded further.
        List<ShowColumnInfo> tree = new FieldTreeBuilder("6001").withLevel(2).build();
        assertEquals("nocodebillnofield,title,kind,tags,startdate,enddate,ref[ref.refno,ref.r2,ref.back],self,"
                + "usr[usr.name,usr.number,usr.gender,usr.phone,usr.email],rt[rt.a,rt.r,rt.b],mref,att,day,dpt,"
                + "nocodecreatorfield", ids(tree));
        assertEquals(true, col(tree, "self").getOption().get("refSelf"));
        assertEquals(true, col(childrenOf(tree, "ref"), "ref.back").getOption().get("refSelf"));

        // Level 3 expands one step deeper, so ref.r2 gets code and id. IncludePK adds id after
        // each node's children, except for the user columns, where id comes first. GroupContainer
        // nests rt.b under rt's group g, and AttachmentDetail lists rt.a's size under rt.
        tree = new FieldTreeBuilder("6001").withLevel(3)
                .withFeature(Feature.GroupContainer, Feature.IncludePK, Feature.AttachmentDetail).build();
        assertEquals("ref[ref.refno,ref.r2[ref.r2.code,ref.r2.id],ref.back,ref.id]",
                one(tree, "ref"));
        assertEquals("rt[rt.a,rt.g[rt.b],rt.r[rt.r.code,rt.r.id],rt.a.fbasedataid.size,rt.id]",
                one(tree, "rt"));
        assertEquals("usr[usr.id,usr.name,usr.number,usr.gender,usr.phone,usr.email]",
                one(tree, "usr"));

        tree = new FieldTreeBuilder("6001").withLevel(2).withFeature(Feature.ExpMulRefBill).build();
        // Indexes 9 and 10 of the top list are rt and mref; ExpMulRefBill expands the
        // multi-reference mref like ref, and in this setup rt shows only rt.d.
        assertEquals("rt[rt.d],mref[mref.refno,mref.r2,mref.back]", ids(tree.subList(9, 11)));
    }

    @SuppressWarnings("unchecked")
    private static List<ShowColumnInfo> childrenOf(List<ShowColumnInfo> tree, String id) {
        // Returns null when the column has no "children" entry.
        return (List<ShowColumnInfo>) col(tree, id).getOption().get("children");
    }

    @Test
    void fixedColumnsOfUserAndOrgAndFormsWithoutTree() {
        // bos_user has a fixed set of columns, and gender's value items come out in the order 1,
        // 2, 0.
        List<ShowColumnInfo> user = new FieldTreeBuilder("bos_user").build();
        assertEquals("name,number,gender,phone,email", ids(user));
        assertEquals("1,2,0", NcEntityTypeUtilTest.values(col(user, "gender").getOption().get("valueItems")));
        // For the admin org form, IncludePK puts id before the fixed columns.
        assertEquals("id,name,number",
                ids(new FieldTreeBuilder("bos_adminorg").withFeature(Feature.IncludePK).build()));
        // A blank id, an unknown id such as 6999, and the form 6005 tied to 6app all build an
        // empty tree.
        assertEquals("", ids(new FieldTreeBuilder(" ").build()));
        assertEquals("", ids(new FieldTreeBuilder("6999").build()));
        assertEquals("", ids(new FieldTreeBuilder("6005").build()));
        // 6009 and null metadata fail already in the constructor, before build is called.
        assertThrows(KDBizException.class, () -> new FieldTreeBuilder("6009"));
        assertThrows(KDBizException.class, () -> new FieldTreeBuilder((FormMetadata) null));
        FormMetadata meta = (FormMetadata) MetadataDao.readRuntimeMeta("6002", MetaCategory.Form);
        // A builder made from 6002's runtime FormMetadata gives the same fields that ref expands
        // to.
        assertEquals("refno,r2,back", ids(new FieldTreeBuilder(meta).build()));
    }

    // ---- the no-code field and property classes that the documents name ----

    static final List<ValueMapItem> PDF = Collections.singletonList(new ValueMapItem(null, "pdf", null, true));

    /**
     * A reference field whose dynamic property is a RefProp carrying the same target form id and
     * multi-select flag.
     */
    public static class Ref extends Field<Ref> implements INoCodeRefBillField {
        private String billEntityId;
        private boolean multiSelect;

        public String getPropsDisplay() {
            return "name";
        }

        public String getBillEntityId() {
            return billEntityId;
        }

        public String getBillEntityIdEx() {
            return billEntityId;
        }

        public List<DataFillMap> getDataFill() {
            return null;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        @Override
        public List<DynamicProperty> createDynamicProperties() {
            RefProp prop = new RefProp();
            prop.id = billEntityId;
            prop.multi = multiSelect;
            return named(prop);
        }
    }

    /**
     * Resolves the display name and the sub-properties from the target form id, so expanding a
     * reference reads the referenced form's metadata.
     */
    public static class RefProp extends FieldProp implements INoCodeRefBillProp {
        String id;
        boolean multi;

        public String getBillEntityId() {
            return id;
        }

        public boolean isMultiSelect() {
            return multi;
        }

        public String getPropsDisplay() {
            return "name";
        }

        public String getEntityName() {
            return NcEntityTypeUtil.getFormCaption(id);
        }

        public IDataEntityProperty findProperty(String key) {
            return NcEntityTypeUtil.findProperty(EntityMetadataCache.getDataEntityType(id), key);
        }
    }

    public static class NcCombo extends ComboField implements INoCodeComboField {
        private boolean multi;

        public boolean isMulti() {
            return multi;
        }

        public List<ValueMapItem> getComboItems() {
            // Reads the items from the property built by ComboField's own createDynamicProperties;
            // calling the override here would recurse, because the override calls this method.
            return ((ComboProp) super.createDynamicProperties().get(0)).getComboItems();
        }

        @Override
        public List<DynamicProperty> createDynamicProperties() {
            NcComboProp prop = new NcComboProp();
            prop.multi = multi;
            prop.setComboItems(getComboItems());
            return named(prop);
        }
    }

    public static class NcComboProp extends ComboProp implements INoCodeComboProp {
        boolean multi;

        public boolean isMultiSelect() {
            return multi;
        }
    }

    public static class NoCodeAttachmentUploadField extends Field<NoCodeAttachmentUploadField>
            implements INoCodeAttachmentUploadField, IAttachmentField {
        public List<ValueMapItem> getAttachmentTypeComboItems() {
            return PDF;
        }

        @Override
        public List<DynamicProperty> createDynamicProperties() {
            return named(new AttProp());
        }
    }

    public static class AttProp extends FieldProp implements INoCodeAttachmentProp, IAttachmentProp {
        public List<ValueMapItem> getAttachmentTypeComboItems() {
            return PDF;
        }
    }

    public static class Day extends DateTimeField implements IDateFormatSupport {
        public String getFormatType() {
            return "1";
        }

        @Override
        public List<DynamicProperty> createDynamicProperties() {
            return named(new DayProp());
        }
    }

    /**
     * The field and its property report the same format type "1", so the builder sees one format
     * whether it reads the designer field or the runtime property.
     */
    public static class DayProp extends DateTimeProp implements IDateFormatSupport {
        public String getFormatType() {
            return "1";
        }
    }

    public static class Opt extends TextField implements ICustomOption4FieldTree {
        public Map<String, Object> getCustomOption() {
            Map<String, Object> option = new HashMap<>();
            option.put("hint", "field");
            option.put("editorType", "X");
            return option;
        }
    }

    /**
     * A layout element with its own custom option, separate from the field-level option in Opt.
     */
    public static class OptAp extends FieldAp<OptAp> implements ICustomOption4FieldTree {
        public Map<String, Object> getCustomOption() {
            return Collections.singletonMap("hint", "ap");
        }
    }

    public static class Creator extends Field<Creator> implements INoCodeCreatorField {
    }

    public static class Mul extends Field<Mul> {
        private String baseEntityId;

        @Override
        public List<DynamicProperty> createDynamicProperties() {
            // The property's name is set to the field key directly, so lookups by key find this
            // multi-basedata property.
            MulBasedataProp prop = new MulBasedataProp(baseEntityId);
            prop.setName(getKey());
            return Collections.singletonList(prop);
        }
    }

    public static class Org extends Field<Org> {
        @Override
        public List<DynamicProperty> createDynamicProperties() {
            return named(new OrgProp());
        }
    }
}
