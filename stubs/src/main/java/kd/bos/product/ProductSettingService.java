// Stand-in for the host's ProductSettingService: the product's settings.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

    List<String> getFormBlackList();
}
