/*
 * Holds the shadow classes listed in robolectric.properties for the tab classes, plus one shadow
 * whose isSdkSandboxActivityIntent always returns false from SDK 34 on.
 */
package com.tortevex;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows, named in robolectric.properties, so that the real TabActivity, TabHost and
 * LocalActivityManager run and the tabs start their screens.
 */
public class RealTabShadows {
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class SdkSandboxShadow {
		/**
		 * The shadowed class is not in the public SDK, so it is named by string with
		 * isInAndroidSdk false. Returning false means no intent is ever handled as an SDK sandbox
		 * activity intent.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
