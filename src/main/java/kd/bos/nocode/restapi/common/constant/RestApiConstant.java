/*
 * Holds string and numeric constants shared by the REST API layer: request keys, bos_ identifiers,
 * table and field name prefixes, option keys and length limits. The private constructor leaves
 * only static access, and the one method returns a fixed failure message.
 */
package kd.bos.nocode.restapi.common.constant;

/**
 * 常量列表
 */
public class RestApiConstant {

    public static final String BOS_NC_FORM_INFO_ALIAS    = "bos_nc_forminfo_alias";

    public static final String BOS_NC_WF_INFO_ALIAS      = "bos_nc_wfinfo_alias";

    /**
     * Orders by the column named by ID, descending, so larger ids come first.
     */
    public static final String DEFAULT_ORDER_BY          = "id desc";

    /**
     * Matches the standard Java charset name accepted by Charset.forName and URLEncoder.
     */
    public static final String UTF8                      = "UTF-8";

    public static final String REQUEST_PARANAME          = "Request.Arg0";

    /**
     * Unlike NO_CODE_CLOUD, this value has a leading slash.
     */
    public static final String NOCODE                    = "/nocode";

    public static final String NOCODE_PREFIX             = "nc_";

    /**
     * Equals t_ followed by NOCODE_PREFIX. Changing one does not update the other.
     */
    public static final String NOCODE_TABLE_NAME_PREFIX  = "t_nc_";

    public static final String NOCODE_UPLOAD_TABLE_NAME_PREFIX  = "t_up_";

    /**
     * FPKID and FBASEDATAID begin with this prefix, and FPKID is exactly this prefix plus PKID.
     */
    public static final String NOCODE_TABLE_FIELD_NAME_PREFIX  = "f";

    /**
     * Same text as S_DOLLAR, but held in a separate constant.
     */
    public static final String NOCODE_BUTTON_INPUT_FORM_PREFIX = "$";

    /**
     * NO_CODE_CLOUD and NO_CODE_PERM_DIM hold the same text, nocode, but are independent
     * constants.
     */
    public static final String NO_CODE_CLOUD = "nocode";
    public static final String NO_CODE_SYS_APP = "nocode_sys";
    public static final String NO_CODE_PERM_DIM = "nocode";

    public static final String SECD =  "secd";


    public static final String SYS =  "sys";

    public static final String NOCODE_FORM_TEMPLATE_APP_NUMBER = "nocode_fromtemplate_app";

    public static final int APILOG_MAXLENGTH = 2000;

    public static final int APILOG_URL_MAXLENGTH = 200;

    public static final String PAGE_SIZE = "page_size";

    public static final String PAGE_NO = "page_no";

    public static final String DATA = "data";

    public static final String PARAMNAME = "paramname";

    public static final String SEQ = "seq";

    /**
     * ID, APPID and FORMID are lowercase keys. ID also names the column in DEFAULT_ORDER_BY.
     */
    public static final String ID = "id";
    public static final String APPID = "appid";
    public static final String FORMID = "formid";

    public static final String CREATER = "creater";

    public static final String MODIFIER = "modifier";

    public static final String CREATE_DATE = "createdate";

    public static final String FORM_BACK_IMAGE_DEFAULT = "/ncp/images/background_1.png";

    /**
     * S_POINT and C_POINT hold the same dot as a String and a char. String.split treats the String
     * form as a regex that matches any character, so it needs quoting there.
     */
    public static final String S_POINT = ".";

    public static final char C_POINT = '.';

    /**
     * In a regex, as taken by String.split or replaceAll, $ is an end anchor, so S_DOLLAR needs
     * quoting there as well.
     */
    public static final String S_DOLLAR = "$";

    public static final char C_DOLLAR = '$';


    public static final String NUMBER = "number";

    /**
     * DELETE, BATCH, IMAGE, ATTACHMENT and PRINT equal the getOp strings of the matching
     * OperationType constants. TREE does not, because TREE_QUERY gives tree_query.
     */
    public static final String DELETE = "delete";

    public static final String BATCH = "batch";

    public static final String SELECT = "select";

    public static final String FILTER = "filter";

    public static final String IDS = "ids";

    public static final String FILTERS = "filters";

    public static final String SEARCH = "search";

    public static final String STAT = "stat";

    /**
     * These request keys use snake case, like page_size and tree_deep, while SHARE_ID and the
     * OPTION_ keys use camel case. String equality is case-sensitive, so each must be spelled
     * exactly.
     */
    public static final String ORDER_BY = "order_by";

    public static final String TREE_DEEP = "tree_deep";

    public static final String TREE = "tree";

    public static final String IMAGE = "image";

    public static final String ADMIN = "admin";

    public static final String PLAT = "plat";

    public static final String ATTACHMENT = "attachment";

    public static final String SHARE_ID = "noCodeShareId";

    public static final String PRINT = "print";

    public static final String DYNOBJ   = "dynobj";

    public static final String MULTI_LANGUAGE_TEXT      = "multilanguagetext";

    public static final String FBASEDATAID      = "fbasedataid";

    public static final String NAME     = "name";

    public static final String MASTERID     = "masterid";

    public static final String API_REGION                   = "NocodeAPI";

    public static final String FPKID                      = "fpkid";

    public static final String OPTION_FIREPROPCHANGED        = "firePropChanged";
    
    public static final String OPTION_FIREAFTERIMPORTDATA     = "fireAfterImportData";
    
    public static final String OPTION_FORCEDSUBMIT            = "forcedSubmit";
   

    public static final String PKID   =  "pkid";

    public static final String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";

    /**
     * 104857600 is 100 × 1024 × 1024 and fits comfortably within int range.
     */
    public static final int FILESTREAM_MAXLENGTH = 104857600;

    public static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";

    public static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    public static final String BOS_NOCODE_TEMPLATE_CONFIG = "bos_nocode_templateconfig";

    public static final String FLAG_TEMPLATE = "template";

    public static final String BOS_DEVP_APPMENUMETA = "bos_devp_appmenumeta";

    /**
     * The same value that INoCodeRefBillField.getBillEntityNumber returns for one of its two fixed
     * ids. BOS_ADMINORG matches the other.
     */
    public static final String BOS_USERINFO = "bos_user";

    public static final String BOS_COMMON = "common";

    public static final String BOS_FORMMETA = "bos_formmeta";

    public static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";

    public static final String BOS_ADMINORG = "bos_adminorg";

    public static final String BOS_NOCODE_FILTER_CONFIG = "bos_nocode_filterconfig";

    public static final String BOS_NOCODE_LIST_CONFIG = "bos_nocode_list_config";

    public static final String BOS_NOCODE_STAT_CONFIG = "bos_nocode_statconfig";

    public static final String BOS_NOCODE_USER_LOG = "bos_nocode_userlog";

    public static final String BOS_NOCODE_CARD = "bos_nocode_card";

    public static final String BOS_NOCODE_CARD_COLLECT = "bos_nocode_cardcollect";

    public static final String BOS_NOCODE_CARD_CONTAINER = "bos_nocode_cardcontainer";

    public static final String BOS_NOCODE_CARD_REF = "bos_nocode_cardref";

    public static final String BOS_NOCODE_CARD_SCHEMA = "bos_nocode_cardschema";

    public static final String BOS_NOCODE_LIST_SCHEMA = "bos_nocode_list_schema";

    public static final String BOS_NOCODE_USER_SCHEMA = "bos_nocode_userschema";

    public static final String BOS_NOCODE_STAT_CARD = "bos_nocode_stat_card";

    public static final String BOS_NOCODE_PAGE_INFO = "bos_nocode_pageinfo";

    /**
     * BOS_NOCODE_ROLE, BOS_NOCODE_FORM_AUTH and the three BOS_NOCODE_WF_ constants hold short keys
     * without the bos_nocode_ prefix that most BOS_NOCODE_ names carry. RULE is rule, whereas
     * BOS_NOCODE_RULE is bos_nocode_rule.
     */
    public static final String BOS_NOCODE_ROLE = "role";

    public static final String RULE = "rule";

    public static final String BOS_NOCODE_FORM_AUTH = "form_auth";

    public static final String BOS_NOCODE_WF_MODEL = "wfmodel";

    public static final String BOS_NOCODE_WF_CENTER = "wf_center";

    public static final String BOS_NOCODE_WF_MANAGE = "wf_manage";

    public static final String BOS_NOCODE_LIST_ORDER = "bos_nocode_list_order";

    public static final String BOS_NOCODE_RULE = "bos_nocode_rule";

    public static final String NESTED = "nested";

    public static final String SKIP_FIELD_PERM = "skip";

    public static final String BOS_NOCODE_BILL_NESTED = "bos_nocode_bill_nested";

    public static final String BOS_NOCODE_ASSOCIATION = "bos_nocode_association";

    /**
     * A dotted path of three segments, entryentity, dpt and number, joined by the same dot as
     * S_POINT.
     */
    public static final String FLAG_ORG_FILTER = "entryentity.dpt.number";

    public static final String SCHEMA_ID = "schemaId";

    public static final String DEFAULT_FILTER_ROWS = "defaultFilterRows";

    /**树查询操作*/
    public static final String FORM_TREE_QUERY_OP = "op";
    /**输入**/
    public static final String FORM_TREE_QUERY_OP_INPUT = "input";
    /**包含自定义页面**/
    public static final String FORM_TREE_QUERY_INCLUDE_CUSTOM_PAGE = "includeCustomPage";

    /**
     * Private and empty, so the class is never instantiated and its members are used statically.
     */
    private RestApiConstant() {

    }

    /**
     * Returns a fixed Chinese string directly rather than loading it through ResManager, so the
     * text is the same in every locale.
     */
    public static String getOperationfalsemessage() {
        return "操作失败";
    }

}
