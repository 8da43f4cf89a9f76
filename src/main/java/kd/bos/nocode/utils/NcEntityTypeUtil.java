/*
 * Resolves no-code form identifiers, classifies entity properties and designer fields into
 * data-type codes and captions, and builds the option maps, reference-form pickers and group trees
 * that field-selection screens consume. Most lookups first pass the form id or number through
 * getRealBillEntityId or getRealBillEntityNumber, and the fixed user and organisation forms are
 * special-cased throughout. Type classification works in two steps: getBasePropClass or
 * getBaseFieldClass reduces a concrete class to a registered key, and the static maps filled once
 * in the static initializer turn that key into a code, caption or mock value. Reference-form
 * pickers share getQFilters over bos_devpn_formmeta, so the tree, list and JSON variants agree on
 * which forms appear. Metadata lookups are memoised per thread in ThreadCache, and record counts
 * are shared for a short time in a distributed cache.
 */
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mservice.svc.picture.IPictureField;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.nocode.NoCodeRuntimeService;
import kd.bos.nocode.metadata.ICustomOption4FieldTree;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.metadata.INoCodeAttachmentUploadField;
import kd.bos.nocode.metadata.INoCodeComboField;
import kd.bos.nocode.metadata.INoCodeOrgField;
import kd.bos.nocode.metadata.INoCodeRefBillField;
import kd.bos.nocode.metadata.INoCodeUserField;
import kd.bos.nocode.property.INoCodeAttachmentProp;
import kd.bos.nocode.property.INoCodeComboProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.property.INoCodeUserProp;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; the private constructor throws, so the class can neither be
 * instantiated nor subclassed from outside.
 */
public abstract class NcEntityTypeUtil {
	/**
	 * Field name used in the filter that getFormCaption runs against bos_formmeta.
	 */
	public final static String NUMBER = "number";
	/**
	 * Wraps a value in square brackets, so an entity name "Order" becomes "[Order]" in the
	 * reference-form captions.
	 */
	private final static String TYPE_FORMAT = "[%s]";
	/**
	 * Entity name that getDataTypeCaption(String, Map) shows when no entity name resolves and the
	 * option map marks the field as coming from an API.
	 */
	private final static String API_PREFIX = "API";

    /**
     * Suffix that the caption methods append for a reference field that allows several records;
     * getRefBillSingleDesc supplies the single-record counterpart.
     */
    public static String getRefBillMultiDesc() {
        return "[多条]";
    }

    public static String getRefBillSingleDesc() {
        return "[单条]";
    }

    /**
     * Suffix that the caption methods append for a multi-select combo field; getComboSingleDesc
     * supplies the single-select counterpart.
     */
    public static String getComboMultiDesi() {
        return "[多选]";
    }

    public static String getComboSingleDesc() {
        return "[单选]";
    }
    private static final Log log = LogFactory.getLog(NcEntityTypeUtil.class);
	/**
	 * Fixed id of the user form; getRealBillEntityId maps BOS_USER_NUMBER to it and
	 * getRealBillEntityNumber maps it back, so either spelling resolves to the same form.
	 */
	public static final String BOS_USER_ID = "68bde9ca00000eac";
	public static final String BOS_USER_NUMBER = "bos_user";

    /**
     * Display name of the user form, used as a tree label, a list label and its entity name in
     * captions.
     */
    public static String getBosUserName() {
        return "人员";
    }

    /**
     * Same field list that the static block registers for bos_user in MAPPING_DICT_DISP_PROP.
     */
    public static final String BOS_USER_PROPS_DISPLAY = "name,number,gender,phone,email";

	/**
	 * Fixed id of the organisation form, paired with BOS_ADMIN_ORG_NUMBER the same way the user id
	 * is paired with its number.
	 */
	public static final String BOS_ADMIN_ORG_ID = "PKJP6FA0=V1";
	public static final String BOS_ADMIN_ORG_NUMBER = "bos_adminorg";

    public static String getBosAdminOrgNane() {
        return "组织";
    }

    public static final String BOS_ADMIN_ORG_PROPS_DISPLAY = "name,number";
	/**
	 * Key of the "tab" entry in the parameter map of buildRefBillData; its values are the three
	 * TAB_ constants below.
	 */
	private static final String TAB = "tab";
	private static final String TAB_CURRENT_APP = "currentApp";
	private static final String TAB_OTHER_APP = "otherApp";
	/**
	 * Tab value that asks buildRefBillData to work out from the requested form id whether the form
	 * belongs to the current app or another app.
	 */
	private static final String TAB_PARSE_BY_DATA = "parseByData";
	private static final String BIZ_APPID = "bizappid";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String LABEL = "label";
	private static final String CHILDREN = "children";
	/**
	 * Design-time form metadata entity that all reference-form picker queries read from.
	 */
	private static final String BOS_DEVPN_FORMMETA = "bos_devpn_formmeta";
	private static final String BOS_FORMMETA = "bos_formmeta";
	/**
	 * Initial capacity used for the many small lists and maps built here; it does not cap their
	 * size.
	 */
	public static final int NUMBER_OF_MAP = 10;
	public static final int MAX_FORM_NUMBER_LENGTH = 25;
	public static final int LIMIT_2 = 2;
	public static final String OPTION_REQUIRED = "required";
	public static final String OPTION_ISMULTI = "isMulti";
	public static final String OPTION_EDITORTYPE = "editorType";
	public static final String OPTION_DISPLAYPROP = "displayProp";
	public static final String OPTION_REFSELF = "refSelf";
	public static final String OPTION_ATTACHMENT_FILE_TYPE = "attachmentFileType";
	public static final String OPTION_CHILDREN = "children";
	public static final String OPTION_COMPARE_TYPES = "compareTypes";
	public static final String OPTION_IS_DESENSITIZE_FIELD = "isDesensitizeField";
	public static final String OPTION_IS_ENCRYPT_FIELD = "isEncryptField";
	public static final String OPTION_BILLENTITYID = "billEntityId";
	public static final String OPTION_FORMATTYPE = "formatType";
	public static final String OPTION_API = "api";
	public static final String OPTION_CAN_JUDGE = "canJudge";
	/**
	 * Keys of the maps produced by getGroupTreeFromFormMeta and expandChildGroup: ITEMS holds
	 * nested children, ID2 the control key and NAME2 the display name.
	 */
	private static final String ITEMS = "Items";
	private static final String ENTITY_META = "entitymeta";
	private static final String FORM_META = "formmeta";
	private static final String TYPE = "_Type_";
	private static final String ID2 = "Id";
	private static final String NAME2 = "Name";
	private static final String KEY2 = "Key";
	private static final String FIELDTYPE = "FieldType";
	private static final String PARENT_ID = "ParentId";

	/**
	 * Simple class names compared against field or control class names in the group tree:
	 * reference tables are skipped and date-range fields are split into start and end entries.
	 */
	private static final String NOCODEGROUPCONTAINERAP = "NoCodeGroupContainerAp";
	private static final String NOCODEREFBILLTABLE = "NoCodeRefBillTable";
	private static final String NOCODEDATERANGEFIELD = "NoCodeDateRangeField";
	private static final String STARTDATEFIELDKEY = "StartDateFieldKey";
	private static final String ENDDATEFIELDKEY = "EndDateFieldKey";

	/**
	 * App id that getQFilters excludes alongside the NoCode model filter, so forms of this app
	 * never appear in reference pickers.
	 */
	public static final String NOCODE_SYS_APP_ID = "2HGKTA7HH43C";
	/**
	 * Joins the parts of a full type string, giving for example "combo-order-status";
	 * getSelectItems(String) splits on the same character.
	 */
	private final static String DATA_TYPE_SEPARATOR_CHARS = "-";
	/**
	 * Value of the root node built by buildRefBillTreeData; every first-level node uses it as its
	 * parent id.
	 */
	private final static String ROOT_ID = "root_id";
	/**
	 * Count query filled with the entity's table alias by getRecordCount.
	 */
	private static final String SQL_RECORD_COUNT = "SELECT count(*) FROM %s";
	/**
	 * Record limit used by checkRecordCount; the literal equals 100000.
	 */
	private static final int MAX_RECORD_COUNT = 10_0000;
	/**
	 * Prefix of the distributed-cache key holding a form's record count; the form id is appended
	 * as given.
	 */
	private static final String CACHE_KEY_PREFIX_MAX_RECORD_COUNT = "NoCode-Max-record-";
	private static final int CACHE_KEY_RECORD_TIMEOUT = 60; // 缓存过期时间
	/**
	 * Region name of the distributed cache created further down.
	 */
	private static final String REGION_KEY = "nocode-NcEntityTypeUtil";

	private NcEntityTypeUtil(){
		throw new IllegalStateException("NcEntityTypeUtil class");
	}

	/**
	 * Walks a dotted property path one segment at a time: entry properties continue in the entry's
	 * item type, basedata properties continue in the referenced entity type, and reference-form
	 * properties hand the rest of the path to their own findProperty. Multi-basedata properties
	 * only continue when the next segment is "fbasedataid". The organisation guard is checked at
	 * every recursion level, so "org.parent" returns null whenever "org" is a basedata reference
	 * to bos_adminorg.
	 */
	public static IDataEntityProperty findProperty(DynamicObjectType dt, String key) {
		if(dt.getName().equals(BOS_ADMIN_ORG_NUMBER) && "parent".equals(key)) {
			// 禁止继续查找parent属性
			return null;
		}
		// The limit of 2 keeps the rest of the path whole, so "entry.sub.name" splits into "entry"
		// and "sub.name" and the recursion handles the remainder.
		String[] keys = key.split("\\.", 2);
		IDataEntityProperty prop = dt.getProperties().get(keys[0]);
		if (keys.length > 1) {
			if (prop instanceof EntryProp) {
				return findProperty(((EntryProp) prop).getDynamicCollectionItemPropertyType(), keys[1]);
			} else if (prop instanceof BasedataProp) {
				String basedataName = ((BasedataProp) prop).getComplexType().getName();
				MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(basedataName);
				return findProperty(dataEntityType, keys[1]);
			} else if (prop instanceof MulBasedataProp) {
				// For a multi-basedata path such as "tags.fbasedataid.name", the second split
				// gives "fbasedataid" and "name", and "name" is looked up in the referenced
				// basedata type; any other shape falls through and returns the multi-basedata
				// property itself.
				keys = keys[1].split("\\.", 2);
				if ("fbasedataid".equalsIgnoreCase(keys[0]) && keys.length > 1) {
					String basedataName = ((MulBasedataProp) prop).getComplexType().getName();
					MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(basedataName);
					return findProperty(dataEntityType, keys[1]);
				}
			} else if (prop instanceof INoCodeRefBillProp) {
				return ((INoCodeRefBillProp) prop).findProperty(keys[1]);
			}
		}
		// Reached when the path has one segment, or when the first segment is none of the
		// navigable kinds; the remaining segments are then not examined.
		return prop;
	}
	/**
	 * True whenever findProperty returns a property, which includes the case where it stops at the
	 * first segment without checking the rest of the path.
	 */
	public static boolean existProperty(DynamicObjectType dt, String key) {
		IDataEntityProperty property = findProperty(dt, key);
		return Objects.nonNull(property);
	}

	/**
	 * Collects the analysis fields of every field-handling property, in the order the entity lists
	 * its fields; one property may contribute several entries.
	 */
	public static List<AnalysisField> getAnalysisField(IDataEntityType dataEntityType) {
		// 获取字段列表
		List<AnalysisField> filterFields = new ArrayList<>();
		// The cast requires a MainEntityType, so any other IDataEntityType throws
		// ClassCastException here.
		MainEntityType mainType = (MainEntityType) dataEntityType;
		for (IDataEntityProperty fieldProp : mainType.getAllFields().values()) {
			if (!(fieldProp instanceof IFieldHandle)) {
				continue;
			}

			if (SingleOrgContextHelper.isFieldNeedHide(fieldProp)) {
				// 排除隐藏的多组织字段
				continue;
			}

			List<AnalysisField> list = ((IFieldHandle) fieldProp).createAnalysisFields(mainType);
			filterFields.addAll(list);
		}
		return filterFields;
	}

	/**
	 * Memoised per thread under the raw formId, so a blank id caches null, and an id and its
	 * number occupy separate cache entries.
	 */
	public static BillEntityType getMainEntityType(String formId) {
		return (BillEntityType) ThreadCache.get("nc.MainEntityType." + formId, () -> {
			if (StringUtils.isBlank(formId)) {
				return null;
			}
			// The id goes through getRealBillEntityId first, so "bos_user" becomes BOS_USER_ID; a
			// non-numeric result is then turned into a form number when MetadataDao knows one,
			// otherwise the id is used as is.
			String formNumber = getRealBillEntityId(formId);
			boolean isNum = StringUtils.isNumeric(formNumber);
			if(!isNum) {
				String newformNumber = MetadataDao.getNumberById(formNumber);
				if(StringUtils.isNotBlank(newformNumber)) {

					formNumber = newformNumber;
				}
				
			}
			// The cast sits inside the try, so an entity that is not a BillEntityType is logged
			// and yields null just like a missing form.
			try{
				return (BillEntityType) EntityMetadataCache.getDataEntityType(formNumber);
			}catch(Exception ex){
                log.warn(ex);
				return null;
			}
		});
	}

    /**
     * Builds the runtime option map for a property: a required flag, privacy flags, date format,
     * reference target, combo items or attachment file types, and finally the editor type; callers
     * such as addAttachmentSubProps read these keys back.
     */
    public static Map<String,Object> defaultOptionCustom(IDataEntityProperty property){
		Map<String, Object> option = new HashMap<>();
		// The required flag is only ever set to true; optional fields simply lack the key.
		if(property instanceof FieldProp && ((FieldProp) property).isMustInput()) {
			option.put(OPTION_REQUIRED, true);
		}

        // Desensitisation is checked for the current language and the "LIST" scene, and takes
        // precedence: an encrypted field that is also desensitised gets only
        // OPTION_IS_DESENSITIZE_FIELD.
        if (PrivacyCenterUtils.isDesensitizeField(property,Lang.get().toString(),"LIST")){
            option.put(OPTION_IS_DESENSITIZE_FIELD,true);
        }else if (PrivacyCenterUtils.isEncryptField(property)){
            option.put(OPTION_IS_ENCRYPT_FIELD,true);
        }

		if (property instanceof IDateFormatSupport) {
			IDateFormatSupport datetimeProp = (IDateFormatSupport) property;
			option.put(OPTION_FORMATTYPE,datetimeProp.getFormatType());
		}

		// The order of these branches matters: no-code reference properties are tested before
		// plain basedata, and no-code combos before plain combos, so a property matching both
		// kinds takes the more specific branch.
		if (property instanceof INoCodeRefBillProp) {
			INoCodeRefBillProp refBillProp = (INoCodeRefBillProp) property;
			option.put(OPTION_BILLENTITYID, refBillProp.getBillEntityId());
			option.put(OPTION_ISMULTI, refBillProp.isMultiSelect());
			option.put(OPTION_DISPLAYPROP, refBillProp.getPropsDisplay());
		} else if(property instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) property;
			option.put(OPTION_BILLENTITYID, basedataProp.getBaseEntityId());
			option.put(OPTION_DISPLAYPROP, basedataProp.getDisplayProp());
		} else if(property instanceof INoCodeComboProp) {
			INoCodeComboProp comboProp = (INoCodeComboProp) property;
			option.put(OPTION_ISMULTI, comboProp.isMultiSelect());
			// The items are read through a ComboProp cast, so an INoCodeComboProp has to be a
			// ComboProp as well.
			option.put("valueItems", ((ComboProp) property).getComboItems());
		} else if(property instanceof ComboProp) {
			option.put("valueItems", ((ComboProp) property).getComboItems());
		} else if (property instanceof INoCodeAttachmentProp) {
			// File types are nested as attachmentFileType -> valueItems; addAttachmentSubProps
			// copies this inner map into the option of the "type" sub-column.
			Map<String, Object> fileTypeOption = new HashMap<>(2);
			fileTypeOption.put("valueItems", ((INoCodeAttachmentProp) property).getAttachmentTypeComboItems());
			option.put(OPTION_ATTACHMENT_FILE_TYPE, fileTypeOption);
    	}

		// Runs last so editorType reflects the property's field type, when the extension class
		// provides one.
		setEditType(option, property);

		return option;
	}

	/**
	 * Design-time counterpart of the property overload, reading the same keys from Field and
	 * FieldAp metadata; fields also get a reference target by entity number rather than by id.
	 */
	public static Map<String, Object> defaultOptionCustom(Field<?> field, FieldAp fieldAp) {
		Map<String, Object> option = new HashMap<>();
		if (field.isMustInput()) {
			option.put(OPTION_REQUIRED, true);
		}

		if (field instanceof IDateFormatSupport) {
			IDateFormatSupport datetimeProp = (IDateFormatSupport) field;
			option.put(OPTION_FORMATTYPE,datetimeProp.getFormatType());
		}

        if (field instanceof INoCodeRefBillField) {
            INoCodeRefBillField refBillField = (INoCodeRefBillField) field;
            option.put(OPTION_BILLENTITYID, refBillField.getBillEntityNumber());
            option.put(OPTION_ISMULTI, refBillField.isMultiSelect());
            option.put(OPTION_DISPLAYPROP, refBillField.getPropsDisplay());
        } else if (field instanceof BasedataField) {
            BasedataField basedataField = (BasedataField) field;
            option.put(OPTION_BILLENTITYID, basedataField.getBaseEntityId());
            option.put(OPTION_DISPLAYPROP, basedataField.getDisplayProp());
        } else if (field instanceof INoCodeComboField) {
            INoCodeComboField comboField = (INoCodeComboField) field;
            option.put(OPTION_ISMULTI, comboField.isMulti());
			option.put("valueItems", comboField.getComboItems());
        } else if (field instanceof ComboField) {
			// Plain combo fields store ComboItem objects, which getComboItems converts to the
			// ValueMapItem form used by the property overload.
			option.put("valueItems", getComboItems((ComboField) field));
        } else if (field instanceof INoCodeAttachmentUploadField) {
			Map<String, Object> fileTypeOption = new HashMap<>(2);
			fileTypeOption.put("valueItems", ((INoCodeAttachmentUploadField) field).getAttachmentTypeComboItems());
			option.put(OPTION_ATTACHMENT_FILE_TYPE, fileTypeOption);
		}

		// Custom options from the field are merged first and those from the field appearance
		// second, so on a key clash the appearance value wins.
		if (field instanceof ICustomOption4FieldTree) {
			Map<String, Object> customOption = ((ICustomOption4FieldTree) field).getCustomOption();
			if (customOption != null && !customOption.isEmpty()) {
				option.putAll(customOption);
			}
		}

		if (fieldAp instanceof ICustomOption4FieldTree) {
			Map<String, Object> customOption = ((ICustomOption4FieldTree) fieldAp).getCustomOption();
			if (customOption != null && !customOption.isEmpty()) {
				option.putAll(customOption);
			}
		}

		// Set after the custom options, so editorType is always the field's simple class name even
		// when a custom option supplied one.
		setEditType(option, field);
		return option;
	}

	/**
	 * Converts each combo item, in order, into a ValueMapItem carrying its image key, value,
	 * caption and visibility.
	 */
	private static List<ValueMapItem> getComboItems(ComboField comboField) {
		List<ValueMapItem> valueItems = new ArrayList<>(NUMBER_OF_MAP);
		for (ComboItem comboItem : comboField.getItems()) {
			ValueMapItem valueMapItem = new ValueMapItem(comboItem.getImageKey(), comboItem.getValue(),
					comboItem.getCaption(), comboItem.isItemVisible());
			valueItems.add(valueMapItem);
		}
		return valueItems;
	}

	/**
	 * Looks up the extension class by name on every call and invokes its static getFieldType with
	 * the property; a blank result leaves editorType unset.
	 */
	private static void setEditType(Map<String, Object> option, IDataEntityProperty property) {
		try {
			Class<?> extEntityItemTypes = Class.forName("kd.bos.nocode.ext.ExtEntityItemTypes");
			Method getFieldType = extEntityItemTypes.getMethod("getFieldType", IDataEntityProperty.class);
			try {
				String ret = (String) getFieldType.invoke(null, property);
				if(StringUtils.isNotBlank(ret)) {
					option.put(OPTION_EDITORTYPE, ret);
				}
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				log.warn(e);
			}
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
			log.warn(e);
		}
	}

	/**
	 * The editor type of a design-time field is its simple class name, such as "NoCodeTextField".
	 */
	private static void setEditType(Map<String, Object> option, Field<?> field) {
		option.put(OPTION_EDITORTYPE, field.getClass().getSimpleName());
	}

	/**
	 * For an attachment column, creates three sub-columns for file size, name and type whose ids
	 * extend the column id, so column "att1" yields "att1.fbasedataid.size",
	 * "att1.fbasedataid.name" and "att1.fbasedataid.type". Their captions append a suffix to the
	 * parent caption.
	 */
	public static List<ShowColumnInfo> addAttachmentSubProps(List<ShowColumnInfo> showColumns, ShowColumnInfo info) {
		if (info != null && ("NoCodeAttachmentUploadField".equals(info.getType()) || "attachment".equals(info.getType()))) {
			List<ShowColumnInfo> result = new ArrayList<>(3);
			
			ShowColumnInfo sizeInfo = new ShowColumnInfo();
			sizeInfo.setId(info.getId() + ".fbasedataid.size");
            sizeInfo.setCaption(info.getCaption() + ".大小");
			sizeInfo.setVisible(true);
			sizeInfo.setType("NoCodeDecimalField");
			sizeInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeNumberCap());
			sizeInfo.getOption().put(OPTION_EDITORTYPE, "NoCodeDecimalField");
			result.add(sizeInfo);

			ShowColumnInfo nameInfo = new ShowColumnInfo();
			nameInfo.setId(info.getId() + ".fbasedataid.name");
            nameInfo.setCaption(info.getCaption() + ".名称");
			nameInfo.setVisible(true);
			nameInfo.setType("NoCodeTextField");
			nameInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeTextCap());
			nameInfo.getOption().put(OPTION_EDITORTYPE, "NoCodeTextField");
			result.add(nameInfo);

			ShowColumnInfo extInfo = new ShowColumnInfo();
			extInfo.setId(info.getId() + ".fbasedataid.type");
            extInfo.setCaption(info.getCaption() + ".类型");
			extInfo.setVisible(true);
			extInfo.setType("NoCodeSelectItemField");
            extInfo.setTypeCaption(NcEntityTypeUtil.getDataTypeComboCap()+NcEntityTypeUtil.getComboSingleDesc());
			Map<String, Object> option = extInfo.getOption();
			option.put(OPTION_EDITORTYPE, "NoCodeSelectItemField");
			// The type sub-column receives the file-type items that defaultOptionCustom stored
			// under OPTION_ATTACHMENT_FILE_TYPE, so it can show them as combo choices.
			if (info.getOption().containsKey(OPTION_ATTACHMENT_FILE_TYPE)) {
				Map<String, Object> attachmentOption = info.getOption();
				Map<String, Object> attachmentFileTypeOption = (Map<String, Object>) attachmentOption.get(OPTION_ATTACHMENT_FILE_TYPE);
				option.putAll(attachmentFileTypeOption);
			}
			result.add(extInfo);
			
			// The sub-columns are appended to the caller's showColumns list as well as returned.
			showColumns.addAll(result);

			return result;
		}

		// For a null info or a non-attachment column, showColumns is left untouched and an
		// immutable empty list comes back.
		return Collections.emptyList();
	}


	/**
	 * Returns the controls nested under the first top-level item of the client form metadata; an
	 * unknown form or an unexpected structure yields an empty mutable list.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getFormClientItems(String formId) {
		// The client metadata service is addressed by form number, so ids are converted first.
		formId = getRealBillEntityNumber(formId);
		List<Map<String, Object>> itemList = new ArrayList<>(NUMBER_OF_MAP);
		MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
		String metadata = metadataService.loadClientFormMeta(formId);
		if (StringUtils.isBlank(metadata)) {
			return itemList;
		}
		Map<String, Object> formMetaMap = SerializationUtils.fromJsonString(metadata, Map.class);
		List<Map<String, Object>> items = (List<Map<String, Object>>) formMetaMap.get("items");
		if (items != null && !items.isEmpty() && items.get(0).get("items") instanceof List) {
			itemList.addAll((List<Map<String, Object>>) items.get(0).get("items"));
		}
		return itemList;
	}
	/**
	 * Builds the reference-form picker tree: root, user, organisation, the current app's forms,
	 * one node per other app with forms, and optionally a node for the platform's own forms.
	 * Children are added in that order, which is the order they appear.
	 */
	public static NoCodeTreeNode buildRefBillTreeData(String currentAppId, String parentId, String ignoreCosmicForm) {
		// 第一层
		NoCodeTreeNode root = new NoCodeTreeNode("全部", ROOT_ID, "", null);
		NoCodeTreeNode userNode = new NoCodeTreeNode(NcEntityTypeUtil.getBosUserName(), NcEntityTypeUtil.BOS_USER_NUMBER, ROOT_ID, null);
		NoCodeTreeNode orgNode = new NoCodeTreeNode(NcEntityTypeUtil.getBosAdminOrgNane(), NcEntityTypeUtil.BOS_ADMIN_ORG_NUMBER, ROOT_ID, null);

		root.addChild(userNode);
		root.addChild(orgNode);

		// 当前应用
		NoCodeTreeNode currentAppNode = getCurrentAppBill(currentAppId);
		// The currentApp custom parameter marks which branch holds the caller's own app.
		currentAppNode.getCustomParams().put(TAB_CURRENT_APP, true);
		root.addChild(currentAppNode);

		// Other-app nodes are attached directly under root rather than under a grouping node.
		getOtherAppBill(currentAppId, root);

		// The platform-form branch is built only when ignoreCosmicForm is null or exactly "false";
		// any other value, such as "true", skips it.
		if (ignoreCosmicForm == null || "false".equals(ignoreCosmicForm)) {


			// 苍穹表单
			NoCodeTreeNode cosmicNode = new NoCodeTreeNode("苍穹表单", "cosmic_form", ROOT_ID, null);
			root.addChild(cosmicNode);
			// cosmicNode is handed to NoCodeAppUtils.getCloudTree to be populated.
			NoCodeAppUtils.getCloudTree(null, null, null, true, true, true, cosmicNode);
			// With a parentId, the forms of that app are loaded eagerly and replace the children
			// of the matching tree node.
			if (StringUtils.isNotBlank(parentId)) {
				// 加载指定应用下的子节点
				List<NoCodeTreeNode> nodes = getCosmicRefBillTreeData(parentId);
				NoCodeTreeNode appNode = root.getTreeNode(parentId, 10);
                appNode.setChildren(nodes);
			}
		}
		return root;
	}

	/**
	 * Lists base forms and bill forms of the platform as tree nodes with the entity name as label
	 * and dentityid as value, all parented to appId.
	 */
	public static List<NoCodeTreeNode> getCosmicRefBillTreeData(String appId) {
		List<QFilter> filters = new ArrayList<>(NUMBER_OF_MAP);
		JSONArray modelFilterContent = new JSONArray();
		modelFilterContent.add("BaseFormModel");
		modelFilterContent.add("BillFormModel");
		QFilter modelTypeFilter = new QFilter("modeltype", "in", modelFilterContent);// 基础表单、单据
		filters.add(modelTypeFilter);

		// The "not in" filter is only added for a non-empty blacklist, keeping it out of the query
		// otherwise.
		List<String> blackList = getEntityIdBlacklist();
		if (!blackList.isEmpty()) {
			filters.add(new QFilter("number", "not in", blackList));
		}
		if (StringUtils.isNotBlank(appId)) {
			filters.add(new QFilter(BIZ_APPID, "=", appId));
		}

		// Rows without dentityid are excluded because that value becomes the node value.
		filters.add(new QFilter("dentityid", "is not null", ""));

		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bos_entityobject",
				"dentityid,name", filters.toArray(new QFilter[filters.size()]));
		List<NoCodeTreeNode> nodes = new ArrayList<>(map.size());
		for (DynamicObject obj : map.values()) {
			String label = obj.get("name") == null ? null : obj.get("name").toString();
			String value = obj.get("dentityid") == null ? null : obj.get("dentityid").toString();
			NoCodeTreeNode row = new NoCodeTreeNode(label, value, appId, null);
			nodes.add(row);
		}
		return nodes;
	}

	/**
	 * Combines the product form blacklist with the values of the run-mode entity blacklist; the
	 * run-mode entries are added to the list the product service returned.
	 */
	private static List<String> getEntityIdBlacklist() {
		ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
		List<String> blackEntities = service.getFormBlackList();
		Map<String, String> entityMap = RunModeServiceHelper.getAllEntityBlacklist();
		if (entityMap != null && !entityMap.isEmpty()) {
			blackEntities.addAll(entityMap.values());
		}
		return blackEntities;
	}

	/**
	 * Wraps the current app's forms under a non-selectable node so only the forms themselves can
	 * be picked; each child's value is the form metadata id.
	 */
	private static NoCodeTreeNode getCurrentAppBill(String currentAppId) {
		List<QFilter> filters = getQFilters(currentAppId, TAB_CURRENT_APP);

		DynamicObjectCollection bills = QueryServiceHelper.query(BOS_DEVPN_FORMMETA, "id, name", filters.toArray(new QFilter[0]),
				"bizappid.name asc, bizappid asc, name asc");

		NoCodeTreeNode currentAppNode = new NoCodeTreeNode("当前应用", currentAppId, ROOT_ID, null);
		currentAppNode.setSelectable(false);

		for (DynamicObject obj : bills) {
			NoCodeTreeNode child = buildTreeNode(obj, currentAppId);
			currentAppNode.addChild(child);
		}

		return currentAppNode;
	}

	/**
	 * Same query and order as getCurrentAppBill, returned as rows instead of tree nodes.
	 */
	public static DynamicObjectCollection getCurrentAppBills(String currentAppId) {
		List<QFilter> filters = getQFilters(currentAppId, TAB_CURRENT_APP);

		return QueryServiceHelper.query(BOS_DEVPN_FORMMETA, "id, name", filters.toArray(new QFilter[0]),
				"bizappid.name asc, bizappid asc, name asc");
	}

	/**
	 * Makes a leaf node from an "id, name" row; a null name or id gives a null label or value, and
	 * children are set to null.
	 */
	private static NoCodeTreeNode buildTreeNode(DynamicObject obj, String appId) {
		NoCodeTreeNode treeNode = new NoCodeTreeNode();
		treeNode.setLabel(obj.get("name") == null ? null : obj.get("name").toString());
		treeNode.setValue(obj.get("id") == null ? null : obj.get("id").toString());
		treeNode.setChildren(null);
		treeNode.setParentId(appId);
		return treeNode;
	}

	/**
	 * Groups other apps' forms under one non-selectable node per app. The appIds list remembers
	 * apps already added, so an app gets one node even if its rows are not adjacent.
	 */
	private static void getOtherAppBill(String currentAppId, NoCodeTreeNode root) {
		List<QFilter> filters = getQFilters(currentAppId, TAB_OTHER_APP);

		DynamicObjectCollection bills = QueryServiceHelper.query(BOS_DEVPN_FORMMETA, "id, name, bizappid, bizappid.name",
				filters.toArray(new QFilter[0]), "bizappid.name asc, bizappid asc, name asc");

		List<String> appIds = new ArrayList<>();
		for (DynamicObject obj : bills) {
			String appId = obj.getString(BIZ_APPID);
			String appName = obj.get("bizappid.name") == null ? null : obj.get("bizappid.name").toString();
			if (!appIds.contains(appId)) {
				NoCodeTreeNode appNode = new NoCodeTreeNode(appName, appId, ROOT_ID, null);
				appNode.setSelectable(false);
				root.addChild(appNode);
				appIds.add(appId);
			}

			// The app node is looked up again by id, which also covers rows of an app whose node
			// was created by an earlier row.
			NoCodeTreeNode appNode = root.getTreeNode(appId, 10);
			// A row without a form id still produces its app node but adds no child.
			if(appNode != null && obj.get("id") != null) {
				NoCodeTreeNode child = buildTreeNode(obj, appId);
				appNode.addChild(child);
			}
		}
	}

	/**
	 * Builds the form-metadata filters shared by all reference pickers: not a template, NoCode
	 * model outside the system app, app not a template app, enabled, plus tab-specific rules.
	 */
	private static List<QFilter> getQFilters(String bizappId, String tab) {
		List<QFilter> filters = new ArrayList<>(NUMBER_OF_MAP);
		QFilter istemplateFilter = new QFilter("istemplate", "=", false);
		filters.add(istemplateFilter);

		QFilter modeltypeFilter = new QFilter("modeltype", "=", "NoCodeModel").and(new QFilter(BIZ_APPID, "!=", NOCODE_SYS_APP_ID));// 非系统自带应用模板
		filters.add(modeltypeFilter);

		// The tab is compared case-insensitively, and every value other than currentApp,
		// parseByData included, takes the other-app branch.
		if (TAB_CURRENT_APP.equalsIgnoreCase(tab)) {
			QFilter bizappFilter = new QFilter(BIZ_APPID, "=", bizappId);
			filters.add(bizappFilter);

			// The current app only offers forms reachable from its menu tree, so forms not placed
			// in a menu are excluded.
			Set<String> formIdsByAppId = getFormIdsByAppId(bizappId);
			QFilter formFilter = new QFilter("id", "in", formIdsByAppId);
			filters.add(formFilter);
		} else {
			// Other apps only offer forms listed in the permission set applied for bizappId; with
			// no entry the set is empty and no other-app form matches.
			QFilter bizappFilter = new QFilter(BIZ_APPID, "!=", bizappId);
			filters.add(bizappFilter);

			Map<String, Set<String>> appliedAppPerm = NoCodePermissionServiceHelper.getAppliedAppPerm(Collections.singletonList(bizappId));
			Set<String> formids = appliedAppPerm.getOrDefault(bizappId, Collections.emptySet());
			QFilter formFilter = new QFilter("id", "in", formids);
			filters.add(formFilter);
		}
		// queryTemplateAppIds is cached per thread, so building the filters repeatedly in one
		// request queries template apps once.
		QFilter templateFilter = new QFilter(BIZ_APPID, "not in", NcEntityTypeUtil.queryTemplateAppIds());// 排除模板应用
		filters.add(templateFilter);

		QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
		filters.add(enableFilter);
		return filters;
	}

	/**
	 * Returns a JSON object with "data", either a flat list for the current app or an app-grouped
	 * tree for other apps, and "tab" holding the tab actually used.
	 */
	public static JSONObject buildRefBillData(Map<String, Object> param, String bizappId) {
		String tab = (String) param.get(TAB);
		String value = (String) param.get(VALUE);

		// A comma anywhere after the first character selects the second element, so "app1,form9"
		// gives "form9" and "a,b,c" gives "b"; a leading comma leaves the value as is.
		if (StringUtils.isNotBlank(value) && value.indexOf(',') > 0) {
			value = value.split(",")[1];
		}
		if (StringUtils.isBlank(tab)) {
			tab = TAB_CURRENT_APP;
		}
		boolean needParse = TAB_PARSE_BY_DATA.equalsIgnoreCase(tab);
		// parseByData resolves to otherApp only when the form is found and belongs to a different
		// app; a form that is not found falls back to currentApp.
		if (needParse) { // 解析当前id属于哪个应用
			tab = TAB_CURRENT_APP;
			QFilter idFilter = new QFilter(ID, "=", value);
			DynamicObjectCollection bills = QueryServiceHelper.query(BOS_DEVPN_FORMMETA, BIZ_APPID, new QFilter[] { idFilter });
			if (!bills.isEmpty()) {
				String appIdByValue = (String) bills.get(0).get(BIZ_APPID);
				if (!StringUtils.equalsIgnoreCase(appIdByValue, bizappId)) {
					tab = TAB_OTHER_APP;
				}
			}
		}

		List<QFilter> filters = getQFilters(bizappId, tab);
		DynamicObjectCollection bills = QueryServiceHelper.query(BOS_DEVPN_FORMMETA, "id, name, bizappid, bizappid.name",
				filters.toArray(new QFilter[0]), "bizappid.name asc, bizappid asc, name asc");

		JSONObject data = new JSONObject();
		JSONArray dataRows = new JSONArray();

		// The current-app result is a flat list; other apps get a tree grouped by app.
		if (TAB_CURRENT_APP.equalsIgnoreCase(tab)) {
			buildCurrentAppBillList(bills, dataRows);
		} else {
			buildOtherAppBillTree(bills, dataRows, null, null);
		}
		data.put("data", dataRows);
		data.put(TAB, tab);
		return data;
	}

	/**
	 * Shortcut for the current-app list of bizappId.
	 */
	public static JSONObject buildRefBillData(String bizappId) {
		Map<String, Object> param = new HashMap<>();
		param.put(TAB, TAB_CURRENT_APP);
		return buildRefBillData(param, bizappId);
	}

	/**
	 * Collects the form ids reachable from an app's top-level menus, those whose parent id equals
	 * the app id (case-insensitive).
	 */
	public static Set<String> getFormIdsByAppId(String appId) {
		Set<String> formIds = new HashSet<>();
		AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId);
		List<AppMenuElement> topMenus = appMetadata.getAppMenus().stream()
				.filter(m -> appMetadata.getId().equalsIgnoreCase(m.getParentId())).collect(Collectors.toList());
		for (AppMenuElement topMenu : topMenus) {
			recursiveMenus(formIds, topMenu, appMetadata);
		}
		return formIds;
	}

	/**
	 * Depth-first walk: a menu with a form id is a leaf whose children are not visited, a menu
	 * without one is expanded by scanning all menus for its children, and the start-page menu is
	 * skipped with its subtree.
	 */
	private static void recursiveMenus(Set<String> formIds, AppMenuElement menuElement, AppMetadata appMetadata) {
		if ("bas_appstarted".equalsIgnoreCase(menuElement.getFormNumber())) { // 开始
			return;
		}
		String formId = menuElement.getFormId();
		if (StringUtils.isNotEmpty(formId)) {
			formIds.add(formId);
		} else {
			List<AppMenuElement> childs = appMetadata.getAppMenus().stream()
					.filter(m -> menuElement.getId().equalsIgnoreCase(m.getParentId())).collect(Collectors.toList());
			for (AppMenuElement childMenuElement : childs) {
				recursiveMenus(formIds, childMenuElement, appMetadata);
			}
		}
	}

	/**
	 * The user and organisation entries always come first, using their form numbers as values; the
	 * app's forms follow with their metadata ids.
	 */
	private static void buildCurrentAppBillList(DynamicObjectCollection bills, JSONArray dataRows) {
		JSONObject rowPerson = new JSONObject();
		rowPerson.put(VALUE, BOS_USER_NUMBER);
		rowPerson.put(LABEL, NcEntityTypeUtil.getBosUserName());
		dataRows.add(rowPerson);

		JSONObject rowAdminorg = new JSONObject();
		rowAdminorg.put(VALUE, BOS_ADMIN_ORG_NUMBER);
		rowAdminorg.put(LABEL, NcEntityTypeUtil.getBosAdminOrgNane());
		dataRows.add(rowAdminorg);
		for (DynamicObject bill : bills) {
			JSONObject row = new JSONObject();
			row.put(VALUE, bill.get(ID));
			row.put(LABEL, bill.get(NAME));
			dataRows.add(row);
		}
	}

	/**
	 * Works in two modes. With appId null it emits one group per app and calls itself with that
	 * app to fill the group's children; with an appId it adds every row of that app to billRows.
	 * For rows A1 and A2 of app a and B1 of app b it yields a:[A1, A2], b:[B1].
	 */
	private static void buildOtherAppBillTree(DynamicObjectCollection bills, JSONArray dataRows, String appId,
			JSONArray billRows) {
		if (appId == null) {
			String lastAppId = null;
			for (DynamicObject bill : bills) {
				String theAppId = (String) bill.get(BIZ_APPID);
				// Groups start when the app id changes from the previous row, which relies on the
				// query ordering rows by app name and id so that one app's rows are adjacent.
				if (StringUtils.equalsIgnoreCase(theAppId, lastAppId)) {
					continue;
				}
				lastAppId = theAppId;
				JSONObject appRowData = new JSONObject();
				appRowData.put(VALUE, bill.get(BIZ_APPID));
				appRowData.put(LABEL, bill.get("bizappid.name"));

				billRows = new JSONArray();
				appRowData.put(CHILDREN, billRows);

				// The inner call scans the whole result again for the app's rows, and the group
				// row is added only after its children list is filled.
				buildOtherAppBillTree(bills, dataRows, theAppId, billRows);

				dataRows.add(appRowData);
			}
		} else {
			for (DynamicObject bill : bills) {
				String theAppId = (String) bill.get(BIZ_APPID);
				if (!StringUtils.equalsIgnoreCase(theAppId, appId)) {
					continue;
				}
				JSONObject row = new JSONObject();
				row.put(VALUE, bill.get(ID));
				row.put(LABEL, bill.get("name"));
				billRows.add(row);
			}
		}
	}

	/**
	 * Ids of apps registered as templates, memoised per thread; a missing config yields an empty
	 * set.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> queryTemplateAppIds() {
		return (Set<String>) ThreadCache.get("nc.template.app.ids", () -> {
			HashSet<String> ret = new HashSet<>();

			// Only config rows whose type is "1" are read.
			QFilter filter1 = new QFilter("type", "=", "1");
			DynamicObjectCollection dys = QueryServiceHelper.query("bos_nocode_templateconfig", "appid",
					new QFilter[] { filter1 });
			for (DynamicObject dy : dys) {
				ret.add(dy.getString("appid"));
			}
			return ret;
		});
	}

	/**
	 * Maps a form number to its form id: the user and organisation numbers map to the fixed ids,
	 * other non-numeric values are looked up as entity numbers. An empty lookup returns the input
	 * unchanged, and numeric or empty input is returned unchanged too.
	 */
	@Deprecated
	public static String getRealBillEntityId(String billEntityId) {
		if (BOS_USER_NUMBER.equalsIgnoreCase(billEntityId)) {
			return BOS_USER_ID;
		}
		if (BOS_ADMIN_ORG_NUMBER.equalsIgnoreCase(billEntityId)) {
			return BOS_ADMIN_ORG_ID;
		}
		if (!StringUtils.isNumeric(billEntityId) && StringUtils.isNotEmpty(billEntityId)) {
			// 不是数字
			String entityId = MetadataDao.getIdByNumber(billEntityId, MetaCategory.Entity);
			if(StringUtils.isEmpty(entityId)) {
				return billEntityId;
			}
			return entityId;
		}
		return billEntityId;
	}
	/**
	 * Inverse of getRealBillEntityId, reached by normalising to an id first, so either spelling
	 * works: "bos_user" becomes BOS_USER_ID and then "bos_user" again, and a regular number goes
	 * to its id and back to its number.
	 */
	@Deprecated
	public static String getRealBillEntityNumber(String billEntityId) {
		String id = getRealBillEntityId(billEntityId);
		if (BOS_USER_ID.equalsIgnoreCase(id)) {
			return NcEntityTypeUtil.BOS_USER_NUMBER;
		}
		if (BOS_ADMIN_ORG_ID.equalsIgnoreCase(id)) {
			return NcEntityTypeUtil.BOS_ADMIN_ORG_NUMBER;
		}
		// When no number is found for a non-numeric id, the id itself is returned, so callers may
		// receive an id where a number was expected.
		if (!StringUtils.isNumeric(id) && StringUtils.isNotEmpty(id)) {
			// 不是数字
			String number = MetadataDao.getNumberById(id);
            if(StringUtils.isEmpty(number)) {
                return id;
            }
			return number;
		}
		return id;
	}
	/**
	 * Unlike getRealBillEntityId, the lookup result is returned directly, so an unknown number
	 * yields whatever the lookup gives instead of the input.
	 */
	@Deprecated
	public static String getRealBillEntityIdByNumber(String billEntityNumber) {
		if (BOS_USER_NUMBER.equalsIgnoreCase(billEntityNumber)) {
			return BOS_USER_ID;
		}
		if (BOS_ADMIN_ORG_NUMBER.equalsIgnoreCase(billEntityNumber)) {
			return BOS_ADMIN_ORG_ID;
		}
		if (!StringUtils.isNumeric(billEntityNumber)) {
			return MetadataDao.getIdByNumber(billEntityNumber, MetaCategory.Entity);
		}
		return billEntityNumber;
	}

	/**
	 * The cache key is built from the resolved number, so an id and its number share one cached
	 * caption; an unknown form caches and returns an empty string.
	 */
	public static String getFormCaption(String billEntityId) {
		final String realBillEntityNumber = NcEntityTypeUtil.getRealBillEntityNumber(billEntityId);
		return (String) ThreadCache.get("nc.form.caption" + realBillEntityNumber, () -> {
			QFilter[] filters = new QFilter[] { new QFilter(NUMBER, "=", realBillEntityNumber) };
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(BOS_FORMMETA, "name", filters);
			if (dynamicObject == null) {
				return "";
			}
			return dynamicObject.get("name").toString();
		});
	}

	/**
	 * Joins the display values of the records with the given primary key or keys, separated by
	 * commas. For pk "1,2" where record 2 has a blank name the result is "A,-". It returns null
	 * when the form or a display property cannot be found, or when the query fails.
	 */
	public static String getBillCaption(String billEntityId, Object pk, String dispPropName) {
		BillEntityType dt = getMainEntityType(billEntityId);
		if (dt == null) {
			return null;
		}
		// An explicit display property wins; otherwise the entity's name, bill number or first
		// text property is used.
		String nameProperty = dispPropName;
		if(StringUtils.isBlank(nameProperty)) {
			nameProperty = getBillDisplayPropertyName(dt);
		}
		if(StringUtils.isBlank(nameProperty)) {
			return null;
		}

        try {
			final String realBillEntityNumber = NcEntityTypeUtil.getRealBillEntityNumber(billEntityId);
			StringBuilder sb = new StringBuilder();
			for (DynamicObject obj : QueryServiceHelper.query(realBillEntityNumber, nameProperty, parseIdInFilters(dt, pk))) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
				String nameValue = obj.getString(nameProperty);
				if (StringUtils.isBlank(nameValue)) {
					nameValue = "-";// 有些字段为空
				}
				sb.append(nameValue);
			}
			return sb.toString();
        } catch (Exception e) {
            log.error(e);
			return null;
        }
	}	

	/**
	 * Turns a pk into an "in" filter on the primary key: a string is split on commas and each part
	 * is converted to the key type, dropping parts that fail. With a long key, "12,,15" gives 12,
	 * 0 and 15, while "12,x" gives 12 only.
	 */
	private static QFilter[] parseIdInFilters(BillEntityType dt, Object pk){
		List<Object> pks = new ArrayList<>(NUMBER_OF_MAP);
		if(pk instanceof String){
			// 逗号分隔的id
			for(String k : ((String)pk).split(",")){
				Object newPk = convertPKValueType(dt, k);
				if(newPk != null){
					pks.add(newPk);
				}
			}
		}else{
			pks.add(pk);
		}
		QFilter pkInFilter = new QFilter(dt.getPrimaryKey().getName(), "in", pks);
		return new QFilter[] {pkInFilter};
	}

	/**
	 * Picks the name property for basedata and the bill-number property for bills, then falls back
	 * to the first non-key text property in declaration order; it returns null when none exists.
	 */
	public static String getBillDisplayPropertyName(IDataEntityType dt) {
		String nameProperty = null;
		if (dt instanceof BasedataEntityType) {
			nameProperty = ((BasedataEntityType) dt).getNameProperty();
		} else if (dt instanceof BillEntityType) {
			nameProperty = ((BillEntityType) dt).getBillNo();
		}
		
		if(StringUtils.isBlank(nameProperty)) {
			// 查找第一个文本字段
			for(IDataEntityProperty property : dt.getProperties()) {
				if(property == dt.getPrimaryKey()) {
					continue;
				}
				if(property instanceof TextProp) {
					nameProperty = property.getName();
					break;
				}
			}
		}
		
		return nameProperty;
	}

	/**
	 * Maps a registered property or field class to its data-type code. Keys are base classes and
	 * interfaces, so lookups must go through getBasePropClass or getBaseFieldClass and not use the
	 * concrete class.
	 */
	private static final Map<Class<?>, String> MAPPING_DICT_DATA_TYPE = new HashMap<>();
	/**
	 * Maps the same registered classes to their bracketed captions.
	 */
	private static final Map<Class<?>, String> MAPPING_DICT_DATA_TYPE_CAP = new HashMap<>();

	/**
	 * Mock value per data-type code, used by getMockDataByType; an empty string entry means an
	 * empty mock value.
	 */
	private static final Map<String, Object> MAPPING_DICT_DATA_TYPE_MOCK_DATA = new HashMap<>();
	
	// 单个字段类型标识符
	public static final String DATA_TYPE_PK = "pk";
	public static final String DATA_TYPE_TEXT = "text";
	public static final String DATA_TYPE_TEXTAREA = "textarea"; // 多行文本
	public static final String DATA_TYPE_NUMBER = "number";
	public static final String DATA_TYPE_DATE = "date";

	/**
	 * Fixed bracketed captions; the static block registers most of them, and
	 * getDataTypeCaption(String, Map) also uses the group and unknown captions.
	 */
	public static String getDataTypePkCap() {
		return "[内码]";
	}

	public static String getDataTypeTextCap() {
		return "[文本]";
	}

	public static String getDataTypeTextareaCap() {
		return "[多行文本]";
	}

	public static String getDataTypeNumberCap() {
		return "[数字]";
	}

	public static String getDataTypeDateCap() {
		return "[日期]";
	}

	public static String getDataTypeRefbillCap() {
		return "[关联表单]";
	}

	public static String getDataTypeGroupCap() {
		return "[分组]";
	}

	public static String getDataTypeComboCap() {
		return "[选项]";
	}

	public static String getDataTypeImageCap() {
		return "[图片]";
	}

	public static String getDataTypeAttachmentCap() {
		return "[附件]";
	}

	public static String getDataTypeBoolCap() {
		return "[逻辑]";
	}

	public static String getDataTypeUserCap() {
		return "[人员]";
	}

	public static String getDataTypeOrgCap() {
		return "[组织]";
	}

	public static String getDataTypeUnknownCap() {
		return "[未知]";
	}

	/**
	 * Comma-separated display fields per form number; only the user and organisation forms are
	 * registered.
	 */
	private static final Map<String, String> MAPPING_DICT_DISP_PROP = new HashMap<>();

	/**
	 * Mock value for user and organisation fields.
	 */
	private static final int MOCK_DATA_100000 = 10_0000;
	/**
	 * Fixed long used as the mock value of a single reference field.
	 */
	private static final long MOCK_DATA_REFBILL = 1657103146553574400L;

	public static final String MOCK_DATA_MULTI_REFBILL = "\"" + MOCK_DATA_REFBILL + "\""; // 多条关联表单需要json格式化数据，字符串

	// JSON格式的字符串（带双引号）
	public static final String DATA_TYPE_MOCK_DATA_TEXT = "\"test\"";

	/**
	 * Plain concatenation of caption and name used by getDataTitle.
	 */
	private static final String KEY_TITLE_FORMAT = "%s%s";
	
	public static  String getText() {
		return "文本";
	}

	static {
		// Each data type registers its runtime property class and design-time field class under
		// the same code and caption, then one mock value under the code. A new type has to be
		// added here and in the class-normalising methods, or it reports as unknown.
		MAPPING_DICT_DATA_TYPE.put(PKFieldProp.class, DATA_TYPE_PK);
		MAPPING_DICT_DATA_TYPE_CAP.put(PKFieldProp.class, getDataTypePkCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put(DATA_TYPE_PK, 0);

		MAPPING_DICT_DATA_TYPE.put(TextProp.class, DATA_TYPE_TEXT);
		MAPPING_DICT_DATA_TYPE_CAP.put(TextProp.class, getDataTypeTextCap());
		MAPPING_DICT_DATA_TYPE.put(TextField.class, DATA_TYPE_TEXT);
		MAPPING_DICT_DATA_TYPE_CAP.put(TextField.class, getDataTypeTextCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put(DATA_TYPE_TEXT, DATA_TYPE_MOCK_DATA_TEXT);

		MAPPING_DICT_DATA_TYPE.put(DecimalProp.class, DATA_TYPE_NUMBER);
		MAPPING_DICT_DATA_TYPE_CAP.put(DecimalProp.class, getDataTypeNumberCap());
		MAPPING_DICT_DATA_TYPE.put(DecimalField.class, DATA_TYPE_NUMBER);
		MAPPING_DICT_DATA_TYPE_CAP.put(DecimalField.class, getDataTypeNumberCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put(DATA_TYPE_NUMBER, 1);

		// The literal "date" equals DATA_TYPE_DATE, which isTypeCanAssign compares against.
		MAPPING_DICT_DATA_TYPE.put(DateTimeProp.class, "date");
		MAPPING_DICT_DATA_TYPE_CAP.put(DateTimeProp.class, getDataTypeDateCap());
		MAPPING_DICT_DATA_TYPE.put(DateTimeField.class, "date");
		MAPPING_DICT_DATA_TYPE_CAP.put(DateTimeField.class, getDataTypeDateCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("date", "NOW()");

		// Both reference interfaces share "refbill", so a reference property and its designer
		// field report the same code.
		MAPPING_DICT_DATA_TYPE.put(INoCodeRefBillProp.class, "refbill");
		MAPPING_DICT_DATA_TYPE_CAP.put(INoCodeRefBillProp.class, getDataTypeRefbillCap());
		MAPPING_DICT_DATA_TYPE.put(INoCodeRefBillField.class, "refbill");
		MAPPING_DICT_DATA_TYPE_CAP.put(INoCodeRefBillField.class, getDataTypeRefbillCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("refbill", MOCK_DATA_REFBILL);

		MAPPING_DICT_DATA_TYPE.put(ComboProp.class, "combo"); // 带前缀
		MAPPING_DICT_DATA_TYPE_CAP.put(ComboProp.class, getDataTypeComboCap());
		MAPPING_DICT_DATA_TYPE.put(ComboField.class, "combo");
		MAPPING_DICT_DATA_TYPE_CAP.put(ComboField.class, getDataTypeComboCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("combo", "1");

		MAPPING_DICT_DATA_TYPE.put(IPictureProp.class, "image");
		MAPPING_DICT_DATA_TYPE_CAP.put(IPictureProp.class, getDataTypeImageCap());
		MAPPING_DICT_DATA_TYPE.put(IPictureField.class, "image");
		MAPPING_DICT_DATA_TYPE_CAP.put(IPictureField.class, getDataTypeImageCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("image", "");

		MAPPING_DICT_DATA_TYPE.put(IAttachmentProp.class, "attachment");
		MAPPING_DICT_DATA_TYPE_CAP.put(IAttachmentProp.class, getDataTypeAttachmentCap());
		MAPPING_DICT_DATA_TYPE.put(IAttachmentField.class, "attachment");
		MAPPING_DICT_DATA_TYPE_CAP.put(IAttachmentField.class, getDataTypeAttachmentCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("attachment", "");

		MAPPING_DICT_DATA_TYPE.put(BooleanProp.class, "bool");
		MAPPING_DICT_DATA_TYPE_CAP.put(BooleanProp.class, getDataTypeBoolCap());
		MAPPING_DICT_DATA_TYPE.put(CheckBoxField.class, "bool");
		MAPPING_DICT_DATA_TYPE_CAP.put(CheckBoxField.class, getDataTypeBoolCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("bool", true);

		// Reference fields targeting the user form are routed here by getRefBillProp and
		// getRefBillField, so they report "user" instead of "refbill".
		MAPPING_DICT_DATA_TYPE.put(UserProp.class, "user");
		MAPPING_DICT_DATA_TYPE_CAP.put(UserProp.class, getDataTypeUserCap());
		MAPPING_DICT_DATA_TYPE.put(INoCodeUserField.class, "user");
		MAPPING_DICT_DATA_TYPE_CAP.put(INoCodeUserField.class, getDataTypeUserCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("user", MOCK_DATA_100000);

		MAPPING_DICT_DATA_TYPE.put(OrgProp.class, "org");
		MAPPING_DICT_DATA_TYPE_CAP.put(OrgProp.class, getDataTypeOrgCap());
		// 单据上的一些特殊字段
		MAPPING_DICT_DATA_TYPE.put(INoCodeOrgField.class, "org");
		MAPPING_DICT_DATA_TYPE_CAP.put(INoCodeOrgField.class, getDataTypeOrgCap());
		MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("org", MOCK_DATA_100000);

		// Same field lists as BOS_USER_PROPS_DISPLAY and BOS_ADMIN_ORG_PROPS_DISPLAY.
		MAPPING_DICT_DISP_PROP.put("bos_user", "name,number,gender,phone,email");
		MAPPING_DICT_DISP_PROP.put("bos_adminorg", "name,number");
	}
	
	/**
	 * Reduces a property to the class registered in the static maps; the first matching check
	 * wins, so combo and decimal properties are classified before the broader text check.
	 * Reference properties can become user or organisation classes.
	 */
	private static Class<?> getBasePropClass(IDataEntityProperty property) {
		if (property instanceof PKFieldProp) {
			return PKFieldProp.class;
		} 
		else if (property instanceof ComboProp) {
			return ComboProp.class;
		}else if (property instanceof DecimalProp) {
			return DecimalProp.class;
		} 
		else if (property instanceof TextProp) {
			return TextProp.class;
		} 
		else if (property instanceof IAttachmentProp) {
			return IAttachmentProp.class;
		}
		else if (property instanceof INoCodeRefBillProp) {
			return getRefBillProp(property);
		}
		else if (property instanceof IPictureProp) {
			return IPictureProp.class;
		} 
		else if (property instanceof DateTimeProp) {
			return DateTimeProp.class;
		}
		else if (property instanceof BooleanProp) {
			return BooleanProp.class;
		}
		else if (property instanceof UserProp) {
			return UserProp.class;
		}
		else if (property instanceof OrgProp) {
			return OrgProp.class;
		}
		// An unregistered class is returned as is, which normally has no map entry and ends up as
		// "unknown".
		return property.getClass();
	}

	/**
	 * Design-time counterpart of getBasePropClass; there is no primary-key branch, and a
	 * date-range field is classified as a date-time field, so it reports "date".
	 */
	private static Class<?> getBaseFieldClass(Field<?> field) {
		if (field instanceof ComboField) {
			return ComboField.class;
		}else if (field instanceof DecimalField) {
			return DecimalField.class;
		}
		else if (field instanceof TextField) {
			return TextField.class;
		}
		else if (field instanceof IAttachmentField) {
			return IAttachmentField.class;
		}

		else if (field instanceof IPictureField) {
			return IPictureField.class;
		}
		else if (field instanceof DateTimeField) {
			return DateTimeField.class;
		}
		else if (field instanceof DateRangeField) {
			return DateTimeField.class;
		}
		else if (field instanceof INoCodeRefBillField) {
			return getRefBillField((INoCodeRefBillField) field);
		}
		else if (field instanceof CheckBoxField) {
			return CheckBoxField.class;
		}
		return field.getClass();
	}

	/**
	 * Chooses the user class for a reference to the user form by id or number (case-insensitive)
	 * or for a user reference property, the organisation class for the organisation form, and the
	 * generic reference interface otherwise.
	 */
	@NotNull
	private static Class<?> getRefBillProp(IDataEntityProperty property) {
		String billEntityId = ((INoCodeRefBillProp) property).getBillEntityId();
		if (BOS_USER_ID.equalsIgnoreCase(billEntityId) || NcEntityTypeUtil.BOS_USER_NUMBER.equalsIgnoreCase(billEntityId)
				|| property instanceof INoCodeUserProp) {
			return UserProp.class;
		}
		if (BOS_ADMIN_ORG_ID.equalsIgnoreCase(billEntityId)
				|| NcEntityTypeUtil.BOS_ADMIN_ORG_NUMBER.equalsIgnoreCase(billEntityId)) {
			return OrgProp.class;
		}
		return INoCodeRefBillProp.class;
	}

	/**
	 * Like getRefBillProp, but a field implementing INoCodeOrgField is also classified as
	 * organisation, and user and organisation map to the no-code field interfaces.
	 */
	@NotNull
	private static Class<?> getRefBillField(INoCodeRefBillField field) {
		String billEntityId = field.getBillEntityId();
		if (BOS_USER_ID.equalsIgnoreCase(billEntityId) || NcEntityTypeUtil.BOS_USER_NUMBER.equalsIgnoreCase(billEntityId)
				|| field instanceof INoCodeUserField) {
			return INoCodeUserField.class;
		}
		if (BOS_ADMIN_ORG_ID.equalsIgnoreCase(billEntityId)
				|| NcEntityTypeUtil.BOS_ADMIN_ORG_NUMBER.equalsIgnoreCase(billEntityId)
				|| field instanceof INoCodeOrgField) {
			return INoCodeOrgField.class;
		}
		return INoCodeRefBillField.class;
	}

	/**
	 * Returns the registered code or "unknown"; for example a reference property to bos_adminorg
	 * yields "org".
	 */
	public static String getDataType(IDataEntityProperty property) {
		Class<?> cls = getBasePropClass(property);
		if(MAPPING_DICT_DATA_TYPE.containsKey(cls)) {
			return MAPPING_DICT_DATA_TYPE.get(cls);
		}
		return "unknown";
	}

	public static String getDataType(Field<?> field) {
		Class<?> cls = getBaseFieldClass(field);
		if(MAPPING_DICT_DATA_TYPE.containsKey(cls)) {
			return MAPPING_DICT_DATA_TYPE.get(cls);
		}

		return "unknown";
	}

	/**
	 * Combo codes get the owning entity and property appended, so a combo "status" on entity
	 * "order" gives "combo-order-status"; without a parent, or for any other type, the plain code
	 * is returned.
	 */
	public static String getFieldType(IDataEntityProperty property) {
		Class<?> cls = getBasePropClass(property);
		if(MAPPING_DICT_DATA_TYPE.containsKey(cls)) {
			String dataType = MAPPING_DICT_DATA_TYPE.get(cls);
			if(DATA_TYPE_COMBO.equalsIgnoreCase(dataType)) {
				IDataEntityType parent = property.getParent();
				if(parent != null) {
					return dataType + DATA_TYPE_SEPARATOR_CHARS + parent.getName() + DATA_TYPE_SEPARATOR_CHARS + property.getName();
				}
			}
			return dataType;
		}

		return "unknown";
	}

	/**
	 * Reference properties replace the base caption with the bracketed entity name plus a single
	 * or multi suffix. Combos keep their caption and add the suffix, and unregistered classes give
	 * the unknown caption followed by the bracketed simple class name, such as "[FooProp]" after
	 * it.
	 */
	public static String getDataTypeCaption(IDataEntityProperty property) {
		Class<?> cls = getBasePropClass(property);
		if (MAPPING_DICT_DATA_TYPE_CAP.containsKey(cls)) {
			String result = MAPPING_DICT_DATA_TYPE_CAP.get(cls);
			// The instanceof test is on the property, not on the normalised class, so user and
			// organisation reference properties also show their entity name here.
			if (property instanceof INoCodeRefBillProp) {
				result = String.format(TYPE_FORMAT, ((INoCodeRefBillProp) property).getEntityName());
				String suffix = ((INoCodeRefBillProp) property).isMultiSelect() ? getRefBillMultiDesc() : getRefBillSingleDesc();
				result = result + suffix;
			} else if (property instanceof INoCodeComboProp) {
				String suffix = ((INoCodeComboProp) property).isMultiSelect() ?getComboMultiDesi() : getComboSingleDesc();
				result = result + suffix;
			}
			return result;
		}
		return getDataTypeUnknownCap() + String.format(TYPE_FORMAT, cls.getSimpleName());
	}

	/**
	 * Same as the property overload, except that the entity name is resolved from the field's bill
	 * entity number through getEntityName.
	 */
	public static String getDataTypeCaption(Field<?> field) {
		Class<?> cls = getBaseFieldClass(field);
		if (MAPPING_DICT_DATA_TYPE_CAP.containsKey(cls)) {
			String result = MAPPING_DICT_DATA_TYPE_CAP.get(cls);
			if (field instanceof INoCodeRefBillField) {
				result = String.format(TYPE_FORMAT,  getEntityName(((INoCodeRefBillField) field).getBillEntityNumber()));
				String suffix = ((INoCodeRefBillField) field).isMultiSelect() ? getRefBillMultiDesc() : getRefBillSingleDesc();
				result = result + suffix;
			} else if (field instanceof INoCodeComboField) {
				String suffix = ((INoCodeComboField) field).isMulti() ? getComboMultiDesi() : getComboSingleDesc();
				result = result + suffix;
			}
			return result;
		}
		return getDataTypeUnknownCap() + String.format(TYPE_FORMAT, cls.getSimpleName());
	}

	/**
	 * Derives a caption from a stored type code and option map. Types starting with "combo-" count
	 * as combo, and the caption comes from the first registered class with that code.
	 * Reference-like codes, which isRefBill says include user, org and pk, show the entity named
	 * by OPTION_BILLENTITYID, so type "user" with billEntityId "bos_user" gives the bracketed user
	 * name plus the single suffix.
	 */
	public static String getDataTypeCaption(String type, Map<String, Object> option) {
		if(StringUtils.isBlank(type)) {
			return getDataTypeUnknownCap();
		}
		if(type.equalsIgnoreCase(DATA_TYPE_GROUP)) {
			return getDataTypeGroupCap();
		}
		
		String realType = isCombo(type) ? DATA_TYPE_COMBO : type;
		// containsValue is case-sensitive, so the type must match the stored lower-case code even
		// though the stream filter below ignores case.
		if(MAPPING_DICT_DATA_TYPE.containsValue(realType)) {
			String finalRealType = realType;
			Optional<Map.Entry<Class<?>, String>> first = MAPPING_DICT_DATA_TYPE.entrySet().stream().filter(s -> s.getValue().equalsIgnoreCase(finalRealType)).findFirst();
			if(first.isPresent()) {
				Class<?> key = first.get().getKey();
				String result = MAPPING_DICT_DATA_TYPE_CAP.get(key);
				if(isRefBill(realType)) {
					String billEntityId = (option!=null ? (String)option.get(OPTION_BILLENTITYID) : "");
					String entityName = getEntityName(getRealBillEntityNumber(billEntityId));
					// When no entity name resolves and the option marks an API field, the caption
					// shows the API placeholder instead of empty brackets.
					if(StringUtils.isEmpty(entityName) && Objects.nonNull(option)){
						Object isAPI = option.get(NcEntityTypeUtil.OPTION_API);
						if(Objects.nonNull(isAPI) && Boolean.parseBoolean(isAPI.toString())){
							entityName = API_PREFIX;
						}
					}
					result = String.format(TYPE_FORMAT, entityName);
					// isMulti has to be a Boolean when present; a missing key or a null option
					// means single.
					String suffix = option!=null && option.get("isMulti")!=null && (boolean)option.get("isMulti")? getRefBillMultiDesc() : getRefBillSingleDesc();
					result = result + suffix;
				}
				if(isCombo(realType)) {
					String suffix = option!=null && option.get("isMulti")!=null && (boolean)option.get("isMulti")? getComboMultiDesi() : getComboSingleDesc();
					result = result + suffix;
				}
				
				return result;
			}
		}
		return getDataTypeUnknownCap(); 
	}

	/**
	 * A blank name is replaced by a fixed placeholder; otherwise the caption is prefixed, so
	 * "[text]" and "Title" give "[text]Title".
	 */
	public static String getDataTitle(String dataTypeCaption, String name) {
		String title = name;
		if(StringUtils.isBlank(title)) {
			title = "字段引用失效";
		}
		return String.format(KEY_TITLE_FORMAT, dataTypeCaption, title);
	}
	
	/**
	 * Accepts "combo" in any case and types beginning with "combo-"; type must not be null.
	 */
	private static boolean isCombo(String type) {
		return DATA_TYPE_COMBO.equalsIgnoreCase(type) || type.startsWith(DATA_TYPE_COMBO_PREFIX);
	}
	
	// 单个字段类型标识符
	public static final String DATA_TYPE_REFBILL = "refbill";
	public static final String DATA_TYPE_GROUP = "group";
	public static final String DATA_TYPE_COMBO = "combo";
	public static final String DATA_TYPE_COMBO_PREFIX = "combo-"; // 支持 - 连接的combo类型
	public static final String DATA_TYPE_IMAGE = "image";
	public static final String DATA_TYPE_ATTACHMENT = "attachment";
	public static final String DATA_TYPE_BOOL = "bool";

	public static final String DATA_TYPE_USER = "user";
	public static final String DATA_TYPE_ORG = "org";
	public static final String DATA_TYPE_UNKNOWN = "unknown";

	// 按字段类型返回模拟数据
	public static Object getMockDataByType(JSONObject varItem) {
		// A reference variable gets the quoted multi mock only when isMulti is exactly
		// Boolean.TRUE; every other known type gets its registered mock, and unknown types get
		// null. The map lookup is case-sensitive while the reference check is not.
		String type = (String) varItem.get("type");
		// 特殊处理关联表单多条
		if (DATA_TYPE_REFBILL.equalsIgnoreCase(type)) {
			Map option = (Map) varItem.get("option");
			if (option != null && Boolean.TRUE.equals(option.get("isMulti"))) {
				return MOCK_DATA_MULTI_REFBILL;
			}
		}
		if (MAPPING_DICT_DATA_TYPE_MOCK_DATA.containsKey(type)) {
			return MAPPING_DICT_DATA_TYPE_MOCK_DATA.get(type);
		}
		return null;
	}
	
	/**
	 * 获取展示字段
	 * 
	 * @param formNumber
	 * @return 逗号分隔
	 */
	public static String getDisplayProperties(String formNumber) {
		// Only bos_user and bos_adminorg have configured display fields; any other number gives
		// null.
		if (MAPPING_DICT_DISP_PROP.containsKey(formNumber)) {
			return MAPPING_DICT_DISP_PROP.get(formNumber);
		}

		return null;
	}
	
	/**
	 * 获取选择字段
	 * 
	 * @param formNumber
	 * @return 逗号分隔
	 */
	public static String getSelectProperties(String formNumber) {
		// Uses the configured display fields when present; otherwise every non-key property of the
		// entity, comma-joined in declaration order. It returns null when the entity cannot be
		// resolved.
		String displayProperties = getDisplayProperties(formNumber);
		if (displayProperties != null && StringUtils.isNotBlank(displayProperties)) {
			return displayProperties;
		}
		
		BillEntityType dt = getMainEntityType(formNumber);
		if (dt == null)
			return null;

		StringBuilder sb = new StringBuilder();
		ISimpleProperty primaryKey = dt.getPrimaryKey();
		for (IDataEntityProperty property : dt.getProperties()) {
			if (property == primaryKey) {
				continue;
			}
			if (sb.length() > 0)
				sb.append(",");
			sb.append(property.getName());
		}
		
		return sb.toString();
	}
	
	/**
	 * 获取选择字段，并包括主键id字段
	 * 
	 * @param formNumber
	 * @return 逗号分隔
	 */
	public static String getSelectPropertiesIncludePkId(String formNumber) {
		// The configured list gets "id," prepended unless some element already equals "id", so
		// "name,number" becomes "id,name,number".
		String displayProperties = getDisplayProperties(formNumber);
		if (displayProperties != null && StringUtils.isNotBlank(displayProperties)) {
			String[] split = displayProperties.split(",");
			boolean hasId = false;
			for (String s : split) {
				if ("id".equalsIgnoreCase(s)) {
					hasId = true;
					break;
				}
			}
			if (!hasId) {
				displayProperties = "id," + displayProperties;
			}
			return displayProperties;
		}
		
		BillEntityType dt = getMainEntityType(formNumber);
		if (dt == null)
			return null;

		StringBuilder sb = new StringBuilder();
		// Every property is included here, the primary key too, and each reference property also
		// adds its ".id" path, so reference "cust" contributes "cust,cust.id".
		for (IDataEntityProperty property : dt.getProperties()) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(property.getName());
			if (property instanceof INoCodeRefBillProp) {
				// 关联表单字段，查询id值
				sb.append(",").append(property.getName()).append(".id");
			}
		}
		
		return sb.toString();
	}

	/**
	 * 获取展示字段
	 * 
	 * @param dt
	 * @return 逗号分隔
	 */
	public static List<IDataEntityProperty> getDisplayProperties(MainEntityType dt) {
		// Resolves the configured display names through dt.findProperty, skipping names that do
		// not exist; any other entity returns all its properties, the primary key included.
		String formNumber = dt.getName();
		String displayProperties = getDisplayProperties(formNumber);
		if (StringUtils.isNotBlank(displayProperties)) {
			String[] split = StringUtils.split(displayProperties, ",");
			List<IDataEntityProperty> properties = new ArrayList<>(split.length);
			for (String prop : split) {
				IDataEntityProperty property = dt.findProperty(prop);
				if (property != null) {
					properties.add(property);
				}
			}
			return properties;
		}

		return (List<IDataEntityProperty>) dt.getProperties();
	}

	/**
	 * 处理pkValue类型问题
	 * 
	 * @param refType,pkValue
	 * @return pkValue2
	 */
	public static Object convertPKValueType(DynamicObjectType refType, Object pkValue) {
		// Converts a pk to the type of refType's primary key, using exact class checks. A String
		// for a long key is parsed, so "12" gives 12L, blank gives 0L and "x" gives null. An
		// Integer for a long key becomes Long, and a non-String for a varchar key becomes its
		// string form; anything else is returned unchanged.
		if (pkValue == null) {
			return null;
		}

		Object pkValue2 = null;
		if (pkValue.getClass() == String.class && refType.getPrimaryKey() instanceof LongProp) {
			// id：str->long
			try {
				pkValue2 = StringUtils.isBlank((String) pkValue) ? 0l : Long.parseLong((String) pkValue);
			} catch (NumberFormatException ne) {
				log.warn(ne);
				return null;
			}
		}
		else if (pkValue.getClass() == Integer.class && refType.getPrimaryKey() instanceof LongProp) {
			// id：Integer->long
			pkValue2 = Long.parseLong(String.valueOf(pkValue));
		}
		else if (pkValue.getClass() != String.class && refType.getPrimaryKey() instanceof VarcharProp) {
			// id：long->str
			pkValue2 = pkValue.toString();
		}
		else {
			pkValue2 = pkValue;
		}

		return pkValue2;
	}

	/**
	 * Converts the pk to the user entity's key type before loading from cache; a null pk, an
	 * unresolvable user form or a missing user gives null.
	 */
	public static String getUserName(Object userPk) {
		if (userPk == null) {
			return null;
		}
		BillEntityType dt = getMainEntityType(BOS_USER_ID);
		if (dt == null) {
			return null;
		}
		Object pk = convertPKValueType(dt, userPk);

		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pk, NcEntityTypeUtil.BOS_USER_NUMBER);
		if (dynamicObject == null) {
			return null;
		}
		return dynamicObject.get("name").toString();
	}

	/**
	 * The cache key uses the raw formId while the load uses the resolved number, so an id and a
	 * number for the same form are cached separately. A missing form ends in a RestApiException
	 * instead of null.
	 */
	public static MainEntityType getDataEntityType(String formId) {
		final String finalFormId = getRealBillEntityId(formId);
		return (MainEntityType) ThreadCache.get("nc.DataEntityType." + formId, () -> {
			try{
				return EntityMetadataCache
						.getDataEntityType(getRealBillEntityNumber(finalFormId));
			}catch(Exception e){
                log.warn(e);
				throw new RestApiException("表单不存在，可能已经被删除");
			}
		});
	}

	/**
	 * Variant for callers that prefer null to an exception.
	 */
	public static MainEntityType getDataEntityTypeNotThrowException(String formId) {
		try{
			return getDataEntityType(formId);
		}catch(Exception e){
			log.warn(e);
			return null;
		}
	}

	/**
	 * 判断formid是否存在，id和number都可以，存在true，不存在false
	 * 
	 * @param formId
	 * @return formid存在true，不存在false
	 */
	public static boolean isFormExist(String formId) {
		// Blank ids are false, user and organisation ids or numbers are always true without a
		// lookup, and other forms are true only when not soft-deleted and their number passes
		// MetadataDao.checkNumber; the result is cached per thread under the raw formId.
		if (StringUtils.isBlank(formId)) {
			return false;
		}

		if (isRefBillOfUser(formId) || isRefBillOfOrg(formId)) {
			return true;
		}

		final String formNumber = getRealBillEntityNumber(formId);
		return (boolean) ThreadCache.get("nc.form." + formId, () -> {

			if (isSoftDeleted(formId)) {
				return false;
			}
			return MetadataDao.checkNumber(formNumber);
		});
	}

	public static boolean isSoftDeleted(String refFormId) {	
		return NcRuntimeMetaUtil.isSoftDeleted(refFormId);
	}

	/**
	 * 判断pk是否在某张数据库表中
	 * 
	 * @param formId pks
	 * @return true存在，false不存在
	 */
	public static boolean isFormRecExist(String formId, String pks) {
		// Checks that every comma-separated pk exists in the form's table; a blank form or pk list
		// gives false.
		String entityNumber = getRealBillEntityNumber(formId);
		if (StringUtils.isBlank(formId) || StringUtils.isBlank(pks)) {
			return false;
		}

		MainEntityType dt = getDataEntityType(formId);
		String[] split = pks.split(",");
		// A single pk goes through the existence check directly, without building an "in" filter.
		if (split.length == 1) { // 只有一个
			Object pk = convertPKValueType(dt, split[0]);
			return QueryServiceHelper.exists(entityNumber, pk);
		}

		// IN
		List<Object> pkList = new ArrayList<>(split.length);
		for (String s : split) {
			Object pk = convertPKValueType(dt, s);
			pkList.add(pk);
		}
		QFilter[] filters = new QFilter[] { new QFilter(dt.getPrimaryKey().getName(),"in",pkList) };
		// The query is capped at the number of listed ids, which the duplicate-aware size check
		// below allows for: "5,5,7" lists three ids, and when 5 and 7 both exist the query returns
		// two keys, which equals the two distinct ids.
		List<Object> pkids = QueryServiceHelper.queryPrimaryKeys(entityNumber, filters, "", split.length);

		// Every listed pk must exist; a duplicate id counts once.
		return !pkids.isEmpty() && pkids.size() == new HashSet<>(pkList).size();
	}

	
	/**
	 * Treats only plain numeric strings as record keys; a value containing "{", "(" or a space is
	 * an expression. So "123" is true, while "1 2" and "abc" are false.
	 */
	public static boolean isRecPk(String pk) {
        if (StringUtils.isBlank(pk)) {
            return false;
        }
		
		if (pk.indexOf("{") != -1 || pk.indexOf("(") != -1 || pk.indexOf(" ") != -1) {
			// 表达式
			return false;
		}

		if (StringUtils.isNumeric(pk) ) {
			// 数字
			return true;
		}

		return false;
	}
	/**
	 * 获取苍穹下拉类型的静态项
	 * 
	 * @param formId
	 * @param fieldId
	 * @return
	 */
	public static List<ValueMapItem> getSelectItems(String formId, String fieldId){
		// Reads the static items of a combo property of the runtime entity; a missing form, a
		// missing property or a non-combo property gives an empty list.
		BillEntityType dt = getMainEntityType(formId);
		if(dt == null) {
			return Collections.emptyList();
		}
		IDataEntityProperty property = dt.findProperty(fieldId);
		if(property != null && property instanceof ComboProp) {
			return ((ComboProp)property).getComboItems();
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * 获取苍穹下拉类型的静态项
	 * 
	 * @param fullDataType  在parseInner中返回的selectType
	 * @return
	 */
	public static List<ValueMapItem> getSelectItems(String fullDataType){
		// Expects exactly three parts as produced by getFieldType or getFullDateType, so
		// "combo-order-status" looks up field "status" on form "order"; a form or field name
		// containing "-" yields more parts and an empty list.
		String[] split = StringUtils.split(fullDataType, DATA_TYPE_SEPARATOR_CHARS);
		if(split.length == 3) {
			String formId = split[1];
			String fieldId = split[2];
			return getSelectItems(formId, fieldId);
		}
		return Collections.emptyList();
	}
	
	/**
	 * combo类型加上后缀，就不能直接通过type来获取静态下拉选项了，需要从combo属性中获取parent
	 * @param property
	 * @return
	 */
	public static String getFullDateType(IDataEntityProperty property) {
		// Unlike getFieldType, the entity and property suffix is added for every known type, so a
		// text property "title" on "order" gives "text-order-title".
		String dataType = getDataType(property);
		if("unknown".equalsIgnoreCase(dataType)) {
			return "unknown";
		}
		IDataEntityType parent = property.getParent();
		if(parent != null) {
			return dataType + DATA_TYPE_SEPARATOR_CHARS + parent.getName() + DATA_TYPE_SEPARATOR_CHARS + property.getName();
		}
		return dataType;
	}
	
	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION_KEY, new DistributeCacheHAPolicy());

	public static final String RULE_ERROR_CODE_DATE_RANGE = "5001";
	/**
	 * 针对无代码场景，检查单据的最大可用容量，人员超过此容量就会提示不允许再次添加单据记录了
	 *
	 * @param formId            操作的单据
	 * @param currentRecordToInsert 本次新增的记录条数： 1条则为单条、多条则传入实际的新增条数；
	 * @return 超过最大可用容量，则返回不为空字符串，是错误提示信息；
	 */
	public static String checkRecordCount(String formId, int currentRecordToInsert) {
		// Returns an error message when the cached or freshly counted records plus the new ones
		// reach MAX_RECORD_COUNT, and null otherwise. With 99999 records and one insert the sum is
		// 100000 and the insert is refused, so this check admits at most 99999 records.
		String cacheKey = CACHE_KEY_PREFIX_MAX_RECORD_COUNT + formId;
		String sCacheRecordCount = (String) cache.get(cacheKey);
		int recordCount = 0;
		// A cached count is reused until it expires, so inserts made within that window are not
		// reflected in the count.
		if (StringUtils.isNotBlank(sCacheRecordCount)) {
			recordCount = Integer.parseInt(sCacheRecordCount);
		} else {
			// 缓存不存在则统计记录数，并放入缓存
			recordCount = getRecordCount(formId);
			cache.put(cacheKey, String.valueOf(recordCount), CACHE_KEY_RECORD_TIMEOUT);
		}

		if (recordCount + currentRecordToInsert >= MAX_RECORD_COUNT) {
			return "此表单的记录数量已达到上限，无法录入";
		}
		return null;
	}

	/**
	 * Counts rows with a direct SQL count on the entity's table alias and route; a blank id or an
	 * entity without an alias counts as 0. Unknown forms make getDataEntityType throw, and that
	 * exception is not caught here.
	 */
	private static int getRecordCount(String formId) {
		if (StringUtils.isBlank(formId)) {
			return 0;
		}

		MainEntityType dt = getDataEntityType(formId);
		if (dt == null || StringUtils.isBlank(dt.getAlias())) {
			return 0;
		}

		// The trace span is closed by try-with-resources even when the query throws.
		try (EntityTraceSpan span = EntityTracer.create("span-nocode", "checkRecordCount");) {
			String sql = String.format(SQL_RECORD_COUNT, dt.getAlias());
			return DB.query(new DBRoute(dt.getDBRouteKey()), sql, null, (ResultSet resultSet) -> {
				if (resultSet.next()) {
					return resultSet.getInt(1);
				} else {
					return 0;
				}
			});
		}
	}

	/**
	 * Type codes and field class names treated as references, compared case-insensitively; user,
	 * organisation, primary key, creator and modifier fields count too, so assignment and caption
	 * logic handle them like reference forms.
	 */
	public static boolean isRefBill(String dataType) {
		return DATA_TYPE_REFBILL.equalsIgnoreCase(dataType)
				|| "NoCodeMulRefBillField".equalsIgnoreCase(dataType)
				|| "NoCodeRefBillField".equalsIgnoreCase(dataType)
                || DATA_TYPE_USER.equalsIgnoreCase(dataType)
                || "NoCodeCreatorField".equalsIgnoreCase(dataType)
                || "NoCodeModifierField".equalsIgnoreCase(dataType)
                || DATA_TYPE_ORG.equalsIgnoreCase(dataType)
                || DATA_TYPE_PK.equalsIgnoreCase(dataType);
	}

	/**
	 * The isMulti entry has to be a Boolean; a null or empty option or a non-reference type gives
	 * false.
	 */
	public static boolean isMultiRefBill(String dataType, Map<String, Object> option) {
		if (option == null || option.isEmpty() || !isRefBill(dataType)) {
			return false;
		}

		if (option.containsKey(OPTION_ISMULTI)) {
			return (boolean) option.get(OPTION_ISMULTI);
		} else {
			return false;
		}
	}

	/**
	 * Matches either the fixed user id or the user form number, ignoring case.
	 */
	public static boolean isRefBillOfUser(String formId) {
		// int/long或String
		return BOS_USER_ID.equalsIgnoreCase(formId) || BOS_USER_NUMBER.equalsIgnoreCase(formId);
	}

	public static boolean isRefBillOfOrg(String formId) {
		// int/long或String
		return BOS_ADMIN_ORG_ID.equalsIgnoreCase(formId) || BOS_ADMIN_ORG_NUMBER.equalsIgnoreCase(formId);
	}

	public static boolean isNoCodeBill(String formId) {
		final String entityNumber = getRealBillEntityNumber(formId);
		NoCodeRuntimeService service = ServiceFactory.getService(NoCodeRuntimeService.class);
		return service.isNoCodeBill(entityNumber);
	}

	/**
	 * 只处理无代码单据、人员和组织
	 * 
	 * @param formId
	 * @return
	 */
	public static boolean isNoCodeBillOrUserOrOrg(String formId) {
		// For a comma-separated value only the last part is checked, so "app,123" checks "123".
		// Non-numeric ids other than user and organisation are rejected without asking the runtime
		// service.
		if (StringUtils.isBlank(formId)) {
			return false;
		}

		String realFormId = formId;
		if (realFormId.indexOf(",") > 0) {
			String[] split = realFormId.split(",");
			realFormId = split[split.length - 1];
		}

		if (BOS_USER_ID.equalsIgnoreCase(realFormId) || BOS_USER_NUMBER.equalsIgnoreCase(realFormId)
				|| BOS_ADMIN_ORG_ID.equalsIgnoreCase(realFormId) || BOS_ADMIN_ORG_NUMBER.equalsIgnoreCase(realFormId)) {
			return true;
		} else if (StringUtils.isNumeric(realFormId) && isNoCodeBill(realFormId)) {
			return true;
		}

		return false;
	}

	/**
	 * 收集分组容器下的字段，showColumns原样返回
	 * 
	 * @param formId
	 * @param showColumns
	 * @return
	 */
	public static List<ShowColumnInfo> getShowColumnsWithGroupContainer(String formId,
			List<ShowColumnInfo> showColumns) {
		// Reads the runtime form metadata for formId and delegates to the overload below.
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
		return getShowColumnsWithGroupContainer(formMetadata, showColumns);
	}

	public static List<ShowColumnInfo> getShowColumnsWithGroupContainer(FormMetadata formMetadata,
			List<ShowColumnInfo> showColumns) {

		// showColumns is returned as passed on every path, including when the form metadata is
		// missing.
		if (formMetadata == null) {
			return showColumns;
		}

		// Records, for each direct child of a TabPageAp, the id of that tab page.
		Map<String, String> field2groupIdMap = new HashMap<>(NUMBER_OF_MAP); // id --> 分组id
		for (ControlAp<?> control : formMetadata.getItems()) {
			if (control instanceof TabPageAp) {
				String groupContainerId = control.getId();
				List<ControlAp<?>> child = formMetadata.getItems().stream()
						.filter(i -> groupContainerId.equalsIgnoreCase(i.getParentId())).collect(Collectors.toList());
				for (ControlAp<?> c : child) {
					field2groupIdMap.put(c.getId(), groupContainerId);
				}

			}
		}
		if (!field2groupIdMap.isEmpty()) {
		}

		return showColumns;
	}

	/**
	 * 获取实体的中文名称 支持人员，组织
	 * 
	 * @param entityNumber
	 * @return
	 */
	public static String getEntityName(String entityNumber) {
		// Exact, case-sensitive matches for the user and organisation numbers; anything else goes
		// through getFormCaption, which may return an empty string.
		if ("bos_user".equals(entityNumber)) {
			return NcEntityTypeUtil.getBosUserName();
		} else if ("bos_adminorg".equals(entityNumber)) {
			return NcEntityTypeUtil.getBosAdminOrgNane();
		} else {
			return getFormCaption(entityNumber);
		}
	}

	/**
	 * 获取原始值，苍穹的dynamicobject类型要转成id(long)，其他类型原样返回
	 * 
	 * @param result 苍穹的属性值
	 * @return
	 */
	public static Object getOriginalValue(Object result) {
		// A DynamicObject is reduced to its primary key value; any other value, null included, is
		// returned unchanged.
		if (result instanceof DynamicObject) {
			return ((DynamicObject) result).getPkValue();
		} else {
			return result;
		}
	}

	/**
	 * 获取原始值，日期类型（支持时分秒）要转成formatType的时间字符串，其他类型走默认转换
	 *
	 * @param property 属性
	 * @param result   属性值
	 * @return
	 */
	public static Object getOriginalValue(IDataEntityProperty property, Object result) {
		// Date values of date-format properties become strings in the property's format;
		// everything else follows the single-argument overload.
		if(property instanceof IDateFormatSupport && result instanceof java.util.Date){
			return ((IDateFormatSupport) property).getFormattedValue(result);
		}
		return getOriginalValue(result);
	}

	/**
	 * Builds nested Id, Name and Items maps for the top-level controls of a form, those whose
	 * parent id is the form's entity id. Designer metadata is loaded and converted when formMeta
	 * is null. Reference tables are skipped, and a top-level container with no children is dropped
	 * entirely.
	 */
	private static List<Map<String, Object>> getGroupTreeFromFormMeta(String formId, FormMetadata formMeta) {
		final String realBillEntityId = getRealBillEntityId(formId);
		if (formMeta == null) {
			Map<String, Object> metaDataContent = loadMetaDataContent(realBillEntityId);
			formMeta = convertTo(metaDataContent);
		}

		List<ControlAp<?>> formItems = formMeta.getItems();
		List<EntityItem<?>> entityItems = formMeta.getEntityMetadata().getItems();
		List<ControlAp<?>> topItems = formItems.stream().filter(i -> realBillEntityId.equalsIgnoreCase(i.getParentId()))
				.collect(Collectors.toList());
		// An empty result uses the shared immutable empty list, so callers must not add to it.
		if (topItems.isEmpty()) {
			return Collections.EMPTY_LIST;
		}

		List<Map<String, Object>> result = new ArrayList<>(NUMBER_OF_MAP);
		for (ControlAp<?> topItem : topItems) {
			String topItemId = topItem.getId();
			String topItemKey = topItem.getKey();
			String fieldType = null;

			// The type name comes from the bound field's class for field controls and from the
			// control's own class otherwise, which is what the NOCODE* constants are compared
			// against.
			if (topItem instanceof FieldAp) {
				fieldType = ((FieldAp<?>) topItem).getField().getClass().getSimpleName();
			} else {
				fieldType = topItem.getClass().getSimpleName();
			}

			if (NOCODEREFBILLTABLE.equalsIgnoreCase(fieldType)) {
				// 用不上
				continue;
			}

			// 分组
			Map<String, Object> topItemMap = new HashMap<>(NUMBER_OF_MAP);
			topItemMap.put(ID2, topItemKey);
			topItemMap.put(NAME2, topItem.getName().toString());
			if (topItem instanceof ContainerAp) {
				List<Map<String, Object>> childItems = expandChildGroup(topItemId, formItems, entityItems);
				if (childItems.isEmpty()) {
					continue;
				}
				topItemMap.put(ITEMS, childItems);
			}

			result.add(topItemMap);
		}

		return result;
	}

	/**
	 * Memoised per thread by entity id only; the request language is used when loading but is not
	 * part of the key.
	 */
	private static Map<String, Object> loadMetaDataContent(final String realBillEntityId) {
		return (Map<String, Object>) ThreadCache.get("nc.meta." + realBillEntityId,
				() -> MetadataDao.loadDesignerMetadata(realBillEntityId, RequestContext.get().getLang().toString()));
	}

	/**
	 * Recursively maps a group's child controls to Id and Name maps, skipping reference tables,
	 * splitting date-range fields, and nesting child containers under Items.
	 */
	private static List<Map<String, Object>> expandChildGroup(String groupId, List<ControlAp<?>> formItems,
			List<EntityItem<?>> entityItems) {
		List<ControlAp<?>> groupChild = formItems.stream().filter(i -> groupId.equalsIgnoreCase(i.getParentId()))
				.collect(Collectors.toList());
		if (groupChild.isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		List<Map<String, Object>> result = new ArrayList<>(NUMBER_OF_MAP);
		for (ControlAp<?> child : groupChild) {
			String childId = child.getId();
			String childKey = child.getKey();
			String fieldType = null;
			if (child instanceof FieldAp) {
				fieldType = ((FieldAp<?>) child).getField().getClass().getSimpleName();
			} else {
				fieldType = child.getClass().getSimpleName();
			}

			if (NOCODEREFBILLTABLE.equalsIgnoreCase(fieldType)) {
				// 用不上
				continue;
			}
			// A date-range control becomes two entries keyed by the range's start and end field
			// keys, with a localised start or end suffix after the range name; if no entity item
			// shares the control id, nothing is emitted.
			if (NOCODEDATERANGEFIELD.equalsIgnoreCase(fieldType)) {
				Optional<EntityItem<?>> first = entityItems.stream().filter(i -> childId.equalsIgnoreCase(i.getId()))
						.findFirst();
				if (first.isPresent()) {
					// The entity item with the control's id has to be a DateRangeField for this
					// cast to succeed.
					DateRangeField dateRangeField = (DateRangeField) first.get();
					Map<String, Object> childMapStart = new HashMap<>(3);
					childMapStart.put(ID2, dateRangeField.getStartDateFieldKey());
					childMapStart.put(NAME2, dateRangeField.getName().toString() + "."
							+ ResManager.loadKDString( "开始","DateRange_Start","BOS_NOCODE"));
					result.add(childMapStart);

					Map<String, Object> childMapEnd = new HashMap<>(3);
					childMapEnd.put(ID2, dateRangeField.getEndDateFieldKey());
					childMapEnd.put(NAME2, dateRangeField.getName().toString() + "."
							+ ResManager.loadKDString( "结束","DateRange_End","BOS_NOCODE"));
					result.add(childMapEnd);
				}

				continue;
			}

			Map<String, Object> childMap = new HashMap<>(3);
			childMap.put(ID2, childKey);
			childMap.put(NAME2, child.getName().toString());

			// Unlike top-level groups, a nested container without children is still kept, just
			// without an Items entry.
			if (child instanceof ContainerAp) {
				List<Map<String, Object>> childItems = expandChildGroup(childId, formItems, entityItems);
				if (!childItems.isEmpty()) {
					childMap.put(ITEMS, childItems);
				}
			}

			result.add(childMap);
		}
		return result;
	}

	private static FormMetadata convertTo(Map<String, Object> designerMetadata) {
		FormMetadataConverter formMetadataConverter = new FormMetadataConverter();
		return (FormMetadata) formMetadataConverter.convertTo(designerMetadata);
	}

	/**
	 * 判断类型互相赋值类型是否相同
	 * 
	 * @param srcType     来源
	 * @param targetType  目标
	 * @param srcOption
	 * @param targetOption
	 * @return
	 */
	public static boolean isTypeCanAssign(String srcType, String targetType, Map<String, Object> srcOption, Map<String, Object> targetOption) {
		// Reference-like targets are decided by isTypeCanAssign2Refbill; otherwise equal codes
		// (case-insensitive) match, and the table below decides cross-type assignment. For
		// example, number to date is false and date to text is true.
		if (StringUtils.isBlank(srcType) || StringUtils.isBlank(targetType)) {
			return false;
		}

		if (isRefBill(targetType)) {
			return isTypeCanAssign2Refbill(srcType, targetType, srcOption, targetOption);
		}

		// 赋值属性类型是否一致
		boolean isSame = srcType.equalsIgnoreCase(targetType);
		if (isSame) {
			return true;
		}

		// isCombo also matches suffixed codes, so "combo-a-x" and "combo-b-y" are accepted
		// although they are not the same code.
		if (isCombo(targetType)) { // 下拉赋值应该是要用选项值，这里来源的选项值未必是下拉选项值
			return isCombo(srcType) || DATA_TYPE_TEXT.equalsIgnoreCase(srcType) || DATA_TYPE_TEXTAREA.equalsIgnoreCase(srcType)
					|| DATA_TYPE_NUMBER.equalsIgnoreCase(srcType) || DATA_TYPE_DATE.equalsIgnoreCase(srcType);
		} else if (DATA_TYPE_DATE.equalsIgnoreCase(targetType)) { // 日期控件赋值应该是要用日期格式值，这里来源的值未必是日期格式
			return isCombo(srcType) || DATA_TYPE_TEXT.equalsIgnoreCase(srcType) || DATA_TYPE_TEXTAREA.equalsIgnoreCase(srcType);
		} else if (DATA_TYPE_NUMBER.equalsIgnoreCase(targetType)) { // 数字控件赋值应该是要用数字值，这里来源的值未必是数字
			return isCombo(srcType) || DATA_TYPE_TEXT.equalsIgnoreCase(srcType) || DATA_TYPE_TEXTAREA.equalsIgnoreCase(srcType);
		} else if (DATA_TYPE_TEXTAREA.equalsIgnoreCase(targetType)) { //多行文本赋值
			return isCombo(srcType) || DATA_TYPE_TEXT.equalsIgnoreCase(srcType) || DATA_TYPE_NUMBER.equalsIgnoreCase(srcType)
					|| DATA_TYPE_DATE.equalsIgnoreCase(srcType);
		} else if (DATA_TYPE_TEXT.equalsIgnoreCase(targetType)) { // 文本控件赋值
			return isCombo(srcType) || DATA_TYPE_TEXTAREA.equalsIgnoreCase(srcType) || DATA_TYPE_NUMBER.equalsIgnoreCase(srcType)
					|| DATA_TYPE_DATE.equalsIgnoreCase(srcType);
		}

		return false;
	}

	/**
	 * 判断关联表单互相赋值类型是否相同
	 *
	 * @param srcType     来源
	 * @param targetType  目标
	 * @param srcOption
	 * @param targetOption
	 * @return
	 */
	public static boolean isTypeCanAssign2Refbill(String srcType, String targetType, Map<String, Object> srcOption, Map<String, Object> targetOption) {
		// Only the blankness of the type codes is checked; the decision rests on the options. Same
		// target entity and same multiplicity is true, a single source into a multi target is
		// true, a multi source into a single target is false, and different target entities are
		// false.
		if (StringUtils.isBlank(srcType)
				|| StringUtils.isBlank(targetType)
				|| srcOption == null
				|| targetOption == null) {
			return false;
		}

		boolean isSame = isRefbillSameType(srcOption, targetOption);
		boolean isMultiSrc = isMultiRefBill(srcOption);
		boolean isMultiTarget = isMultiRefBill(targetOption);

		if (isSame && isMultiTarget == isMultiSrc) {
			//类型相同且单多条一致
			return true;
		} else if (isSame && (isMultiTarget && !isMultiSrc)) {
			//支持类型相同的外层选择单条，内层选择多条
			return true;
		} else if (isSame && (isMultiTarget != isMultiSrc)) {
			//不支持类型相同但是一个多一个单
			//外层选择多条，里层选择单条 -> 不支持
			return false;
		} else {
			// Every case with isSame true is handled above, so this branch only runs for different
			// entities and always yields false.
			return isSame;
		}
	}

	/**
	 * 判断关联表单是否是相同的类型
	 * @param srcType
	 * @param targetType
	 * @param srcOption
	 * @param targetOption
	 * @return
	 */
	public static boolean isTypeCanCompare2RefBill(String srcType, String targetType, Map<String, Object> srcOption, Map<String, Object> targetOption) {
		// Like isTypeCanAssign2Refbill but ignores single versus multi, so a single and a multi
		// reference to the same form can be compared.
		if (StringUtils.isBlank(srcType)	|| StringUtils.isBlank(targetType)	|| srcOption == null || targetOption == null) {
			return false;
		}
		return NcEntityTypeUtil.isRefbillSameType(srcOption, targetOption);
	}

	/**
	 * Compares the billEntityId entries case-insensitively. No id or number normalisation happens,
	 * so "bos_user" against BOS_USER_ID is false, and a missing source id or an empty map is
	 * false.
	 */
	public static boolean isRefbillSameType(Map<String, Object> srcOption, Map<String, Object> targetOption) {
		if (!srcOption.isEmpty() && srcOption.containsKey(OPTION_BILLENTITYID) && srcOption.get(OPTION_BILLENTITYID) != null && !targetOption.isEmpty() && targetOption.containsKey(OPTION_BILLENTITYID)) {
			return ((String) srcOption.get(OPTION_BILLENTITYID)).equalsIgnoreCase((String) targetOption.get(OPTION_BILLENTITYID));
		}
		return false;
	}

	/**
	 * Unlike the public overload, no type check is done; isMulti has to be a Boolean when present.
	 */
	private static boolean isMultiRefBill(Map<String, Object> option) {
		if (option == null || option.isEmpty() || !option.containsKey(OPTION_ISMULTI)) {
			return false;
		}
		return (boolean) option.get(OPTION_ISMULTI);
	}

	/**
	 * 把表达式中的描述去掉
	 * @param expression
	 * @return
	 */
	public static String getRuntimeExpression(String expression) {
		// Strips an annotation after the first "@@" and trims what precedes it, so "a+b @@ note"
		// becomes "a+b". An expression without "@@" comes back untrimmed, and a blank one gives
		// null.
		if (StringUtils.isBlank(expression)) {
			return null;
		}
		// 特殊处理规则中的表达式，去除@@后面的注释
		if (expression.indexOf("@@") == -1) {
			return expression;
		} else {
			return expression.split("@@", -1)[0].trim();
		}
	}
}
