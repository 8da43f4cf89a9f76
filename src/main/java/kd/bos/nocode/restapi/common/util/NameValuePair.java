/*
 * Holder of a name and a value, both strings, readable but not settable after construction.
 */
package kd.bos.nocode.restapi.common.util;

/**
 * [名称|值]
 */
public class NameValuePair {

	private String name;

	private String value;

	/**
	 * Leaves both fields null.
	 */
	public NameValuePair() {
	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
