// Stand-in for com.umeng.analytics.social.UMSocialService (an outside sharing service, not rebuilt): the type only.
package com.umeng.analytics.social;

public interface UMSocialService {
}
