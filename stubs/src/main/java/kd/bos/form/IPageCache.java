// Stand-in for the host's IPageCache: a view's page cache of texts, which the caller implements.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
