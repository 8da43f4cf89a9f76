// Part of the settings stand-ins: the forms black list is the comma list in system property product.form.blacklist.
package kd.bos.product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductSettingServiceImpl implements ProductSettingService {

    @Override
    public List<String> getFormBlackList() {
        String list = System.getProperty("product.form.blacklist", "").trim();
        return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split("\\s*,\\s*")));
    }
}
