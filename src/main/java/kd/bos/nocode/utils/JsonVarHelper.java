/*
 * Converts workflow expressions between the ${proc. and ${jsonVar. variable prefixes. It can also
 * pack each distinct proc variable found in a source into one delimited string of jsonVar/procVar
 * pairs. parseJsonVar unpacks that string back into a map.
 */
package kd.bos.nocode.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import kd.bos.nocode.constant.WfConsts;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * json表达式 jsonVar 和 proc表达式兼容的相关操作类
 */
public abstract class JsonVarHelper {

    private static final String JSON_VAR_PREFIX = "${jsonVar.";
    private static final String PROC_VAR_PREFIX = "${proc.";
    /**
     * Separates the key and the value inside one pair. GROUP_DELIMITER separates pairs.
     */
    private static final String KEY_VALUE_DELIMITER = "#keyValueDelimiter#";
    private static final String GROUP_DELIMITER = "#groupDelimiter#";

    /**
     * 将proc表达式替换为jsonVar表达式
     */
    public static String replaceProcVar2JsonVar(@NotNull String source) {
        Objects.requireNonNull(source, "source cannot be null.");

        // String.replace is literal and rewrites every occurrence, not just the first.
        return source.replace(PROC_VAR_PREFIX, JSON_VAR_PREFIX);
    }

    /**
     * 从表达式中提取所有的proc表达式，根据对应关系生成一个字符串
     *
     * @param source 原表达式
     * @return 生成的jsonVar表达式和proc表达式的对应关系字符串
     */
    public static String extractJsonVar(String source) {
        // A null source throws NullPointerException from Pattern.matcher.
        Matcher m = WfConsts.varProcPattern.matcher(source);

        StringJoiner stringJoiner = new StringJoiner(GROUP_DELIMITER);

        // 已经有的proc表达式，防重
        Set<String> existedProcVarSet = new HashSet<>(32);

        // Each match is one proc variable. Only its first occurrence adds a pair.
        while (m.find()) {
            String procVar = m.group();

            // 如果已经有，跳过处理
            if (existedProcVarSet.contains(procVar)) {
                continue;
            }
            existedProcVarSet.add(procVar);

            String jsonVar = procVar.replace(PROC_VAR_PREFIX, JSON_VAR_PREFIX);
            // For a match "${proc.a}", this adds "${jsonVar.a}#keyValueDelimiter#${proc.a}".
            stringJoiner.add(jsonVar + KEY_VALUE_DELIMITER + procVar);
        }

        // With no matches, the joiner yields "", which parseJsonVar turns into an empty map.
        return stringJoiner.toString();
    }

    /**
     * 解析json表达式字符串，返回 key - jsonVar, value - procVar 的集合
     *
     * @param jsonVar json表达式字符串
     * @return key - jsonVar, value - procVar 的集合
     */
    public static Map<String, String> parseJsonVar(@Nullable String jsonVar) {
        if (StringUtils.isBlank(jsonVar)) {
            return new HashMap<>(0);
        }
        // split takes a regex, but neither delimiter contains a metacharacter, so the split is
        // literal.
        String[] groups = jsonVar.split(GROUP_DELIMITER);
        // Collectors.toMap throws IllegalStateException when two pairs share a key. A pair lacking
        // the key-value delimiter maps to "".
        return Arrays.stream(groups).map(e -> e.split(KEY_VALUE_DELIMITER)).collect(Collectors.toMap(e -> e[0], e -> e.length > 1 ? e[1] : ""));
    }
}
