/*
 * Builds a list of column descriptors (ShowColumnInfo) for a form, used as a field tree: layout
 * items are walked in order, each field passes filters and becomes one or two columns, then
 * missing system fields and an optional primary-key column are appended. Fluent with* calls set
 * shared state (features, ignored types, selected keys, level, handlers) that must be set before
 * build(). Reference-bill fields can be expanded into child trees, either from runtime metadata or
 * by a nested builder that inherits this builder's settings. Organisation and user reference forms
 * get fixed column lists instead of metadata.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.mservice.svc.picture.IPictureField;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.metadata.INoCodeAddressFormatField;
import kd.bos.nocode.metadata.INoCodeAttachmentUploadField;
import kd.bos.nocode.metadata.INoCodeCreateDateField;
import kd.bos.nocode.metadata.INoCodeCreatorField;
import kd.bos.nocode.metadata.INoCodeGraphicDisplayField;
import kd.bos.nocode.metadata.INoCodeModifierField;
import kd.bos.nocode.metadata.INoCodeModifyDateField;
import kd.bos.nocode.metadata.INoCodeRefBillField;
import kd.bos.nocode.metadata.INoCodeRichTextField;

/**
 * 字段树构造器，用于获取实体表单字段树信息
 *
 */
public class FieldTreeBuilder {
    /**
     * Besides switching behaviour, the names of GroupContainer, IncludePK and AttachmentDetail are
     * used as option keys with value true to tag generated nodes, and includeFeature later reads
     * those tags to prune trees that came from runtime metadata.
     */
    public enum Feature {
        /**
         * 分组容器子可用
         */
        GroupContainer,
        /**
         * 附件字段显示子属性
         */
        AttachmentDetail,
        /**
         * 包括主键字段
         */
        IncludePK,
        /**
         * 展开多选引用单据字段树
         */
        ExpMulRefBill,
        /**
         * 使用真实字段类型，即返回字段field类型
         */
        UseRealType
    }

    /**
     * The category that getFieldType assigns to a field; withoutFieldTypes drops fields by these
     * categories, and a field that maps to none of them is never dropped by type.
     */
    public enum FieldType {
        /**
         * 文本
         */
        NoCodeTextField,
        /**
         * 时间日期
         */
        NoCodeDateField,
        /**
         * 小数
         */
        NoCodeDecimalField,
        /**
         * 单据引用
         */
        NoCodeRefBillField,
        /**
         * 多单据引用
         */
        NoCodeMulRefBillField,
        /**
         * 下拉字段
         */
        NoCodeSelectItemField,
        /**
         * 附件字段
         */
        NoCodeAttachmentUploadField,
        /**
         * 图片字段
         */
        NoCodeImageUploadField,
        /**
         * 单据编号字段
         */
        NoCodeBillNoField,
        /**
         * 创建人字段
         */
        NoCodeCreatorField,
        /**
         * 创建日期时间字段
         */
        NoCodeCreateDateField,
        /**
         * 最后修改人字段
         */
        NoCodeModifierField,
        /**
         * 最后修改日期时间字段
         */
        NoCodeModifyDateField,
        /**
         * 地址格式字段
         */
        NoCodeAddressFormatField,
        /**
         * 富文本字段
         */
        NoCodeRichTextField,
        /**
         * 图表字段
         */
        NoCodeGraphicDisplayField,
        /**
         * 单据体字段
         */
        EntryField
    }

    /**
     * 构造上下文
     */
    public static class Ctx {
        /**
         * 表单实体元数据
         */
        private FormMetadata formMeta;
        /**
         * 字段元数据
         */
        private Field<?> field;
        /**
         * 表单布局字段信息
         */
        private FieldAp fieldAp;
        /**
         * 字段树信息
         */
        private ShowColumnInfo info;
        /**
         * 表单数据id
         */
        private String formId;
        /**
         * parentKey:递归字段，形如 BillHead.BillHeadF7 <br>
         */
        private String parentKey;

        /**
         * 构造上下文
         *
         * @param formMeta 表单实体元数据
         * @param field    字段元数据
         * @param fieldAp  表单布局字段信息
         * @param info     字段树信息
         * @param formId   formId 表单数据id
         * @param parentKey parentKey:递归字段，形如 BillHead.BillHeadF7 <br>
         */
        public Ctx(FormMetadata formMeta, Field<?> field, FieldAp fieldAp, ShowColumnInfo info, String formId, String parentKey) {
            // The ShowColumnInfo held here is the same object that genField later adds to the
            // result, so option and info handlers change the output by editing it directly;
            // parentKey is null for top-level fields.
            this.formMeta = formMeta;
            this.field = field;
            this.fieldAp = fieldAp;
            this.info = info;
            this.formId = formId;
            this.parentKey = parentKey;
        }

        public FormMetadata getFormMeta() {
            return formMeta;
        }

        public Field<?> getField() {
            return field;
        }

        public ShowColumnInfo getInfo() {
            return info;
        }

        public String getFormId() {
            return formId;
        }

        public String getParentKey() {
            return parentKey;
        }

        public FieldAp getFieldAp() {
            return fieldAp;
        }
    }

    /**
     * 附加特性，默认为空 <br>
     */
    protected EnumSet<Feature> _features = EnumSet.noneOf(Feature.class);
    /**
     * 忽略字段类型，默认为空 <br>
     */
    protected EnumSet<FieldType> _ignoreFieldTypes = EnumSet.noneOf(FieldType.class);
    /**
     * Layout and entity metadata that the walk reads; it stays null when the form id was blank,
     * unknown, or an organisation or user reference form, and innerBuild only reads it after
     * ruling out those cases.
     */
    private FormMetadata _formMeta;
    /**
     * Comma-separated field keys; when not blank, ignoreField keeps only fields whose key equals
     * one entry, ignoring case.
     */
    private String _selectFields;
    /**
     * 表单id
     */
    private String _formId;
    /**
     * 根单据标识 <br>
     */
    private String _rootFormId;
    /**
     * 递归层级(>=1)，默认1层 <br>
     */
    private int _level = 1;
    /**
     * 限制字段顺序最多取前N个,-1表示全取 <br>
     */
    private int _topColumn = -1;
    /**
     * 自定义字段选项处理器 <br>
     */
    private Function<Ctx, Map<String, Object>> _optionCustomHandle;
    /**
     * 是否忽略默认字段选项处理器 <br>
     */
    private boolean _ignoreDefaultOptionHandle = false;
    /**
     * 自定义字段信息处理器 <br>
     */
    private Consumer<Ctx> _infoCustomHandle;
    /**
     * 是否忽略默认字段信息处理器方法 <br>
     */
    private boolean _ignoreDefaultInfoHandle = false;

    /**
     * parentKey:递归字段，形如 BillHead.BillHeadF7 <br>
     */
    private String _parentKey;

    private boolean _byFormMetadata = false;

    /**
     * Set by genField when a column id equals one of the five fixed system keys, so
     * buildSysFieldInfo does not append the same field a second time. They are instance state and
     * are never reset.
     */
    private boolean _sysFieldAdded_billNo = false;
    private boolean _sysFieldAdded_creator = false;
    private boolean _sysFieldAdded_createdate = false;
    private boolean _sysFieldAdded_modifier = false;
    private boolean _sysFieldAdded_modifydate = false;

    /**
     * 构造器
     *
     * @param formId 表单实体id
     */
    public FieldTreeBuilder(String formId) {
        // A blank or unknown id leaves _formId null, and build() then returns an empty list
        // instead of throwing.
        if (StringUtils.isBlank(formId) || !NcEntityTypeUtil.isFormExist(formId)) {
            _formId = null;
        } else {
            _formId = NcEntityTypeUtil.getRealBillEntityId(formId);
            // Organisation and user reference forms get fixed column lists in innerBuild, so no
            // metadata is loaded for them.
            if (NcEntityTypeUtil.isRefBillOfOrg(_formId) || NcEntityTypeUtil.isRefBillOfUser(_formId)) {
                return;
            }
            // The metadata is fetched through formMetaLoader (assigned by its field initializer
            // before this body runs) and stored in ThreadCache under the resolved id, so builders
            // for the same form, including nested ones, reuse one loaded object while that cache
            // holds it; a form whose designer metadata is missing makes getFormMeta throw.
            FormMetadata formMeta = (FormMetadata) ThreadCache.get("fieldtree_formmeta_" + _formId, () -> formMetaLoader.load(_formId));
            _formMeta = formMeta;
        }
    }

    /**
     * 构造器
     *
     * @param formMeta 表单元数据
     */
    public FieldTreeBuilder(FormMetadata formMeta) {
        // The form id is taken from the metadata itself, so self-reference checks and entry-field
        // detection compare against it.
        if (formMeta == null) {
            throw new KDBizException("formMeta is null");
        }
        this._formMeta = formMeta;
        this._byFormMetadata = true;
        this._formId = _formMeta.getId();
    }

    /**
     * 附加特性，默认无附加特性 <br>
     *
     * @param features 特性列表
     * @return 字段树构造器
     */
    public FieldTreeBuilder withFeature(Feature... features) {
        // Replaces rather than adds to the current set: withFeature(A) then withFeature(B) leaves
        // only B, and null or no arguments clears all features.
        if (features == null || features.length == 0) {
            _features = EnumSet.noneOf(Feature.class);
        } else {
            _features = EnumSet.noneOf(Feature.class);
            for (Feature feature : features) {
                _features.add(feature);
            }
        }
        return this;
    }

    private FieldTreeBuilder withFeature(EnumSet<Feature> features) {
        // Stores the given set itself, so a nested builder created in
        // buildRefBillFieldTreeByDesignTime shares one set instance with its parent.
        _features = features;
        return this;
    }

    /**
     * 忽略字段类型，默认为空 <br>
     *
     * @param fieldTypes 字段类型列表
     * @return 字段树构造器
     */
    public FieldTreeBuilder withoutFieldTypes(FieldType... fieldTypes) {
        // Like withFeature, this replaces the whole set; null or no arguments clears it.
        if (fieldTypes == null || fieldTypes.length == 0) {
            _ignoreFieldTypes = EnumSet.noneOf(FieldType.class);
        } else {
            _ignoreFieldTypes = EnumSet.noneOf(FieldType.class);
            for (FieldType fieldType : fieldTypes) {
                _ignoreFieldTypes.add(fieldType);
            }
        }
        return this;
    }

    private FieldTreeBuilder withoutFieldTypes(EnumSet<FieldType> fieldTypes) {
        // Shares the caller's set instance, as the private withFeature overload does.
        _ignoreFieldTypes = fieldTypes;
        return this;
    }

    /**
     * 指定字段范围
     *
     * @param selectFields 指定字段用逗号分隔，null或空表示无限制
     * @return 字段树构造器
     */
    public FieldTreeBuilder withSelectFields(String selectFields) {
        // Entries are not trimmed, so "name, number" matches "name" but not "number", because the
        // second entry keeps its leading space.
        _selectFields = selectFields;
        return this;
    }

    /**
     * 自定义字段选项处理器 <br>
     * handle 自定义字段选项处理器 <br>
     * ignoreDefaultHandle 是否忽略默认字段选项处理器方法 <br>
     *
     * @param optionCustomHandle 自定义字段选项处理器
     * @param ignoreDefaultHandle 是否忽略默认字段选项处理器方法
     * @return 字段树构造器
     */
    public FieldTreeBuilder withCustomOption(Function<Ctx, Map<String, Object>> optionCustomHandle, boolean ignoreDefaultHandle) {
        _optionCustomHandle = optionCustomHandle;
        _ignoreDefaultOptionHandle = ignoreDefaultHandle;
        return this;
    }

    /**
     * 自定义字段信息处理器 <br>
     * infoCustomHandle 自定义字段信息处理器 <br>
     * ignoreDefaultHandle 是否忽略默认字段信息处理器
     * @param infoCustomHandle 自定义字段信息处理器
     * @param ignoreDefaultHandle 是否忽略默认字段信息处理器
     * @param parentKey 递归字段
     * @return 字段树构造器
     */
    public FieldTreeBuilder withCustomInfo(Consumer<Ctx> infoCustomHandle, boolean ignoreDefaultHandle, String parentKey) {
        // The handler runs after the default info handler for every generated column; parentKey is
        // copied into every Ctx and used as the starting depth by applyDefaultInfoHandle.
        _infoCustomHandle = infoCustomHandle;
        _ignoreDefaultInfoHandle = ignoreDefaultHandle;
        _parentKey = parentKey;
        return this;
    }

    /**
     * 根单据标识, 用于防止自递归 <br>
     *
     * @param rootFormId 根单据标识
     * @return 字段树构造器
     */
    public FieldTreeBuilder withRootFormId(String rootFormId) {
        // Passed unchanged to nested builders so every level compares reference targets with the
        // outermost form.
        this._rootFormId = rootFormId;
        return this;
    }

    /**
     * 递归层级(>=1)，默认1层 <br>
     *
     * @param level 递归层级(>=1)，默认1层
     * @return 字段树构造器
     */
    public FieldTreeBuilder withLevel(int level) {
        // Values of 1 or less turn off reference-bill expansion entirely, because both
        // applyDefaultInfoHandle overloads return early.
        this._level = level;
        return this;
    }

    /**
     * Only counts columns at the top of the walk and is checked before each top-level layout item,
     * so one container can still overshoot the limit, and system and primary-key columns are added
     * after the limit is applied.
     */
    public FieldTreeBuilder withTopColumn(int topColumn) {
        this._topColumn = topColumn;
        return this;
    }

    /**
     * 构造字段树, 结果无缓存 <br>
     *
     * @return 字段树
     */
    public List<ShowColumnInfo> build() {
        // Each call walks the metadata again; the _sysFieldAdded flags are left over from earlier
        // calls on the same builder.
        return innerBuild();
    }

    private List<ShowColumnInfo> innerBuild() {
        // A null id is the outcome of the String constructor rejecting a blank or unknown form.
        if (StringUtils.isBlank(_formId)) {
            return Collections.emptyList();
        }
        //for org ref bill
        if (NcEntityTypeUtil.isRefBillOfOrg(_formId)) {
            return buildOrgInfo();
        }
        //for user ref bill
        if (NcEntityTypeUtil.isRefBillOfUser(_formId)) {
            return buildUserInfo();
        }
        //for normal bill or entry field
        if (canCache()) {
            String cacheKey = getCacheKey();
            return (List<ShowColumnInfo>) ThreadCache.get(cacheKey, () -> {
                return innerBuildNormal();
            });
        }
        return innerBuildNormal();
    }

    private List<ShowColumnInfo> innerBuildNormal() {
        List<ShowColumnInfo> showColumns = new ArrayList<>();
        // 顺序遍历表单布局
        BillFormAp billFormAp = (BillFormAp) _formMeta.getItems().get(0);
        // The first item of the form's items is cast to BillFormAp and taken as the root of the
        // layout, and its direct children are the top-level items.
        for (ControlAp<?> billFormApItem : billFormAp.getItems()) {
            // Example: with topColumn 2 and groups off, if the first item is a container holding
            // three fields, all three are added before this check runs again, so the loop stops at
            // 3 columns.
            if (_topColumn > 0 && showColumns.size() >= _topColumn) {
                break;
            }
            // 供递归
            loopItem(billFormApItem, showColumns, null);
        }

        //build system fields
        //创建人，创建时间，修改人，修改时间，单据编号
        this.buildSysFieldInfo(showColumns);

        // The primary-key column is always last and carries the IncludePK tag so trees built
        // without that feature can strip it.
        if (includePk()) {
            String dataType = "pk";
            String dataTypeCaption = NcEntityTypeUtil.getDataTypePkCap();
            ShowColumnInfo pkColumn = new ShowColumnInfo("id", "id", false, dataType, dataTypeCaption);
            pkColumn.getOption().put(Feature.IncludePK.toString(), true);
            showColumns.add(pkColumn);
        }
        return showColumns;
    }

    private boolean canCache() {
        return false;
    }

    private String getCacheKey() {
        // Concatenates every setting that changes the result except topColumn and the handlers,
        // with null select fields and parent key written as empty strings.
        return String.format("fieldtree_{%s}_{%s}_{%s}_{%s}_{%s}_{%s}_{%s}",
                _formId,
                getRootFormId(),
                _features.toString(),
                _ignoreFieldTypes.toString(),
                _selectFields == null ? "" : _selectFields,
                _level,
                _parentKey == null ? "" : _parentKey);
    }

    private List<ShowColumnInfo> buildOrgInfo() {
        // Fixed columns for an organisation reference form: optional id, then name and number,
        // both required; the type string switches between a real class name and "text" with
        // UseRealType.
        List<ShowColumnInfo> result = new ArrayList<>(5);
        if (includePk()) {
            //内码
            ShowColumnInfo idInfo = new ShowColumnInfo();
            idInfo.setId("id");
            idInfo.setCaption(ResManager.loadKDString("内码", "FieldTreeBuilder_0", "bos-nocode-common", new Object[0]));
            idInfo.setVisible(true);
            idInfo.setType("pk");
            idInfo.setTypeCaption(NcEntityTypeUtil.getDataTypePkCap());
            result.add(idInfo);
        }

        //名称
        ShowColumnInfo nameInfo = new ShowColumnInfo();
        nameInfo.setId("name");
        nameInfo.setCaption(ResManager.loadKDString("名称", "FieldTreeBuilder_1", "bos-nocode-common", new Object[0]));
        nameInfo.setVisible(true);
        nameInfo.setType(useRealType() ? "TextField" : "text");
        nameInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
        nameInfo.getOption().put("editorType", "MuliLangTextField");
        nameInfo.getOption().put("required", true);
        result.add(nameInfo);

        //编码
        ShowColumnInfo numberInfo = new ShowColumnInfo();
        numberInfo.setId("number");
        numberInfo.setCaption(ResManager.loadKDString("编码", "FieldTreeBuilder_2", "bos-nocode-common", new Object[0]));
        numberInfo.setVisible(true);
        numberInfo.setType(useRealType() ? "TextField" : "text");
        numberInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
        numberInfo.getOption().put("editorType", "TextField");
        numberInfo.getOption().put("required", true);
        result.add(numberInfo);
        return result;
    }

    private List<ShowColumnInfo> buildUserInfo() {
        // Fixed columns for a user reference form: optional id, then name, number, gender, phone
        // and email; only name and number are marked required.
        List<ShowColumnInfo> result = new ArrayList<>(5);
        if (includePk()) {
            //内码
            ShowColumnInfo idInfo = new ShowColumnInfo();
            idInfo.setId("id");
            idInfo.setCaption(ResManager.loadKDString("内码", "FieldTreeBuilder_0", "bos-nocode-common", new Object[0]));
            idInfo.setVisible(true);
            idInfo.setType("pk");
            idInfo.setTypeCaption(NcEntityTypeUtil.getDataTypePkCap());
            result.add(idInfo);
        }

        //姓名
        ShowColumnInfo nameInfo = new ShowColumnInfo();
        nameInfo.setId("name");
        nameInfo.setCaption(ResManager.loadKDString("姓名", "FieldTreeBuilder_3", "bos-nocode-common", new Object[0]));
        nameInfo.setVisible(true);
        nameInfo.setType(useRealType() ? "MuliLangTextField" : "text");
        nameInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
        nameInfo.getOption().put("editorType", "MuliLangTextField");
        nameInfo.getOption().put("required", true);
        result.add(nameInfo);

        //工号
        ShowColumnInfo numberInfo = new ShowColumnInfo();
        numberInfo.setId("number");
        numberInfo.setCaption(ResManager.loadKDString("工号", "FieldTreeBuilder_4", "bos-nocode-common", new Object[0]));
        numberInfo.setVisible(true);
        numberInfo.setType(useRealType() ? "TextField" : "text");
        numberInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
        numberInfo.getOption().put("editorType", "TextField");
        numberInfo.getOption().put("required", true);
        result.add(numberInfo);

        //性别
        ShowColumnInfo genderInfo = new ShowColumnInfo();
        genderInfo.setId("gender");
        genderInfo.setCaption(ResManager.loadKDString("性别", "FieldTreeBuilder_5", "bos-nocode-common", new Object[0]));
        genderInfo.setVisible(true);
        genderInfo.setType(useRealType() ? "ComboField" : "combo");
        genderInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeComboCap());
        genderInfo.getOption().put("editorType", "ComboField");
        // Gender values are "1", "2" and "0"; the boolean argument is true for the first two and
        // false for "0".
        List<ValueMapItem> valueItems = new ArrayList<>(3);
        ValueMapItem valueMapItem1 = new ValueMapItem(null, "1", new LocaleString(ResManager.loadKDString("男", "FieldTreeBuilder_6", "bos-nocode-common", new Object[0])), true);
        valueItems.add(valueMapItem1);
        ValueMapItem valueMapItem2 = new ValueMapItem(null, "2", new LocaleString(ResManager.loadKDString("女", "FieldTreeBuilder_7", "bos-nocode-common", new Object[0])), true);
        valueItems.add(valueMapItem2);
        ValueMapItem valueMapItem0 = new ValueMapItem(null, "0", new LocaleString(ResManager.loadKDString("保密", "FieldTreeBuilder_8", "bos-nocode-common", new Object[0])), false);
        valueItems.add(valueMapItem0);
        genderInfo.getOption().put("valueItems", valueItems);
        result.add(genderInfo);

        //手机
        ShowColumnInfo phoneInfo = new ShowColumnInfo();
        phoneInfo.setId("phone");
        phoneInfo.setCaption(ResManager.loadKDString("手机", "FieldTreeBuilder_9", "bos-nocode-common", new Object[0]));
        phoneInfo.setVisible(true);
        phoneInfo.setType(useRealType() ? "TextField" : "text");
        phoneInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
        phoneInfo.getOption().put("editorType", "TextField");
        result.add(phoneInfo);

        //邮箱
        ShowColumnInfo emailInfo = new ShowColumnInfo();
        emailInfo.setId("email");
        emailInfo.setCaption(ResManager.loadKDString("邮箱", "FieldTreeBuilder_10", "bos-nocode-common", new Object[0]));
        emailInfo.setVisible(true);
        emailInfo.setType(useRealType() ? "TextField" : "text");
        emailInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
        emailInfo.getOption().put("editorType", "TextField");
        result.add(emailInfo);
        return result;
    }

    /**
     * Runs after the layout walk so the flags set by genField are final; the five fields are
     * looked up in entity metadata in the order creator, create date, modifier, modify date and
     * bill number, and each still passes through ignoreField.
     */
    private void buildSysFieldInfo(List<ShowColumnInfo> showColumns) {
        /*
              创建人，创建时间，修改人，修改时间，单据编号
              未在表单布局中出现时补充
         */
        Field<?> field;
        List<ShowColumnInfo> infos;

        //创建人
        if (!_sysFieldAdded_creator) {
            // Only the first matching entity item is used; when none exists nothing is added for
            // that kind.
            Optional<EntityItem<?>> creatorFieldOpt = _formMeta.getEntityMetadata().getItems().stream().filter(i -> i instanceof INoCodeCreatorField).findFirst();
            if (creatorFieldOpt.isPresent()) {
                field = (Field<?>) creatorFieldOpt.get();
                infos = this.genField(field, null);
                if (!infos.isEmpty()) {
                    showColumns.addAll(infos);
                }
            }
        }
        //创建时间
        if (!_sysFieldAdded_createdate) {
            Optional<EntityItem<?>> createDateFieldOpt = _formMeta.getEntityMetadata().getItems().stream().filter(i -> i instanceof INoCodeCreateDateField).findFirst();
            if (createDateFieldOpt.isPresent()) {
                field = (Field<?>) createDateFieldOpt.get();
                infos = this.genField(field, null);
                if (!infos.isEmpty()) {
                    showColumns.addAll(infos);
                }
            }
        }
        //修改人
        if (!_sysFieldAdded_modifier) {
            Optional<EntityItem<?>> modifierFieldOpt = _formMeta.getEntityMetadata().getItems().stream().filter(i -> i instanceof INoCodeModifierField).findFirst();
            if (modifierFieldOpt.isPresent()) {
                field = (Field<?>) modifierFieldOpt.get();
                infos = this.genField(field, null);
                if (!infos.isEmpty()) {
                    showColumns.addAll(infos);
                }
            }
        }
        //修改时间
        if (!_sysFieldAdded_modifydate) {
            Optional<EntityItem<?>> modifyDateFieldOpt = _formMeta.getEntityMetadata().getItems().stream().filter(i -> i instanceof INoCodeModifyDateField).findFirst();
            if (modifyDateFieldOpt.isPresent()) {
                field = (Field<?>) modifyDateFieldOpt.get();
                infos = this.genField(field, null);
                if (!infos.isEmpty()) {
                    showColumns.addAll(infos);
                }
            }
        }
        //单据编号
        if (!_sysFieldAdded_billNo) {
            Optional<EntityItem<?>> billNoFieldOpt = _formMeta.getEntityMetadata().getItems().stream().filter(i -> i instanceof BillNoField).findFirst();
            if (billNoFieldOpt.isPresent()) {
                field = (Field<?>) billNoFieldOpt.get();
                infos = this.genField(field, null);
                if (!infos.isEmpty()) {
                    showColumns.addAll(infos);
                }
            }
        }
    }


    /**
     * 递归遍历表单设计item <br>
     *
     * @param item        表单设计item
     * @param showColumns 字段树
     * @param parent      父字段
     */
    private void loopItem(ControlAp<?> item, List<ShowColumnInfo> showColumns, ShowColumnInfo parent) {
        // Columns are added to the top-level list, or to the parent group's "children" list when a
        // group node is open, so the showColumns argument passed down the recursion only matters
        // when parent is null.
        List<ShowColumnInfo> childrenList2add = showColumns;
        if (parent != null) {
            childrenList2add = (List<ShowColumnInfo>) parent.getOption().get("children");
        }
        // 跳过分录控件
        if (item instanceof EntryAp) {
            // Entry (sub-table) controls are skipped together with everything inside them.
            return;
        }
        if (item instanceof ContainerAp) {
            ContainerAp<?> containerAp = (ContainerAp<?>) item;
            ShowColumnInfo theParent = parent;
            ShowColumnInfo groupInfo = null;
            // With GroupContainer on, a container becomes a group node and its contents nest under
            // it; with it off, theParent stays unchanged, so the container's fields are flattened
            // into the list the container would have gone into.
            if (includeGroupContainer()) {
                groupInfo = this.genGroup(containerAp);
                theParent = groupInfo;
                childrenList2add.add(groupInfo);
            }
            // Nested containers recurse, so a group inside a group produces nested group nodes.
            for (ControlAp<?> itemAp : containerAp.getItems()) {
                loopItem(itemAp, showColumns, theParent);
            }
            // A group is removed again when every field inside it was filtered out, so empty
            // groups never appear.
            if (groupInfo != null) {
                List<ShowColumnInfo> children = (List<ShowColumnInfo>) groupInfo.getOption().get("children");
                if (children.isEmpty()) {
                    childrenList2add.remove(groupInfo);
                }
            }
        } else if (item instanceof FieldAp) {
            FieldAp fieldAp = (FieldAp) item;
            Field<?> field = fieldAp.getField();
            // Null or empty means the field was filtered out; a date range field yields two
            // entries.
            List<ShowColumnInfo> fieldInfos = genField(field, fieldAp);
            if (fieldInfos == null || fieldInfos.isEmpty()) {
                //忽略字段
                return;
            }
            childrenList2add.addAll(fieldInfos);
            // Attachment sub-properties are built only when AttachmentDetail is on, and each one
            // is tagged so it can be recognised as detail later.
            if (field instanceof INoCodeAttachmentUploadField && includeAttachmentDetail()) {
                for (ShowColumnInfo fieldInfo : fieldInfos) {
                    List<ShowColumnInfo> attExtInfos = NcEntityTypeUtil.addAttachmentSubProps(childrenList2add, fieldInfo);
                    //标记附件明细字段
                    for (ShowColumnInfo attExtInfo : attExtInfos) {
                        attExtInfo.getOption().put(Feature.AttachmentDetail.toString(), true);
                    }
                }
            }
        }
    }

    /**
     * @param field   字段元数据
     * @param fieldAp 表单布局字段信息
     * @return 字段树信息
     */
    private List<ShowColumnInfo> genField(Field<?> field, FieldAp fieldAp) {
        // Filters first, then a date range field is split into start and end columns; every other
        // field yields one column whose id is the field key and whose caption is the field name,
        // or empty when the name is null.
        if (ignoreField(field)) {
            return Collections.emptyList();
        }
        if (field instanceof DateRangeField) {
            return genField_DateRange((DateRangeField) field, fieldAp);
        }

        List<ShowColumnInfo> result = new ArrayList<>(1);
        ShowColumnInfo info = new ShowColumnInfo();
        String caption = field.getName() == null ? "" : field.getName().toString();
        String dataType = getDataType(field);
        String dataTypeCaption = NcEntityTypeUtil.getDataTypeCaption(field);
        if (StringUtils.isBlank(info.getCaption()))
            info.setCaption(caption);
        else {
            info.setCaption(info.getCaption() + "." + caption);
        }
        if (StringUtils.isBlank(info.getId())) {
            info.setId(field.getKey());
        } else {
            info.setId(info.getId() + "." + field.getKey());
        }
        info.setType(dataType);
        info.setTypeCaption(dataTypeCaption);
        info.setVisible(true);
        // The Ctx carries this builder's _parentKey, which is what lets handlers of a nested
        // builder know how deep they are.
        Ctx ctx = new Ctx(_formMeta, field, fieldAp, info, _formId, _parentKey);
        // Option handlers run before info handlers, and within each, the default handler runs
        // before the custom one, so custom options overwrite default values that share a key.
        applyOptionHandle(ctx);
        applyInfoHandle(ctx);
        result.add(info);
        /*
            创建人，创建时间，修改人，修改时间，单据编号
            nocodecreatorfield
            nocodecreatedatefield
            nocodemodifierfield
            nocodemodifydatefield
            nocodebillnofield
         */
        if ("nocodecreatorfield".equalsIgnoreCase(info.getId())) {
            // Flags depend on the column id matching the fixed key, not on the field's type, so a
            // creator-type field under another key does not set the creator flag.
            _sysFieldAdded_creator = true;
        } else if ("nocodecreatedatefield".equalsIgnoreCase(info.getId())) {
            _sysFieldAdded_createdate = true;
        } else if ("nocodemodifierfield".equalsIgnoreCase(info.getId())) {
            _sysFieldAdded_modifier = true;
        } else if ("nocodemodifydatefield".equalsIgnoreCase(info.getId())) {
            _sysFieldAdded_modifydate = true;
        } else if ("nocodebillnofield".equalsIgnoreCase(info.getId())) {
            _sysFieldAdded_billNo = true;
        }
        return result;
    }

    /**
     * 时间区间，包括开始和结束时间字段 <br>
     *
     * @param field   时间区间字段
     * @param fieldAp 表单布局字段信息
     * @return 时间区间字段信息
     */
    private List<ShowColumnInfo> genField_DateRange(DateRangeField field, FieldAp fieldAp) {
        // Both columns share the date range field's type, use the date caption and pass through
        // the handlers separately; ids come from the start and end date keys, and captions get a
        // localized start or end suffix.
        String dataType = getDataType(field);
        String dataTypeCaption = NcEntityTypeUtil.getDataTypeDateCap();
        String caption = field.getName() == null ? "" : field.getName().toString();
        List<ShowColumnInfo> result = new ArrayList<>(2);
        ShowColumnInfo startInfo = new ShowColumnInfo();
        if (StringUtils.isBlank(startInfo.getCaption()))
            startInfo.setCaption(caption + "." + ResManager.loadKDString("开始", "FieldTreeBuilder_11", "BOS_NOCODE", new Object[0]));
        else {
            startInfo.setCaption(startInfo.getCaption() + "." + caption + "." + ResManager.loadKDString("开始", "FieldTreeBuilder_11", "BOS_NOCODE", new Object[0]));
        }
        if (StringUtils.isBlank(startInfo.getId())) {
            startInfo.setId(field.getStartDateFieldKey());
        } else {
            startInfo.setId(startInfo.getId() + "." + field.getStartDateFieldKey());
        }
        startInfo.setType(dataType);
        startInfo.setTypeCaption(dataTypeCaption);
        startInfo.setVisible(true);
        Ctx ctxStart = new Ctx(_formMeta, field, fieldAp, startInfo, _formId, _parentKey);
        applyOptionHandle(ctxStart);
        applyInfoHandle(ctxStart);
        result.add(startInfo);

        ShowColumnInfo endInfo = new ShowColumnInfo();
        if (StringUtils.isBlank(endInfo.getCaption()))
            endInfo.setCaption(caption + "." + ResManager.loadKDString("结束", "FieldTreeBuilder_12", "BOS_NOCODE", new Object[0]));
        else {
            endInfo.setCaption(endInfo.getCaption() + "." + caption + "." + ResManager.loadKDString("结束", "FieldTreeBuilder_12", "BOS_NOCODE", new Object[0]));
        }
        if (StringUtils.isBlank(endInfo.getId())) {
            endInfo.setId(field.getEndDateFieldKey());
        } else {
            endInfo.setId(endInfo.getId() + "." + field.getEndDateFieldKey());
        }
        endInfo.setType(dataType);
        endInfo.setTypeCaption(dataTypeCaption);
        endInfo.setVisible(true);
        Ctx ctxEnd = new Ctx(_formMeta, field, fieldAp, endInfo, _formId, _parentKey);
        applyOptionHandle(ctxEnd);
        applyInfoHandle(ctxEnd);
        result.add(endInfo);
        return result;
    }


    /**
     * A custom handler returning null or an empty map changes nothing.
     */
    private void applyOptionHandle(Ctx ctx) {
        if (!_ignoreDefaultOptionHandle) {
            // 默认选项处理
            applyDefaultOptionHandle(ctx.getField(), ctx.getFieldAp(), ctx.getInfo());
        }
        if (_optionCustomHandle != null) {
            // 自定义选项处理器
            Map<String, Object> customOption = _optionCustomHandle.apply(ctx);
            if (customOption != null && !customOption.isEmpty())
                ctx.getInfo().getOption().putAll(customOption);
        }
    }

    /**
     * 应用默认的字段选项处理器 <br>
     *
     * @param field   字段元数据
     * @param fieldAp 字段布局元数据
     * @param info    字段树信息
     */
    private void applyDefaultOptionHandle(Field<?> field, FieldAp fieldAp, ShowColumnInfo info) {
        Map<String, Object> customOption = NcEntityTypeUtil.defaultOptionCustom(field, fieldAp);
        if (customOption != null && !customOption.isEmpty())
            info.getOption().putAll(customOption);
    }

    /**
     * 忽略字段 <br>
     *
     * @param field 字段元数据
     * @return 是否忽略字段
     */
    private boolean ignoreField(Field<?> field) {
        // Checks run in order, and the first one that applies decides whether the field is
        // dropped.
        if (field == null) {
            return true;
        }
        //未知类型不忽略
        FieldType fieldType = getFieldType(field);
        // Fields that getFieldType cannot classify are kept before any other check, so they also
        // escape the lock-status key, the ignored types and the selectFields filter.
        if (fieldType == null) {
            return false;
        }
        // The field whose key matches WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY, ignoring case, is
        // always dropped.
        if (WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY.equalsIgnoreCase(field.getKey())) {
            return true;
        }
        //忽略指定类型字段
        if (_ignoreFieldTypes.contains(fieldType)) {
            return true;
        }
        // 忽略不存在的引用单据
        if (field instanceof INoCodeRefBillField && !NcEntityTypeUtil.isFormExist(((INoCodeRefBillField) field).getBillEntityId())) {
            // Reference fields whose target form no longer exists are dropped, which keeps
            // expansion from building a tree for a missing form.
            return true;
        }
        //指定字段明细范围
        if (StringUtils.isNotBlank(_selectFields)) {
            // Example: with selectFields "name,number" a field with key "NAME" is kept and one
            // with key "phone" is dropped.
            String[] split = _selectFields.split(",");
            boolean nonMatch = Arrays.stream(split).noneMatch(s -> s.equalsIgnoreCase(field.getKey()));
            if (nonMatch) {
                return true;
            }
        }
        return false;
    }

    //****************************************************字段类型判定
    private FieldType getFieldType(Field<?> field) {
        // A parent id that differs from this form's id marks an entry field; this check comes
        // first, so such a field is classed as EntryField whatever its own type.
        if (StringUtils.isNotBlank(field.getParentId()) && !field.getParentId().equalsIgnoreCase(_formId)) {
            return FieldType.EntryField;
        }
        // The first matching check wins, so a field that is both an INoCodeCreateDateField and a
        // DateTimeField counts as a create date, and one that is both a TextField and a modifier
        // field counts as text.
        if (field instanceof INoCodeCreateDateField) {
            return FieldType.NoCodeCreateDateField;
        }
        if (field instanceof INoCodeModifyDateField) {
            return FieldType.NoCodeModifyDateField;
        }
        if (field instanceof DateTimeField) {
            return FieldType.NoCodeDateField;
        }
        if (field instanceof DecimalField) {
            return FieldType.NoCodeDecimalField;
        }
        if (field instanceof IAttachmentField) {
            return FieldType.NoCodeAttachmentUploadField;
        }
        if (field instanceof IPictureField) {
            return FieldType.NoCodeImageUploadField;
        }
        if (field instanceof INoCodeRichTextField) {
            return FieldType.NoCodeRichTextField;
        }
        if (field instanceof INoCodeGraphicDisplayField) {
            return FieldType.NoCodeGraphicDisplayField;
        }
        if (field instanceof INoCodeAddressFormatField) {
            return FieldType.NoCodeAddressFormatField;
        }
        if (field instanceof TextField) {
            return FieldType.NoCodeTextField;
        }
        if (field instanceof INoCodeModifierField) {
            return FieldType.NoCodeModifierField;
        }
        if (field instanceof INoCodeCreatorField) {
            return FieldType.NoCodeCreatorField;
        }
        if (field instanceof BillNoField) {
            return FieldType.NoCodeBillNoField;
        }
        if (field instanceof ComboField) {
            return FieldType.NoCodeSelectItemField;
        }
        // Single- and multi-select references map to different types, so either kind can be
        // ignored on its own.
        if (field instanceof INoCodeRefBillField) {
            if (((INoCodeRefBillField) field).isMultiSelect()) {
                return FieldType.NoCodeMulRefBillField;
            } else {
                return FieldType.NoCodeRefBillField;
            }
        }
        return null;
    }

    //****************************************************构建分组字段信息，支持子
    private ShowColumnInfo genGroup(ContainerAp<?> groupAp) {
        // The group's id is the container key, and an empty children list is attached for loopItem
        // to fill.
        ShowColumnInfo info = new ShowColumnInfo();
        info.setId(groupAp.getKey());
        info.setCaption(groupAp.getName().toString());
        info.setType("group");
        info.setTypeCaption(NcEntityTypeUtil.getDataTypeGroupCap());
        info.setVisible(true);
        List<ShowColumnInfo> childColumns = new ArrayList<>(10);
        info.getOption().put("children", childColumns);
        info.getOption().put(Feature.GroupContainer.toString(), true);
        return info;
    }

    //****************************************************应用自定义信息处理器
    private void applyInfoHandle(Ctx ctx) {
        // Same order as applyOptionHandle: default first, then custom.
        if (!_ignoreDefaultInfoHandle) {
            applyDefaultInfoHandle(ctx);
        }
        if (_infoCustomHandle != null) {
            _infoCustomHandle.accept(ctx);
        }
    }

    /**
     * 应用默认的字段信息处理器 <br>
     *
     * @param ctx 构造上下文
     */
    private void applyDefaultInfoHandle(Ctx ctx) {
        // Expands only reference-bill fields and only when level is above 1; the expanded child
        // tree is stored under the column's "children" option.
        if (_level <= 1 || !(ctx.getField() instanceof INoCodeRefBillField)) {
            return;
        }
        INoCodeRefBillField refBillField = (INoCodeRefBillField) ctx.getField();
        //自递归
        if (getRootFormId().equalsIgnoreCase(refBillField.getBillEntityId())) {
            // A reference back to the root form is marked with "refSelf" and left unexpanded,
            // which stops endless recursion.
            ctx.getInfo().getOption().put("refSelf", true);
            return;
        }
        // 来源单据
        String showType = refBillField.getShowType();
        if (("1".equals(showType) || StringUtils.isNotBlank(ctx.getParentKey())) && "2".equals(showType)) {
            //可来源引用字段
            ctx.getInfo().getOption().put("sourceForm", "2");
        }

        // A field's depth is the number of dot-separated segments in parentKey plus one; it is
        // expanded only while that depth is below the level. With level 3, parentKey "a" is
        // expanded, while "a.b" stops. A null parentKey means top level and is always expanded.
        boolean isNeedExp = ctx.getParentKey() == null || ctx.getParentKey().split("\\.").length + 1 < _level;
        if (!isNeedExp) {
            //引用字段树超过递归层级
            return;
        }
        // Multi-select references are expanded only when ExpMulRefBill is on.
        if (refBillField.isMultiSelect() && !expMulRefBill()) {
            //多选引用字段树默认不展开
            return;
        }
        //目前的递归key
        String theParentKey = ctx.getParentKey() == null ? refBillField.getKey() : ctx.getParentKey() + "." + refBillField.getKey();
        // Example: parentKey null and field key "f7" gives "f7"; parentKey "a" gives "a.f7". Every
        // child id is then prefixed with it.
        List<ShowColumnInfo> refColumns = buildRefBillFieldTree(refBillField.getBillEntityId(), theParentKey);
        for (ShowColumnInfo refColumn : refColumns) {
            setIdWithParentKey(refColumn, theParentKey);
        }
        ctx.getInfo().getOption().put("children", refColumns);
    }

    /**
     * Variant used on runtime trees that works from the column alone: the target form comes from
     * the "billEntityId" option, and it checks _ignoreDefaultInfoHandle itself because it is not
     * called through applyInfoHandle.
     */
    private void applyDefaultInfoHandle(ShowColumnInfo info, String parentKey) {
        if (_ignoreDefaultInfoHandle) {
            return;
        }
        if (_level <= 1 || !NcEntityTypeUtil.isRefBill(info.getType())) {
            return;
        }
        // Columns without a target form id are left unexpanded.
        String subRefBillEntityId = (String) info.getOption().get("billEntityId");
        if (StringUtils.isBlank(subRefBillEntityId)) {
            return;
        }
        //自递归
        if (getRootFormId().equalsIgnoreCase(subRefBillEntityId)) {
            info.getOption().put("refSelf", true);
            return;
        }
        // Here depth is just the number of segments: with level 3, parentKey "a.b" (2 segments)
        // still expands, while "a.b.c" does not.
        boolean isNeedExp = parentKey == null || parentKey.split("\\.").length < _level;
        if (!isNeedExp) {
            //引用字段树超过递归层级
            return;
        }
        if (NcEntityTypeUtil.isMultiRefBill(info.getType(), info.getOption())) {
            //多选引用字段树默认不展开
            return;
        }
        //目前的递归key
        String theParentKey = parentKey == null ? info.getId() : parentKey + "." + info.getId();
        List<ShowColumnInfo> refColumns = buildRefBillFieldTree(subRefBillEntityId, theParentKey);
        for (ShowColumnInfo refColumn : refColumns) {
            setIdWithParentKey(refColumn, theParentKey);
        }
        info.getOption().put("children", refColumns);
    }

    private void setIdWithParentKey(ShowColumnInfo column, String parentKey) {
        // An id that already starts with parentKey and a dot is treated as prefixed and left alone, together
        // with its whole subtree. This keeps a second pass from producing keys like "f7.f7.name".
        if (column.getId().startsWith(parentKey + ".")) {
            //已经处理过
            return;
        }
        //重置为递归parentKey
        String subParentKey = parentKey + "." + column.getId();
        column.setId(subParentKey);
        // Groups are not part of the data path, so a group's own id is prefixed but its children
        // get the group's parentKey: with parentKey "f7", group "g1" containing "name" becomes
        // "f7.g1" with child "f7.name".
        if ("group".equalsIgnoreCase(column.getType())) {
            subParentKey = parentKey;
        }
        Object optionChildren = column.getOption().get("children");
        if (optionChildren instanceof List) {
            List<ShowColumnInfo> refColumns = (List<ShowColumnInfo>) optionChildren;
            if (refColumns != null && !refColumns.isEmpty()) {
                for (ShowColumnInfo refColumn : refColumns) {
                    setIdWithParentKey(refColumn, subParentKey);
                }
            }
        }
    }


    /**
     * 获取引用字段树 <br>
     *
     * @param refBillFormId 表单实体id
     * @param parentKey     递归字段，形如 BillHead.BillHeadF7 <br>
     * @return 字段树
     */
    private List<ShowColumnInfo> buildRefBillFieldTree(String refBillFormId, String parentKey) {
        // User and organisation targets always get their fixed columns; with ExpMulRefBill the
        // design-time builder is used directly, otherwise runtime metadata is tried first.
        if (NcEntityTypeUtil.isRefBillOfUser(refBillFormId)) {
            return buildUserInfo();
        }
        if (NcEntityTypeUtil.isRefBillOfOrg(refBillFormId)) {
            return buildOrgInfo();
        }
        if (expMulRefBill()) {
            return buildRefBillFieldTreeByDesignTime(refBillFormId, parentKey);
        }
        // An empty runtime tree, for example a form with no runtime tree available, falls back to
        // building from designer metadata.
        List<ShowColumnInfo> refBillFieldTreeByRunTime = getRefBillFieldTreeByRunTime(refBillFormId, parentKey);
        if (refBillFieldTreeByRunTime.isEmpty()) {
            return buildRefBillFieldTreeByDesignTime(refBillFormId, parentKey);
        }
        return refBillFieldTreeByRunTime;
    }

    private List<ShowColumnInfo> buildRefBillFieldTreeByDesignTime(String refBillFormId, String parentKey) {
        // The nested builder inherits features, root form, ignored types and level, but not
        // selectFields, topColumn or the custom option handler.
        FieldTreeBuilder fieldTreeBuilder = new FieldTreeBuilder(refBillFormId);
        List<ShowColumnInfo> showColumns = fieldTreeBuilder
                .withFeature(_features)
                .withRootFormId(getRootFormId())
                .withoutFieldTypes(_ignoreFieldTypes)
                .withCustomInfo(refCtx ->  {
                    // 以当前递归key重建上下文，应用默认信息处理
                    Ctx theCtx = new Ctx(refCtx.formMeta, refCtx.getField(), refCtx.getFieldAp(), refCtx.getInfo(), refCtx.getFormId(), parentKey);
                    // The nested builder's own default info handler is turned off, and this
                    // builder's handler runs instead with a Ctx carrying the current parentKey, so
                    // deeper expansion counts depth from the full path.
                    applyDefaultInfoHandle(theCtx);
                }, true, parentKey)
                .withLevel(_level)
                .build();
        return showColumns;
    }

    private String getRootFormId() {
        // At the outermost builder no root is set, so the form itself is the root.
        return StringUtils.isBlank(_rootFormId) ? _formId : _rootFormId;
    }

    private List<ShowColumnInfo> getRefBillFieldTreeByRunTime(String refBillFormId, String parentKey) {
        // parentKey is never null here because buildRefBillFieldTree always receives a composed
        // key.
        List<ShowColumnInfo> fieldTree = NcRuntimeMetaUtil.getFieldTree(refBillFormId);
        // Uses the same segment-plus-one depth rule as the Ctx-based handler before expanding
        // nested references.
        boolean isNeedExpSub = parentKey.split("\\.").length + 1 < _level;
        if (isNeedExpSub) {
            for (ShowColumnInfo info : fieldTree) {
                applyDefaultInfoHandle(info, parentKey);
            }
        }
        if (fieldTree.isEmpty()) {
            return fieldTree;
        }
        // The runtime tree is pruned in place to match this builder's features: primary keys,
        // attachment details and groups are removed when the matching feature is off.
        if (!includePk()) {
            //移除主键字段
            removeExcludeFeature_NoGroup(fieldTree, Feature.IncludePK);
        }
        if (!includeAttachmentDetail()) {
            //移除附件子属性
            removeExcludeFeature_NoGroup(fieldTree, Feature.AttachmentDetail);
        }
        // The original list is replaced by the flattened one only when flattening produced
        // columns.
        if (!includeGroupContainer()) {
            //移除分组
            List<ShowColumnInfo> infosWithoutGroup = removeExcludeFeature_Group(fieldTree, null);
            if (!infosWithoutGroup.isEmpty()) {
                fieldTree.clear();
                fieldTree.addAll(infosWithoutGroup);
            }
        }
        return fieldTree;
    }

    /**
     * 移除分组 <br>
     *
     * @param fieldTree  字段树
     * @param parentGroupInfo  分组
     * @return            移除分组之后的字段树信息
     */
    private List<ShowColumnInfo> removeExcludeFeature_Group(List<ShowColumnInfo> fieldTree, ShowColumnInfo parentGroupInfo) {
        // Flattens groups: non-group columns come first, then the contents of each group in turn,
        // so [g1{a}, b] becomes [b, a].
        List<ShowColumnInfo> groupInfos = fieldTree.stream().filter(t -> includeFeature(t, Feature.GroupContainer)).collect(Collectors.toList());
        List<ShowColumnInfo> infos = fieldTree.stream().filter(t -> !includeFeature(t, Feature.GroupContainer)).collect(Collectors.toList());
        List<ShowColumnInfo> infosWithoutGroup = new ArrayList<>(10);
        // Inside a group with no nested groups the children are returned as they are.
        if (groupInfos.isEmpty() && parentGroupInfo != null) {
            infosWithoutGroup.addAll(fieldTree);
        } else {
            infosWithoutGroup.addAll(infos);
            for (ShowColumnInfo groupInfo : groupInfos) {
                List<ShowColumnInfo> children = (List<ShowColumnInfo>) groupInfo.getOption().get("children");
                if (children != null && !children.isEmpty()) {
                    List<ShowColumnInfo> columnInfos = removeExcludeFeature_Group(children, groupInfo);
                    infosWithoutGroup.addAll(columnInfos);
                }
            }
            // Group nodes are also removed from the list that was passed in, which changes the
            // caller's list.
            fieldTree.removeIf(t -> includeFeature(t, Feature.GroupContainer));
        }
        return infosWithoutGroup;
    }

    /**
     * 移除含有 feature 的字段，无分组 <br>
     *
     * @param fieldTree 字段树
     * @param feature   参数
     */
    private void removeExcludeFeature_NoGroup(List<ShowColumnInfo> fieldTree, Feature feature) {
        // Removes tagged columns at this level, then recurses into every "children" list,
        // including group children and expanded reference trees.
        fieldTree.removeIf(t -> includeFeature(t, feature));
        for (ShowColumnInfo info : fieldTree) {
            List<ShowColumnInfo> children = (List<ShowColumnInfo>) info.getOption().get("children");
            if (children != null && !children.isEmpty()) {
                removeExcludeFeature_NoGroup(children, feature);
            }
        }
    }

    private boolean includeFeature(ShowColumnInfo info, Feature feature) {
        if (info != null && info.getOption().containsKey(feature.toString())) {
            // The tag value is cast to boolean, so it must be a Boolean; a key that is absent
            // counts as false.
            return (boolean) info.getOption().getOrDefault(feature.toString(), Boolean.FALSE);
        } else {
            return false;
        }
    }

    private String getDataType(Field<?> field) {
        // With UseRealType the type is the Java simple class name of the field, for example
        // "TextField"; otherwise NcEntityTypeUtil maps the field to its type string.
        if (useRealType()) {
            return field.getClass().getSimpleName();
        }
        return NcEntityTypeUtil.getDataType(field);
    }

    //****************************************************构造附加设置
    private boolean includeGroupContainer() {
        // These checks read _features, which withFeature replaces and nested builders share.
        return _features.contains(Feature.GroupContainer);
    }

    private boolean includeAttachmentDetail() {
        return _features.contains(Feature.AttachmentDetail);
    }

    private boolean includePk() {
        return _features.contains(Feature.IncludePK);
    }

    private boolean useRealType() {
        return _features.contains(Feature.UseRealType);
    }

    private boolean expMulRefBill() {
        return _features.contains(Feature.ExpMulRefBill);
    }

    //****************************************************表单构造信息
    private FormMetadata convertTo(Map<String, Object> designerMetadata) {
        FormMetadataConverter formMetadataConverter = new FormMetadataConverter();
        return (FormMetadata) formMetadataConverter.convertTo(designerMetadata);
    }

    private FormMetadata getFormMeta(String formId) {
        // Designer metadata is loaded in the current request's language; missing or empty metadata
        // throws a localized KDBizException instead of returning null.
        Map<String, Object> designerMetadata = MetadataDao.loadDesignerMetadata(formId, RequestContext.get().getLang().toString());
        if (designerMetadata == null || designerMetadata.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("表单不存在，可能已经被删除", "FieldTreeBuilder_13", "bos-nocode-common", new Object[0]));
        }
        return convertTo(designerMetadata);
    }

    /**
     * Package-visible, so another loader can be assigned; the String constructor reads it through
     * ThreadCache.
     */
    IFormMetaLoader formMetaLoader = this::getFormMeta;

    /**
     * Any loader must return a FormMetadata whose first item is a BillFormAp, because
     * innerBuildNormal casts it.
     */
    public interface IFormMetaLoader {
        FormMetadata load(String formId);
    }
}
