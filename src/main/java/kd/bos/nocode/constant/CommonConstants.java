/*
 * Gathers shared keys, suffixes, org-structure property paths and display texts for the no-code
 * platform in one class that cannot be instantiated. Besides the constants, it offers a
 * case-insensitive check against a fixed list of element type names, plus getter methods that
 * return the same text as some of the string constants.
 */
package kd.bos.nocode.constant;

public final class CommonConstants {
    public static final int IMPORT_MAX_COLUMN = 150;
    public static final String SUPERIOR_SUFFIX = "$superior";

    public static final String ORG_SUFFIX = "$org";
    public static final String ORG_MANAGER_SUFFIX = "$org_manager";
    public static final String ENABLE = "enable";
    public static final String ENABLED = "enabled";

    public static final String ENV = "env";
    public static final String BOS_NOCODE = "BOS_NOCODE";
    public static final String NOCODEBILL = "nocodebill";
    public static final String NOCODE_RUNTIME_META_KEY_ISNOCODEBILL = "isNoCodeBill";
    public static final String ORG_STRUCTURE_IS_FREEZE = "structure.isfreeze";
    public static final String ORG_STRUCTURE_VIEW_NUMBER = "structure.view.number";
    public static final String ORG_IS_ADMINISTRATIVE = "fisadministrative";
    public static final String ORG_STRUCTURE_VIEWPARENT_NAME = "structure.viewparent.name";
    public static final String ORG_STRUCTURE_VIEWPARENT = "structure.viewparent";
    public static final String ORG_STRUCTURE_ORG_ID = "structure.vieworg.id";
    public static final String ORG_STRUCTURE_LONG_NUMBER = "structure.longnumber";
    public static final long ROOT_ORG_ID = 100000L;
    public static final String USER_ENABLE = "enable";
    public static final String USER_TYPE = "usertype";
    public static final String VALID_USER_TYPE_VALUE = "7";
    public static final String ID = "id";
    public static final String FROM_LIST_SCHEMA = "fromListSchema";
    public static final String FRONTEND_ROOT_PATH = "/ncp";
    public static final String Servlet_PATH = "nocode";
    /**
     * These getters return fixed literals directly, while the enums in this package load their
     * texts through MultiLangEnumBridge.
     */
    public static String getUnSupportedRequest() {
		return "请求不支持";
	}

	public static String getBosNocodeDesc() {
		return "无代码平台";
	}
    // 尚未实现的元素类型
    private static final String[] NonImplElements = {
            "NoCodeAddressFormatField",
            "MessageCarouselContainerAp",
            "NoCodeGEOField",
            "ToolbarAp",
            "VectorAp",
            "NoCodeBillListAp",
            "NoCodeCountDownAp",
            "NoCodeMapAp"};

    /**
     * Scans the list in order with equalsIgnoreCase, so "toolbarap" and "ToolbarAp" both return
     * true. A null or unlisted id returns false, because equalsIgnoreCase(null) is false.
     */
    public static boolean isNonImplElement(String elementId){
        for (String nonImplElement : NonImplElements) {
            if (nonImplElement.equalsIgnoreCase(elementId)) {
                return true;
            }
        }
        return false;
    }

    public static final String TO_HANDLE = "toHandle";
    public static final String USER_DESC = "用户";
    public static final String ORG_DESC = "组织";
    public static final String ORG_MANAGER_DESC = "组织负责人";
    public static final String APP_ROLE_DESC = "应用角色";

    /**
     * Returns the same text as USER_DESC; the three getters below likewise mirror ORG_DESC,
     * ORG_MANAGER_DESC and APP_ROLE_DESC.
     */
    public static String getUserDesc() {
		return "用户";
	}

	public static String getOrgDesc() {
		return "组织";
	}

	public static String getOrgManagerDesc() {
		return "组织负责人";
	}

	public static String getAppRoleDesc() {
		return "应用角色";
	}
    /**
     * SOURCE and the schemaConfig key below are plain key strings; nothing in this class reads
     * them.
     */
    public static final String SOURCE = "source";
    //过滤配置器必备的KEY
    public static final String FILTER_CONFIG_SOURCE_SCHEMA_CONFIG = "schemaConfig";
    public static final String NAME = "name";
    //分组容器类型
    public static final String GroupContainerType = "groupcontainer";

    /**
     * Returns the same text as NOCODE_WF_TMP_FORM_NAME, which is declared just below.
     */
    public static String getNocodeWfTmpFormName() {
		return "nocode_流程临时表单";
	}


    //无代码流程临时表单名称
    public static final String NOCODE_WF_TMP_FORM_NAME = "nocode_流程临时表单";

    //无代码授权组id 640
    public static final Long LICENSE_NOCODE_GROUP_ID = 640L;

    /**
     * The constructor is private and empty, so the class cannot be instantiated from outside;
     * unlike the one in BillConsts, it does not throw.
     */
    private CommonConstants() {

    }
}
