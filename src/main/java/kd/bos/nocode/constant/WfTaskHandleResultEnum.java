package kd.bos.nocode.constant;

import org.jetbrains.annotations.Nullable;

public enum WfTaskHandleResultEnum {
    approve(new MultiLangEnumBridge("已同意", "WfTaskHandleResultEnum_0", "bos-nocode-common")),
    reject(new MultiLangEnumBridge("已驳回", "WfTaskHandleResultEnum_1", "bos-nocode-common")),
    terminate(new MultiLangEnumBridge("已否决", "WfTaskHandleResultEnum_2", "bos-nocode-common")),
    dismissed(new MultiLangEnumBridge("被驳回", "WfTaskHandleResultEnum_3", "bos-nocode-common")),


    willApproval(new MultiLangEnumBridge("待审批", "WfTaskHandleResultEnum_4", "bos-nocode-common")),
    handled(new MultiLangEnumBridge("已录入", "WfTaskHandleResultEnum_5", "bos-nocode-common")),
    willHandled(new MultiLangEnumBridge("待录入", "WfTaskHandleResultEnum_6", "bos-nocode-common")),
    done(new MultiLangEnumBridge("已完成", "WfTaskHandleResultEnum_7", "bos-nocode-common")),
    launch(new MultiLangEnumBridge("发起流程", "WfTaskHandleResultEnum_8", "bos-nocode-common")),
    withdraw(new MultiLangEnumBridge("已撤回", "WfTaskHandleResultEnum_9", "bos-nocode-common")),
    exception_terminate(new MultiLangEnumBridge("异常终止", "WfTaskHandleResultEnum_10", "bos-nocode-common")),

    running(new MultiLangEnumBridge("进行中", "WfTaskHandleResultEnum_11", "bos-nocode-common")),
    /**
     * end uses the same resource key and default text as done, so getDesc gives the same
     * description for both.
     */
    end(new MultiLangEnumBridge("已完成", "WfTaskHandleResultEnum_7", "bos-nocode-common"));

    private final MultiLangEnumBridge bridgeDesc;

    WfTaskHandleResultEnum(MultiLangEnumBridge bridgeDesc) {
        this.bridgeDesc = bridgeDesc;
    }

    public String getDesc() {
        return bridgeDesc.loadKDString();
    }

    @Nullable
    public static WfTaskHandleResultEnum getByValue(final String code) {
        for (WfTaskHandleResultEnum value : values()) {
            if (value.toString().equals(code)) {
                return value;
            }
        }
        return null;
    }


    /**
     * @param handleState 处理类型的枚举名
     * @return String 处理类型描述，无对应枚举时原样返回
     */
    public static String getHandleStateDesc(String handleState) {
        WfTaskHandleResultEnum taskHandleResultEnum;
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, which is caught so
            // that "pending" comes back as "pending". A known name such as "reject" returns its
            // description.
            taskHandleResultEnum = WfTaskHandleResultEnum.valueOf(handleState);
        } catch (IllegalArgumentException e) {
            return handleState;
        }
        return taskHandleResultEnum.getDesc();
    }

    /**
     * 将handleState转换为FlowChartStatusEnum的值
     * @param handleState 审批操作类型
     * @return FlowChartStatusEnum 节点状态枚举
     */
    public static FlowChartStatusEnum getFlowChartStatus(String handleState) {
        // The checks run case-insensitively in this order, so "WILLAPPROVAL" maps to doing; a null
        // state matches none of them.
        if (willApproval.toString().equalsIgnoreCase(handleState) || willHandled.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.doing;
        }
        if (approve.toString().equalsIgnoreCase(handleState)
                || reject.toString().equalsIgnoreCase(handleState)
                || done.toString().equalsIgnoreCase(handleState)
                || launch.toString().equalsIgnoreCase(handleState)
                || handled.toString().equalsIgnoreCase(handleState)
        ) {
            return FlowChartStatusEnum.done;
        }
        if (exception_terminate.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.exception_terminate;
        }
        if (terminate.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.terminate;
        }
        return FlowChartStatusEnum.todo;
    }
}
