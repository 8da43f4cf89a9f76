/*
 * Static helper that builds a mutable HashMap from three key-value pairs.
 */
package kd.bos.nocode.restapi.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map 构造工具
 */
public class Maps {

	private Maps() {
	}

	public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
		// Capacity 4 with the default load factor 0.75 gives a threshold of 3, so three entries
		// fit without a resize; a repeated key keeps its last value.
		Map<K, V> map = new HashMap<>(4);
		map.put(k1, v1);
		map.put(k2, v2);
		map.put(k3, v3);
		return map;
	}
}
