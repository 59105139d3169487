/*
 * Registers an app-level Glide module that turns off discovery of Glide modules from the manifest.
 */
package com.seltalix.kuaidilaiye.component;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
