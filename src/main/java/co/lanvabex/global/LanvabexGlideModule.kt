package co.lanvabex.global

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide's annotation processor generate GlideApp / GlideRequests in this package. */
@GlideModule
class LanvabexGlideModule : AppGlideModule()
