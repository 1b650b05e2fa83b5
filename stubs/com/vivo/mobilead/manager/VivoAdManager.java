// Stand-in for the vivo ad SDK, an ad service that is not rebuilt here: init succeeds for a
// non-empty media id and fails for an empty one.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static final VivoAdManager instance = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return instance;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        if (TextUtils.isEmpty(config.getMediaId())) {
            callback.failed(new VivoAdError(VivoAdError.NO_MEDIA_ID, "media id is empty"));
        } else {
            callback.suceess();
        }
    }
}
