/*
 * Maps numeric codes held as short to runtime metadata subtypes. Ref, with code 1, is the only
 * constant.
 */
package kd.bos.nocode.metadata;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

public enum NcRuntimeMetaSubType {
	/**
	 * 1-单据引用实体管理元数据子类
	 */
	Ref(1);

	private short nCode;

	private NcRuntimeMetaSubType(int _nCode) {
		this.nCode = (short) _nCode;
	}

	public short getValue() {
		return this.nCode;
	}

	/**
	 * Scans the constants in order. An unmatched code throws KDException, with the number in a
	 * localized message.
	 */
	public static NcRuntimeMetaSubType valueOf(short value) {
		for (NcRuntimeMetaSubType item : values()) {
			if (item.getValue() == value) {
				return item;
			}
		}

		throw new KDException(String.format(ResManager.loadKDString("无法把数值%s转换为RuntimeMetaType枚举类型","NcRuntimeMetaSubType_0","bos-nocode-common",new Object[]{value})));
	}

	/**
	 * Narrows the int to short first, so 65537 becomes 1 and resolves to Ref.
	 */
	public static NcRuntimeMetaSubType valueOf(int value) {
		return valueOf((short) value);
	}
}
