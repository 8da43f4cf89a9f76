/*
 * Gathers shared string constants for process nodes: property keys, display captions, node stencil
 * ids, editor type names, placeholder formats with the regular expressions that find and rewrite
 * them, and small code-and-name enums. The static block fills MAPPING_STENCIL_ICON and
 * MAPPING_STENCIL_BG while the class is initialized, so both maps are complete before other code
 * can use the class. Format strings such as VAR_MODEL_FORMAT and VAR_PROC_FORMAT build
 * "${model...}" and "${proc...}" placeholders, and the Pattern fields recognise those same shapes.
 * Every getByCode here scans its enum's constants with equalsIgnoreCase and returns a fixed
 * default instead of null when nothing matches.
 */
package kd.bos.nocode.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

/**
 * All members are static, nested enums included, so everything is reached through the class name
 * and there is no instance state.
 */
public class WfConsts {
    public static final String EXP_CTX_PARAM_ASSIGNMENT_PROPERTY = "_assignmentProperty";
    public static final String IS_FORMAT_DATE = "isFormatDate";
    public static final String CONDITION = "condition"; // 异或网关-异或流转分支
    public static final String PROC_TYPE = "NoCodeFlow";
    public static final String NODE_START_TYPE = "流程触发";
    /**
     * Returns NODE_START_TYPE itself, so the constant and the getter cannot drift apart; most
     * caption getters below return bare literals with no constant behind them.
     */
    public static String getNodeStartType() {
        return NODE_START_TYPE;
    }
    public static final String NAME = "name";
    public static final String NAME_CAPTION = "名称";
    public static String getNameCaption() {
        return NAME_CAPTION;
    }
    public static String getMustInput() {
        return "不能为空";
    }

    public static final String DISP = "_disp_"; // 标记是一个动态表达式
    /**
     * VAR_DISP_PATTERN_FIELD, VAR_DISP_PATTERN and varPattern spell out "disp(" themselves, so
     * renaming this constant alone does not change what those patterns match.
     */
    public static final String DISP_FUNC = "disp"; // 动态表达式


    public static final String FORM_ID = "formId";
    public static final String PROC_DEF_ID = "procdefid";

    public static final String FIRE_KIND_ID = "fireKind"; // 触发表单-触发类型
    public static final String FIRE_KIND_BILLSUBMIT = "billSubmit";
    public static final String FIRE_KIND_BIZOPERATE = "bizOperate";
    public static final String FIRE_KIND_TIMER = "timer";

    public static String getFireFormName() {
        return "触发表单";
    }
    public static String getFireKindName() {
        return "触发类型";
    }
    public static String getFindKindBillSubmitName() {
        return "表单提交触发";
    }
    public static String getFireKindBizoperateName() {
        return "业务操作触发";
    }

    /**
     * Written as a literal join of FIRE_KIND_BILLSUBMIT and FIRE_KIND_BIZOPERATE, leaving out
     * FIRE_KIND_TIMER; splitting on "," gives those two codes, and a change to either one has to
     * be repeated here by hand.
     */
    public static final String FIRE_KIND_DEFAULT = "billSubmit,bizOperate";

    // 触发表单-触发范围
    public static final String NODE_START_FIRETYPE_ID = "fireType";
    public static String getNodeStartFiretypeName() {
        return "触发范围";
    }

    // 触发表单-触发方式
    public static final String NODE_START_TRIGGERMODE_ID = "triggerMode";
    public static String getNodeStartTriggermodeName() {
        return "触发方式";
    }

    // 定时循环-开始时间
    public static final String NODE_START_START_TIME_ID = "startTime";
    public static String getNodeStartStartTimeName() {
        return "开始时间";
    }
    public static String getNodeStartStartTimeSubTitle() {
        return "（当达到此日期后，流程开始会被触发）";
    }

    // 定时循环-结束时间
    public static final String NODE_START_END_TIME_ID = "endTime";
    public static String getNodeStartEndTimeName() {
        return "结束时间";
    }
    public static String getNodeStartEndTimeSubTitle() {
        return "（当达到此日期后，流程不再会被触发）";
    }

    // 定时循环-循环语句
    public static final String NODE_START_LOOP_TYPE_ID = "loopType";
    public static String getNodeStartLoopTypeName() {
        return "循环";
    }

    // 定时循环-触发时间
    public static final String NODE_START_TRIGGER_TIME_ID = "triggerTime";
    public static String getNodeStartTriggerTimeName() {
        return "触发时间";
    }
    public static String getNodeStartTriggerTimeSubTitle() {
        return "（当达到此时间后，触发一条新流程）";
    }

    // 查找表单-查找表单
    public static final String NODE_START_QUERY_FORM_ID = "queryFormId";
    public static String getNodeStartQueryFormName() {
        return "查找表单";
    }
    public static String getNodeStartQueryFormSubTitle() {
        return "（查询到的每一条记录，都会分别触发一条流程）";
    }

    // 查找表单-配置筛选条件
    public static final String NODE_START_FILTER_ID = "filter";
    public static String getNodeStartFilterName() { return "配置筛选条件";}

    // 查找表单-配置排序条件
    public static final String NODE_START_ORDER_BY_ID = "orderBy";
    public static String getNodeStartOrderByName() { return "配置排序条件";}

    // 查找表单-查找数量
    public static final String NODE_START_QUERY_NUMBER_ID = "queryNumber";
    public static String getNodeStartQueryNumberName() { return "查找数量";}

    /**
     * The limit in this caption is display text only; nothing in this class checks a query count
     * against it.
     */
    public static final String NODE_START_TOP_NUMBER_SUB_TITLE = "（最多1000条）";
    public static String getNodeStartTopNumberSubTitle() { return NODE_START_TOP_NUMBER_SUB_TITLE;}
    // 查找表单-数量上限
    public static final String NODE_START_TOP_NUMBER_ID = "topNumber";
    public static String getNodeStartTopNumberName() { return "数量上限";}

    //====================================
    // 节点-通知/待办任务
    public static final String NODE_NOTIFY_PROPS_KEY_INMSG = "inMsg"; // 消息
    public static final String NODE_NOTIFY_PROPS_KEY_NOTIFYTYPE = "notifytype"; // 通知渠道
    public static final String NODE_NOTIFY_PROPS_KEY_CONTENT = "content"; // 消息内容
    public static final String NODE_NOTIFY_PROPS_KEY_RECEIVER = "receiver"; // 收件人
    /**
     * Same text as EDITOR_EXPRESSION, so a property key and an editor type can hold identical
     * strings without any link in code.
     */
    public static final String PROPS_KEY_EXPRESSION = "expression";

    //====================================
    // 计算节点
    public static final String PROPS_KEY_CALC_ASSIGNMENT = "assignment";
    public static String getPropsKeyCalcAssignmentTitle() {
        return "赋值对象";
    }

    public static String getPropsKeyExpressionTitle() {
        return "表达式";
    }

    public static String getPropsKeyCalcExpressionTitle() {
        return "值";
    }

    //====================================
    // 缓存和model

    public static final String MODEL_NO_DATA = "{\"properties\":{}}";

    public static final String MODEL_TEMPLATE = "template";
    /**
     * Equal to STENCIL_NOCODENOTIFYTASK, and the next one to STENCIL_AUDITTASK; they are separate
     * literals, so renaming a stencil id does not rename its template value.
     */
    public static final String MODEL_TEMPLATE_NOCODENOTIFYTASK = "NoCodeNotifyTask";
    public static final String MODEL_TEMPLATE_NOCODEAUDITTASK = "NoCodeAuditTask";

    /**
     * 流程编排业务表单中子表
     * */
    public static final String MODEL_PROP_ENTRABILLID = "entraBillId";
    public static final String MODEL_PROP_ENTRABILL = "entraBill";
    public static final String MODEL_PROP_ENTRABILLNAME = "entraBillName";
    public static final String MODEL_PROP_BUSINESSID = "businessId";
    public static final String MODEL_PROP_PROCESS_ID = "process_id";
    /**
     * Same text as NAME, held under a second name.
     */
    public static final String MODEL_PROP_NAME = "name";
    public static final String MODEL_PROP_NUMBER = "number";
    public static final String MODEL_PROP_ITEMID = "itemId";
    public static final String MODEL_PROP_DOCUMENTATION = "documentation";
    public static final String MODEL_PROP_PARTICIPANT = "participant";

    public static final String STENCIL_STARTSIGNALEVENT = "StartSignalEvent";
    public static final String STENCIL_ENDNONEEVENT = "EndNoneEvent";
    public static final String STENCIL_SEQUENCEFLOW = "SequenceFlow";
    public static final String STENCIL_SMOOTHSTEP = "smoothstep";

    public static final String STENCIL_QUERYDATAAUTOTASK = "QueryDataAutoTask";
    public static final String STENCIL_NEWBILLAUTOTASK = "NewBillAutoTask";
    public static final String STENCIL_UPDATEBILLAUTOTASK = "UpdateBillAutoTask";
    public static final String STENCIL_NOCODENOTIFYTASK = "NoCodeNotifyTask";
    public static final String STENCIL_CALCULATEAUTOTASK = "CalculateAutoTask";
    public static final String STENCIL_APIINVOKEAUTOTASK = "ApiInvokeAutoTask";
    public static final String STENCIL_CUSTOMJSONTASK = "CustomJSONTask";

    public static final String STENCIL_AUDITTASK = "NoCodeAuditTask";
    public static final String STENCIL_NOCODEUSERTASK = "NoCodeUserTask";
    public static final String STENCIL_NOCODEGATEWAY = "NoCodeGateway";
    public static final String STENCIL_NOCODEJUDGETASK = "NoCodeJudgeTask";
    /**
     * Has no entry in MAPPING_STENCIL_ICON or MAPPING_STENCIL_BG, nor do STENCIL_ENDNONEEVENT,
     * STENCIL_SEQUENCEFLOW and STENCIL_SMOOTHSTEP, so a lookup for any of these four returns null.
     */
    public static final String STENCIL_NullNode = "NullNode";

    /**
     * Icon name per stencil id, filled only in the static block below; Map.get for an id that was
     * never put returns null, so callers need a fallback for the stencils the block does not list.
     */
    public static final Map<String, String> MAPPING_STENCIL_ICON = new HashMap<>();
    /**
     * Background value per stencil id, with exactly the same twelve keys as MAPPING_STENCIL_ICON.
     */
    public static final Map<String, String> MAPPING_STENCIL_BG = new HashMap<>();
    static {
        // Each stencil gets one put into each map side by side; a stencil added to only one map
        // leaves the other lookup returning null.
        MAPPING_STENCIL_ICON.put(STENCIL_STARTSIGNALEVENT, "liucheng");
        MAPPING_STENCIL_BG.put(STENCIL_STARTSIGNALEVENT, "#3987ED");

        // The three form-record tasks share one background value, the notify, calculate, API and
        // JSON tasks share another, and the gateway and judge nodes a third.
        MAPPING_STENCIL_ICON.put(STENCIL_QUERYDATAAUTOTASK, "chazhaobiaodanjilu");
        MAPPING_STENCIL_BG.put(STENCIL_QUERYDATAAUTOTASK, "#16B8B1");

        MAPPING_STENCIL_ICON.put(STENCIL_NEWBILLAUTOTASK, "lurubiaodanjilu");
        MAPPING_STENCIL_BG.put(STENCIL_NEWBILLAUTOTASK, "#16B8B1");

        MAPPING_STENCIL_ICON.put(STENCIL_UPDATEBILLAUTOTASK, "xiugaibiaodanjilu");
        MAPPING_STENCIL_BG.put(STENCIL_UPDATEBILLAUTOTASK, "#16B8B1");

        MAPPING_STENCIL_ICON.put(STENCIL_NOCODENOTIFYTASK, "fasongxiaoxi");
        MAPPING_STENCIL_BG.put(STENCIL_NOCODENOTIFYTASK, "#FF991C");

        MAPPING_STENCIL_ICON.put(STENCIL_CALCULATEAUTOTASK, "yunsuan");
        MAPPING_STENCIL_BG.put(STENCIL_CALCULATEAUTOTASK, "#FF991C");

        MAPPING_STENCIL_ICON.put(STENCIL_APIINVOKEAUTOTASK, "APIqingqiu");
        MAPPING_STENCIL_BG.put(STENCIL_APIINVOKEAUTOTASK, "#FF991C");

        MAPPING_STENCIL_ICON.put(STENCIL_CUSTOMJSONTASK, "JSON");
        MAPPING_STENCIL_BG.put(STENCIL_CUSTOMJSONTASK, "#FF991C");


        MAPPING_STENCIL_ICON.put(STENCIL_AUDITTASK, "shenpi6");
        MAPPING_STENCIL_BG.put(STENCIL_AUDITTASK, "#3987ED");

        MAPPING_STENCIL_ICON.put(STENCIL_NOCODEUSERTASK, "bianjixiugai");
        MAPPING_STENCIL_BG.put(STENCIL_NOCODEUSERTASK, "#3987ED");

        MAPPING_STENCIL_ICON.put(STENCIL_NOCODEGATEWAY, "fenzhi");
        MAPPING_STENCIL_BG.put(STENCIL_NOCODEGATEWAY, "#FF854D");

        MAPPING_STENCIL_ICON.put(STENCIL_NOCODEJUDGETASK, "panduan");
        MAPPING_STENCIL_BG.put(STENCIL_NOCODEJUDGETASK, "#FF854D");
    }

    //====================================

    public static final String EDITOR_TEXT = "text";

    public static final String EDITOR_REFBILLTYPE = "refbilltype";
    public static final String EDITOR_EXPRESSION = "expression";
    public static final String EDITOR_MCOMBO = "mcombo";
    public static final String EDITOR_TAB_SELECT = "tabselect";
    /**
     * Same text as SHOW_VAR.
     */
    public static final String EDITOR_SHOWVART = "ShowVar";
    public static final String EDITOR_DatePicker = "DatePicker";
    /**
     * Same text as NODE_START_TRIGGER_TIME_ID, just as EDITOR_FILTER matches NODE_START_FILTER_ID.
     */
    public static final String EDITOR_TRIGGER_TIME = "triggerTime";
    public static final String EDITOR_COMBO = "combo";

    public static final String EDITOR_FILTER = "filter";
    /**
     * Lower-case "orderby", unlike NODE_START_ORDER_BY_ID's "orderBy"; equals between the two is
     * false, while equalsIgnoreCase is true.
     */
    public static final String EDITOR_ORDER_BY = "orderby";

    public static final String EDITOR_INTEGER = "integer";

    public static final String EXPRESSION_SPLIT = "@@";

    public static final String EDITOR_BILLQUERY = "billquery";
    public static final String EDITOR_VARSELECT = "varselect";


    // 宏变量前缀（静态的）
    public static final String VAR_MODEL_FORMAT = "${model.%s}";
    public static final String MACRO_PREFIX = "Proc";

    /**
     * Group 1 keeps the braces but drops the dollar: for "${model.amount}", the text
     * String.format(VAR_MODEL_FORMAT, "amount") builds, it is "{model.amount}". The lazy ".+?"
     * stops at the first "}", so "${model.a}${model.b}" yields two separate matches.
     */
    public static final String VAR_MODEL_PATTERN = "\\$(\\{model\\..+?\\})";
    public static final Pattern varModelPattern = Pattern.compile(VAR_MODEL_PATTERN);

    /**
     * Group 1 is only the path, so replaceAll(VAR_MODEL_PATTERN_REPLACE, "$1") turns
     * "${model.amount}" into "amount".
     */
    public static final String VAR_MODEL_PATTERN_REPLACE = "\\$\\{model\\.(.+?)\\}";
    /**
     * The optional second group splits off a trailing ".id": because group 1 is lazy,
     * "${model.customer.id}" gives group 1 "customer" and group 2 ".id", while "${model.customer}"
     * gives group 1 "customer" and a null group 2.
     */
    public static final String VAR_MODEL_PATTERN_REPLACE_REMOVE_ID = "\\$\\{model\\.(.+?)(\\.id)?\\}";

    /**
     * Finds a model placeholder ending in ".id}", such as "${model.customer.id}"; the next pattern
     * does the same for "${proc.node1.id}".
     */
    public static final Pattern varModelWithIdPattern = Pattern.compile("\\$\\{model.*?\\.id\\}");
    public static final Pattern varProcWithIdPattern = Pattern.compile("\\$\\{proc.*?\\.id\\}");

    /**
     * "\\_" is a plain underscore, so this one wants "_id}" with no dot, as in
     * "${proc.node1QueryDataSet_id}", the ending NUMBER_QUERY_DATASET_ID has.
     */
    public static final Pattern varProcWith_IdPattern = Pattern.compile("\\$\\{proc.*?\\_id\\}");

    /**
     * Without the leading "\\$", these match the bare "{model.title}" form as well as the braces
     * inside "${model.title}"; the replace variant's group 1 is "title" in both cases.
     */
    public static final String VAR_MODEL_PATTERN_MSG = "(\\{model\\..+?\\})";
    public static final String VAR_MODEL_PATTERN_REPLACE_MSG = "\\{model\\.(.+?)\\}";

    // 宏变量前缀（动态 的，首次未执行时不存在）
    public static final String VAR_PROC_FORMAT = "${proc.%s.%s}";
    /**
     * One-argument form of VAR_PROC_FORMAT: String.format(VAR_PROC_FORMAT1, "x") gives
     * "${proc.x}", which varProcPattern matches with group 1 "{proc.x}".
     */
    public static final String VAR_PROC_FORMAT1 = "${proc.%s}";
    public static final String VAR_PROC_PATTERN = "\\$(\\{proc\\..+?\\})";
    public static final Pattern varProcPattern = Pattern.compile(VAR_PROC_PATTERN);

    /**
     * The node key runs straight into "ExecuteResult" with no dot:
     * "${proc.node1ExecuteResult.amount}" gives group 1 "node1" and group 2 "amount". Group 1 is
     * lazy, so the split falls at the first "ExecuteResult." in the text.
     */
    public static final String VAR_PROC_PATTERN_EXECUTERESULT = "\\$\\{proc\\.(.+?)ExecuteResult\\.(.+?)\\}";
    public static final Pattern VAR_PROC_PATTERN_OF_EXECUTERESULT = Pattern.compile(VAR_PROC_PATTERN_EXECUTERESULT);

    /**
     * Any text this pattern matches is also matched by the general pattern above, with group 2
     * "QueryDataSet", so when both are tried the order of the checks decides which one handles a
     * dataset reference.
     */
    public static final String VAR_PROC_PATTERN_EXECUTERESULT_QUERYDATASET = "\\$\\{proc\\.(.+?)ExecuteResult\\.QueryDataSet\\}";
    public static final Pattern VAR_PROC_PATTERN_OF_EXECUTERESULT_QUERYDATASET = Pattern.compile(VAR_PROC_PATTERN_EXECUTERESULT_QUERYDATASET);

    /**
     * Group 1 runs through "ExecuteResult." and group 2 is the closing brace, so replaceAll with
     * "$1name$2" turns "${proc.node1ExecuteResult.amount}" into "${proc.node1ExecuteResult.name}".
     */
    public static final String VAR_PROC_PATTERN_REPLACE_FIELD = "(\\$\\{proc\\..+?ExecuteResult\\.).+?(\\})";

    /**
     * Needs exactly three single-quoted arguments joined by "','" with no spaces:
     * "disp('a','b','c')" yields groups "a", "b" and "c", while "disp('a', 'b', 'c')" does not
     * match.
     */
    public static final String VAR_DISP_PATTERN_FIELD = "disp\\('(.+?)','(.+?)','(.+?)'\\)";
    public static final Pattern VAR_DISP_PATTERN_OF_FIELD = Pattern.compile(VAR_DISP_PATTERN_FIELD);

    /**
     * Captures from "disp(" to the first ")": in "disp('a','b','c') + 1" group 1 is
     * "disp('a','b','c')", and an argument that itself holds ")" ends the match early.
     */
    public static final String VAR_DISP_PATTERN_STR = "(disp\\(.+?\\))";
    public static final Pattern VAR_DISP_PATTERN = Pattern.compile(VAR_DISP_PATTERN_STR);

    public static final String FUNC_OPTION_PARAMS_USE_STR_FORMAT = "#useStrFormat";
    /**
     * Matches only disp calls carrying the quoted option, such as "disp('a','#useStrFormat','c')";
     * at least one character must sit between "disp(" and the option's opening quote.
     */
    public static final Pattern VAR_DISP_PATTERN_WITH_USESTRFORMAT = Pattern.compile("(disp\\(.+?'" + FUNC_OPTION_PARAMS_USE_STR_FORMAT + "'.+?\\))");

    // 匹配末尾参数为空的 disp(...,'') 调用，用于补回丢失的零
    public static final String VAR_DISP_FIXUP_ZERO = "(disp\\(.+?,')('\\))";

    // model和proc
    public static final String VAR_VAR_PATTERN = "\\$(\\{(model|proc)\\..+?\\})";
    /**
     * The disp form comes first in the alternation, so group 1 holds a disp call, group 2 the
     * braces of a model or proc placeholder and group 3 the word "model" or "proc". In
     * "disp('a','b','c') ${proc.x}" the first find() fills group 1 and the second fills groups 2
     * and 3 with "{proc.x}" and "proc".
     */
    public static final Pattern varPattern = Pattern.compile(VAR_DISP_PATTERN_STR + "|" + VAR_VAR_PATTERN);

    /**
     * The same text String.format(VAR_PROC_FORMAT1, "procName") produces.
     */
    public static final String VAR_PROC_NAME = "${proc.procName}";

    /**
     * "execution" is not one of the prefixes varPattern accepts, so placeholders built from this
     * format pass that pattern unmatched.
     */
    public static final String VAR_EXECUTION_FORMAT = "${execution.%s}";

    /**
     * Evaluates to "$assignment"; with no braces, none of the "${...}" patterns above match it.
     */
    public static final String VAR_CALC_ASSIGNMENT = "$" + PROPS_KEY_CALC_ASSIGNMENT;
    /**
     * The ExecuteResult patterns spell this word out themselves, so changing this constant does
     * not change what they match.
     */
    public static final String VAR_NODE_MACROS_RESULT = "ExecuteResult";
    public static final String VAR_NODE_MACROS_NODENAME = "NodeName";
    public static final String VAR_ITEM_TITLE = "title";
    public static final String VAR_ITEM_VALUE = "value";
    public static final String VAR_ITEM_VALUE_ITEMS = "valueItems";
    /**
     * One spelling shared with ERR_ITEM_TYPE and TYPE under three separate names.
     */
    public static final String VAR_ITEM_TYPE = "type";
    public static final String VAR_ITEM_VISIBLE = "visible";
    public static final String VAR_ITEM_MULTI_PK = "multiPk";
    public static final String VAR_ITEM_OPTION = "option";
    public static final String VAR_ITEM_BILL_ENTITY_ID = "billEntityId";


    public static final String ERR_ITEM_PROP = "prop";
    public static final String ERR_ITEM_MSG = "msg";
    public static final String ERR_ITEM_TYPE = "type";

    public static final String SERVICE_FUNC_QUERYBYFILTER = "queryByFilter";
    public static final String SERVICE_FUNC_QUERYBYRELA = "queryByRela";
    public static final String SERVICE_FUNC_QUERYBYAPI = "queryByApi";
    public static final String SERVICE_FUNC_UPDATEBILL = "updateBill";
    public static final String SERVICE_FUNC_NEWBILL = "newBill";
    public static final String SERVICE_FUNC_CALC = "calc";


    public static final String CUSTOM_PARAM_PROC_INST_ID = "procInstId";
    public static final String CUSTOM_PARAM_TASK_ID = "taskId";
    public static final String CUSTOM_PARAM_ENTITYNUMBER = "entityNumber";
    public static final String CUSTOM_PARAM_BUSINESSKEY = "businessKey";

    public static final String CUSTOM_PARAM_USERTASKCURRENTUSERID = "userTaskCurrentUserId";
    public static final String CUSTOM_PARAM_USERTASKACTIVITYID = "userTaskActivityId";
    public static final String CUSTOM_PARAM_USERTASKBUSINESSKEY = "userTaskBusinessKey";

    public static final String CUSTOM_PARAM_USERTASK_HANDLESTATE = "handleState";
    public static final String CUSTOM_PARAM_USERTASK_HANDLESTATE_HANDLED = "handled";

    public static final String ISRESULT = "isResult";
    public static final String STATUS_CODE = "StatusCode";
    public static final String REQUEST_STATUS = "RequestStatus";
    public static final String CUSTOM_JSON = "CustomJson";
    public static final String PARSE_CUSTOM_JSON_VARIABLE = "parseCustomJsonVariable";

    /**
     * 获取UI节点的key-值
     * */
    public static final String CACHE_KEY_NoCodeWfNodeUserInput = "NoCodeWfNodeUserInput";
    /**
     * Derived as "NoCodeWfNodeUserInputContent", so it follows any change to the base key.
     */
    public static final String CACHE_KEY_NoCodeWfNodeUserInput_Content = CACHE_KEY_NoCodeWfNodeUserInput + "Content";
    public static final String OPTION_CANNOT_ASSIGN = "cannotAssign";
    public static final String OPTION_CANNOT_SELECT = "cannotSelect";
    public static final String OPTION_OWNER_FORMID = "ownerFormId";
    public static final String OPTION_IS_REC = "isRec";
    public static final String OPTION_EXPENDONLYINEXP = "expendOnlyInExp";
    public static final String EDITOR_REF_PROP = "refProp";

    /**
     * Same text as EDITOR_SHOWVART.
     */
    public static final String SHOW_VAR = "ShowVar";

    //审批节点-审批人
    public static final String VAR_NODE_MACROS_ASSIGNEE = "Assignee";
    /**
     * Concatenation gives the regex text "\$(\{proc\..+?Assignee\})": "${proc.audit1Assignee}"
     * yields group 1 "{proc.audit1Assignee}", and a proc placeholder not ending in "Assignee}" is
     * skipped.
     */
    public static final String VAR_PROC_PATTERN_ASSIGNEE = "\\$(\\{proc\\..+?" + VAR_NODE_MACROS_ASSIGNEE + "\\})";
    public static final Pattern varProcPattern_ASSIGNEE = Pattern.compile(VAR_PROC_PATTERN_ASSIGNEE);
    /**
     * Group 1 runs through "Assignee" and group 2 is the closing brace, so replaceAll with
     * "$1Name$2" turns "${proc.audit1Assignee}" into "${proc.audit1AssigneeName}".
     */
    public static final String VAR_PROC_PATTERN_REPLACE_ASSIGNEE = "(\\$\\{proc\\..+?" + VAR_NODE_MACROS_ASSIGNEE + ")(\\})";

    public enum FireTypeEnum {
        NEWSUBMIT("newSubmit", "表单提交"),
        EDITSUBMIT("editSubmit", "表单编辑"),
        NEWANDEDITSUBMIT("newAndEditSubmit", "表单提交与编辑");

        private final String code;
        private final String name;

        FireTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Codes are compared with equalsIgnoreCase, so "EDITSUBMIT" finds EDITSUBMIT; an unknown
         * code, or null, since equalsIgnoreCase(null) is false, returns NEWSUBMIT.
         */
        public static FireTypeEnum getByCode(String code) {
            for (FireTypeEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return NEWSUBMIT;
        }
    }

    public enum NotifytTypeEnum {
        KINGDEE_SKY("kingdee_sky", "站内消息"),
        YUNZHIJIA("yunzhijia", "云之家"),
        SMS("sms", "短信"),
        EMAIL("email", "邮箱");

        private final String code;
        private final String name;

        NotifytTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * "SMS" finds SMS through the case-insensitive scan; any unknown code falls back to the
         * first constant.
         */
        public static NotifytTypeEnum getByCode(String code) {
            for (NotifytTypeEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return KINGDEE_SKY;
        }
    }

    public enum SyncTypeEnum {
        VARIABLES("variables", "变量"),
        ERRORS("errors", "错误"),
        ALL("all", "全部");

        private final String code;
        private final String name;

        SyncTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Unknown codes map to ALL, the last constant, not to the first.
         */
        public static SyncTypeEnum getByCode(String code) {
            for (SyncTypeEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return ALL;
        }
    }


    /**
     * The codes are the strings "0" and "1", not numbers, so a numeric status has to be turned
     * into text before getByCode can find LOCKED.
     */
    public enum WfLockStatusEnum {
        UNLOCK("0", "未锁定"),
        LOCKED("1", "已锁定");

        public static String LOCK_STATUS_KEY = "LockStatus";
        public static String LOCK_STATUS_NAME = "流程锁定状态";

        private final String code;
        private final String name;

        WfLockStatusEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Anything other than "0" or "1", null included, returns UNLOCK.
         */
        public static WfLockStatusEnum getByCode(String code) {
            for (WfLockStatusEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return UNLOCK;
        }
    }

    public enum CustomVarTypeEnum {
        NUMBER("number", "数字"),
        TEXT("text", "文本");

        private final String code;
        private final String name;

        CustomVarTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static CustomVarTypeEnum getByCode(String code) {
            for (CustomVarTypeEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            // Unknown codes fall back to NUMBER.
            return NUMBER;
        }
    }

    public enum QueryModeEnum {
        byfilter("byfilter", "通过筛选条件"),
        byrela("byrela", "通过关联表单"),
        byapi("byapi", "通过苍穹低代码");

        private final String code;
        private final String name;

        QueryModeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static QueryModeEnum getByCode(String code) {
            for (QueryModeEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return byfilter;
        }

        /**
         * Returns code instead of the default name(); in this enum and the four after it that
         * override toString, every code equals its constant's name, so the text comes out the
         * same.
         */
        public String toString() {
            return code;
        }
    }

    public enum QueryNumberEnum {
        one("one", "单条"),
        multi("multi", "多条");

        private final String code;
        private final String name;

        /**
         * Enum-level titles, not tied to either constant.
         */
        public static final String TITLE_QUERY_DATASET = "查找的记录";
        public static final String TITLE_NEW_BILL_DATASET = "新增的记录";
        public static final String TITLE_UPDATE_BILL_DATASET = "修改的记录";
        public static final String TITLE_API_DATASET = "返回的记录";

        QueryNumberEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static QueryNumberEnum getByCode(String code) {
            for (QueryNumberEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            // Unknown codes fall back to one.
            return one;
        }

        public String toString() {
            return code;
        }
    }

    /**
     * Shares the codes "one" and "multi" with QueryNumberEnum but is a separate type; each
     * getByCode returns only its own constants.
     */
    public enum NewModeEnum {
        one("one", "新增一条记录"),
        multi("multi", "基于多条记录新增");

        private final String code;
        private final String name;

        NewModeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static NewModeEnum getByCode(String code) {
            for (NewModeEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return one;
        }

        public String toString() {
            return code;
        }
    }


    public enum AuditResultEnum {
        Consent("Consent", "同意", "%E5%90%8C%E6%84%8F"),
        Terminate("Terminate", "否决", "%E5%90%A6%E5%86%B3");

        private final String code;
        private final String name;
        /**
         * Holds the third constructor argument verbatim; nothing here encodes or decodes it.
         */
        private final String encodeName;

        public static final String TITLE = "[选项]审批结果";
        /**
         * String.format(VAR_FORMAT, "audit1") gives "${proc.audit1AuditNumber}", a shape
         * varProcPattern matches.
         */
        public static final String VAR_FORMAT = "${proc.%sAuditNumber}";

        AuditResultEnum(String code, String name, String encodeName) {
            this.code = code;
            this.name = name;
            this.encodeName = encodeName;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getEncodeName() {
            return encodeName;
        }

        public static AuditResultEnum getByCode(String code) {
            for (AuditResultEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            // Unknown codes fall back to Consent, the first constant.
            return Consent;
        }

        /**
         * Builds a new two-item list on each call, Consent first, each value set from getCode();
         * the labels are their own literals, not getName(), so editing a constant's name leaves
         * these labels as they are.
         */
        public static List<ValueMapItem> getItems() {
            List<ValueMapItem> items = new ArrayList<>(2);

            ValueMapItem itemConsent = new ValueMapItem();
            itemConsent.setName(new LocaleString("同意"));
            itemConsent.setValue(Consent.getCode());
            items.add(itemConsent);

            ValueMapItem itemReject = new ValueMapItem();
            itemReject.setName(new LocaleString("否决"));
            itemReject.setValue(Terminate.getCode());
            items.add(itemReject);

            return items;
        }

        public String toString() {
            return code;
        }
    }

    public enum QueryResultEnum {
        HasData("HasData", "有数据", "%E6%9C%89%E6%95%B0%E6%8D%AE"),
        NonData("NonData", "无数据", "%E6%97%A0%E6%95%B0%E6%8D%AE");

        private final String code;
        private final String name;
        private final String encodeName;

        public static final String TITLE = "查找结果";
        public static final String NUMBER = "QueryResult";

        QueryResultEnum(String code, String name, String encodeName) {
            this.code = code;
            this.name = name;
            this.encodeName = encodeName;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getEncodeName() {
            return encodeName;
        }

        public static QueryResultEnum getByCode(String code) {
            for (QueryResultEnum value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            // Unknown codes map to NonData, the second constant, not to HasData.
            return NonData;
        }

        public String toString() {
            return code;
        }

        /**
         * Same shape as AuditResultEnum.getItems: a new list per call, HasData before NonData,
         * values taken from getCode().
         */
        public static List<ValueMapItem> getItems() {
            List<ValueMapItem> items = new ArrayList<>(2);

            ValueMapItem itemHasData = new ValueMapItem();
            itemHasData.setName(new LocaleString("有数据"));
            itemHasData.setValue(HasData.getCode());
            items.add(itemHasData);

            ValueMapItem itemNonData = new ValueMapItem();
            itemNonData.setName(new LocaleString("无数据"));
            itemNonData.setValue(NonData.getCode());
            items.add(itemNonData);

            return items;
        }
    }

    /**
     * Has no getByCode, and valueOf needs the constant name, so valueOf("mustInput") throws
     * IllegalArgumentException; text such as "mustInput" has to be matched against getValue().
     */
    public enum UserInputContentType {
        DEFAULT("default"),
        MUSTINPUT("mustInput"),
        HIDDEN("hidden"),
        READONLY("readonly"),
        DISABLED("disabled");

        private String value;

        UserInputContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum QueryDataFetchType {
        ONE("one", "单次查找"),
        DYNAMIC("dynamic", "动态查找");

        private final String code;
        private final String name;

        QueryDataFetchType(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static QueryDataFetchType getByCode(String code) {
            for (QueryDataFetchType value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            // Unknown or null codes select DYNAMIC, the second constant.
            return DYNAMIC;
        }
    }

    public enum ExpressionCtxType {
        DEFAULT("default", "默认"),
        CONDITION("condition", "条件判断"),
        NOTIFY("notify", "消息/主题模板");

        private final String code;
        private final String name;

        public static final String CUSTOM_PARAM_KEY = "_ExpressionCtxType_";

        ExpressionCtxType(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static ExpressionCtxType getByCode(String code) {
            for (ExpressionCtxType value : values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
            // Unknown codes fall back to DEFAULT.
            return DEFAULT;
        }
    }

    public static String getParticipantNamePrefixUser() {
        return "[用户]";
    }
    public static String getParticipantNamePrefixOrg() {
        return "[组织]";
    }
    public static String getParticipantNamePrefixOrgManager() {
        return "[组织负责人]";
    }
    public static String getParticipantNamePrefixAppRole() {
        return "[应用角色]";
    }

    public static String getCalcAssignment() {
        return "自定义";
    }

    /**
     * Three %s slots: String.format(getNodeBillIdTitleFormat(), "a", "b", "c") yields "[a][b]c"
     * followed by the literal's fixed suffix.
     */
    public static String getNodeBillIdTitleFormat() {
        return "[%s][%s]%s的记录";
    }

    /**
     * Carries only a display name and no code; name() gives "SUCCESS" or "FAIL".
     */
    public enum RequestStatus {
        SUCCESS("已响应"),
        FAIL("未响应"),
        ;

        private final String name;

        RequestStatus(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Spells the single case "single", while QueryNumberEnum uses the code "one", so the two enums
     * cannot be converted by matching names.
     */
    public enum ApiQueryNumberEnum {
        single,
        multi,
        ;
    }

    /**
     * name() yields "parseCustomJson" or "invokeApi"; PARSE_CUSTOM_JSON_VARIABLE is a different
     * string.
     */
    public enum AutoServiceMethod {
        parseCustomJson,
        invokeApi,
        ;
    }

    public static String getCustomJsonName() {
        return "自定义JSON";
    }

    public static final String NUMBER_QUERY_DATASET = "QueryDataSet";
    /**
     * Evaluates to "QueryDataSet_id", whose "_id" ending is what varProcWith_IdPattern looks for.
     */
    public static final String NUMBER_QUERY_DATASET_ID = NUMBER_QUERY_DATASET + "_id";


    /**
     * 苍穹低代码协议
     * */
    public static final String TYPE = "type"; // 属性类型
    public static final String DEFAULT = "default"; // 默认
    public static final String TITLE = "title"; // 标题
    public static final String ALLOW_CLEAR = "AllowClear"; // 可清空
    public static final String REQUIRED = "required"; // 必填
    public static final String SOURCE = "source"; // 来源
    public static final String ID = "id"; // id
    public static final String ITEMS = "items"; // 枚举列表
    public static final String PICKER = "Picker"; // picker
    public static final String SUB_TITLE = "SubTitle"; // subTitle
    public static final String PLACEHOLDER = "placeholder"; // placeholder

    public static final String PARTICIPANT_MENU_AUDIT_NODE = "auditNode"; //审批节点

    public static final String PROC_TMP_FORM = "bos_nocode_tmpform";

    public static final String BASIC_AUTH_TOKEN = "BASIC_AUTH_TOKEN";
    public static final String BASE_36_PREFIX = "base36__";

    public static final String AUTH_MODE_BASIC_AUTH = "basicAuth";
    public static final String AUTH_MODE_OAUTH2 = "oauth2";

    public static final String API_MODE_REQUEST = "request";
    public static final String API_MODE_AUTH = "auth";

    public static final String REQUEST_BODY_JSON_VAR = "requestBodyJsonVar";
    public static final String REQUEST_HEADER_JSON_VAR = "requestHeaderJsonVar";
    public static final String SOURCE_DATA_JSON_VAR = "sourceDataJsonVar";

}
