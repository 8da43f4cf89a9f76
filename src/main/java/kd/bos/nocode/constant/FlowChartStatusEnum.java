/*
 * Closed set of states a flow chart node can be shown in.
 */
package kd.bos.nocode.constant;

/**
 * 流程图节点状态
 */
public enum FlowChartStatusEnum {
    doing, done, exception_terminate, terminate, todo
}
