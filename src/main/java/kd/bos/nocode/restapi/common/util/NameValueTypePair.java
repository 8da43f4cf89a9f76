/*
 * Extends NameValuePair with a type string, which only the three-argument constructor sets.
 */
package kd.bos.nocode.restapi.common.util;

/**
 * [名称|字段类型]
 */
public class NameValueTypePair extends NameValuePair {

	private String type;

	public NameValueTypePair() {
		super();
	}

	public NameValueTypePair(String name, String value, String type) {
		super(name, value);
		this.type = type;
	}

	public String getType() {
		return type;
	}

}
