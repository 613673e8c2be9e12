package com.telririx.doclib.utils;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * PictureSelector 的全局引擎: the image engine it takes back after the app was recycled. The
 * screens take their pictures through onActivityResult, so the global result listener has nothing
 * to hand on.
 */
public class PictureSelectorEngineImp implements PictureSelectorEngine {

    @Override
    public ImageEngine createEngine() {
        // Returns the one shared GlideEngine rather than a new engine.
        return GlideEngine.createGlideEngine();
    }

    @Override
    public OnResultCallbackListener<LocalMedia> getResultCallbackListener() {
        // A new listener on each call; both methods do nothing, because results reach the screens
        // through onActivityResult.
        return new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {

            }

            @Override
            public void onCancel() {

            }
        };
    }
}
