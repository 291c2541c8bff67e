/*
 * Fills BaseFlutterActivity's route fields when ARouter injection runs: pageName from the
 * page_name_key string extra and routerParams from the router_param_key serializable extra of the
 * launch intent.
 */
package com.evvelio.common.baseview;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

public class BaseFlutterActivity$$ARouter$$Autowired implements ISyringe {
    public SerializationService serializationService;


    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BaseFlutterActivity substitute = (BaseFlutterActivity) target;
        substitute.pageName = substitute.getIntent().getStringExtra("page_name_key");
        substitute.routerParams = (HashMap<String, Object>) substitute.getIntent().getSerializableExtra("router_param_key");
    }
}
