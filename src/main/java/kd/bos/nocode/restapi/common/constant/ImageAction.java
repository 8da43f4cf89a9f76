/*
 * Lists the image-control actions, each pairing a request code with a localized description.
 * UPLOAD, code upload, is the only one.
 */
package kd.bos.nocode.restapi.common.constant;

import kd.bos.nocode.constant.MultiLangEnumBridge;

/**
 * 图片控件
 */
public enum ImageAction {

    /**
     * 上传图片
     */
    UPLOAD("upload", new MultiLangEnumBridge("上传图片", "ImageAction_0", "bos-nocode-common"));

    private final String code;
    private final MultiLangEnumBridge bridge;

    ImageAction(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Resolves the text through the bridge on each call instead of holding it in the constant.
     */
    public String getDesc() {
        return bridge.loadKDString();
    }

}
