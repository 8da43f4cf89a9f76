/*
 * Enumerates the operations the REST API accepts, each with a display name from resource keys
 * OperationType_0 to OperationType_15 in declaration order. A request names an operation by its
 * lowercase constant name, and getTypeByOp matches that name ignoring case to find the constant. A
 * blank name gives null and an unknown name gives an exception. isReqBatch defaults to false, and
 * only SAVE, APPENDENTRYROWS and DELETEENTRYROWS override it to return true.
 */
package kd.bos.nocode.restapi.common.constant;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.StringUtil;

/**
 * 操作类型常量
 */
public enum  OperationType {

    /**
     * 查询
     */
    QUERY{
        // Each constant overrides the abstract getName, and the text is loaded at call time rather
        // than stored in the constant.
        @Override
        public String getName() {
            return ResManager.loadKDString("查询", "OperationType_0", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 树状查询
     */
    TREE_QUERY {
        @Override
        public String getName() {
            return ResManager.loadKDString("树查询", "OperationType_1", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 保存
     */
    SAVE {
        // Overrides the false default; only this constant and the two entry-row constants do so.
        @Override
        public boolean isReqBatch(){
            return true;
        }

        @Override
        public String getName() {
            return ResManager.loadKDString("保存", "OperationType_2", "bos-nocode-common", new Object[0]);
        }

    },

    /**
     * 删除
     */
    DELETE {
        @Override
        public String getName() {
            return ResManager.loadKDString("删除", "OperationType_3", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 追加分录
     */
    APPENDENTRYROWS {
        // Batch like SAVE. The op string appendentryrows has no underscore because the constant
        // name has none.
        @Override
        public boolean isReqBatch(){
            return true;
        }
        
        @Override
        public String getName() {
            return ResManager.loadKDString("追加分录", "OperationType_4", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 删除分录
     */
    DELETEENTRYROWS {
        @Override
        public boolean isReqBatch(){
            return true;
        }
        
        @Override
        public String getName() {
            return ResManager.loadKDString("删除分录", "OperationType_5", "bos-nocode-common", new Object[0]);
        }
        
    },

    /**
     * 提交
     */
    SUBMIT {
        @Override
        public String getName() {
            return ResManager.loadKDString("提交", "OperationType_6", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 撤销
     */
    UNSUBMIT {
        @Override
        public String getName() {
            return ResManager.loadKDString("撤销", "OperationType_7", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 审核
     */
    AUDIT {
        @Override
        public String getName() {
            return ResManager.loadKDString("审核", "OperationType_8", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 反审核
     */
    UNAUDIT {
        @Override
        public String getName() {
            return ResManager.loadKDString("反审核", "OperationType_9", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 启用
     */
    ENABLE {
        @Override
        public String getName() {
            return ResManager.loadKDString("启用", "OperationType_10", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 禁用
     */
    DISABLE {
        @Override
        public String getName() {
            return ResManager.loadKDString("禁用", "OperationType_11", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 图片处理
     */
    IMAGE {
        @Override
        public String getName() {
            return ResManager.loadKDString("图片处理", "OperationType_12", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 附件处理
     */
    ATTACHMENT {
        @Override
        public String getName() {
            return ResManager.loadKDString("附件处理", "OperationType_13", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 批量处理
     */
    BATCH {
        @Override
        public String getName() {
            return ResManager.loadKDString("批量处理", "OperationType_14", "bos-nocode-common", new Object[0]);
        }
    },

    /**
     * 打印
     */
    PRINT{
        @Override
        public String getName() {
            return ResManager.loadKDString("打印", "OperationType_15", "bos-nocode-common", new Object[0]);
        }
    };

	/**
	 * 获取操作名称
	 */
	public String getOp(){
		// Lowercases the constant name, so TREE_QUERY gives tree_query with its underscore kept.
		// This is the string getTypeByOp compares against.
		return  name().toLowerCase();
	}

	/**
	 * 获取操作描述
	 */
	public abstract String getName();

	/**
	 * 是否需要批量执行
	 */
	public boolean isReqBatch(){
		// Thirteen of the sixteen constants inherit this false value.
		return false;
	}

	/**
	 * 获取Op枚举
	 */
	public static OperationType getTypeByOp(String op){
		// When StringUtil.isEmpty accepts op, null is returned instead of an exception, so callers
		// must handle a null result.
		if(StringUtil.isEmpty(op)){
			return null;
		}
		// Linear scan over values(). Because of equalsIgnoreCase, Tree_Query and TREE_QUERY both
		// resolve to TREE_QUERY.
		for (OperationType type : OperationType.values()){
			if(type.getOp().equalsIgnoreCase(op)){
				return type;
			}
		}
		// Reached only when no constant matched. The unknown op is passed along with resource key
		// OperationType_16.
		throw new RestApiException(ResManager.loadKDString("不支持的操作 %s", "OperationType_16", "bos-nocode-common", op));
	}

}
