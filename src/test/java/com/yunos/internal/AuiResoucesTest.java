/*
 * Tests AuiResouces in two cases. Off YunOS, where the system properties are unset, it builds
 * resources, a theme and an inflater from the app's own package, and it wraps inflated views in an
 * AuiContextWrapper around the caller's context. Once the properties are overridden, it reports a
 * YunOS device and a lower CPU power level, and it returns the context's own resources.
 */
package com.yunos.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.TypedArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import yunos.tv.AuiContextWrapper;

@RunWith(RobolectricTestRunner.class)
public class AuiResoucesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void offYunosTheKitsResourcesThemeAndInflaterAreBuiltFromItsPackage() {
		// The app name is read through the kit's resources, so they must resolve the app package's
		// strings.
		assertEquals("TV音乐", AuiResouces.get(app).getString(st.com.xiami.R.string.app_name));
		TypedArray theme = AuiResouces.theme(app).obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		assertTrue(theme.hasValue(0));
		View view = AuiResouces.getView(app, android.R.layout.simple_list_item_1);
		assertTrue(view.getContext() instanceof AuiContextWrapper);
	}

	@Test
	public void eachActivityInflatesInItsOwnContext() {
		// A view is inflated in one activity first, so that a context kept from that call would
		// show up in the second activity's view.
		AuiResouces.getView(Robolectric.setupActivity(Activity.class), android.R.layout.simple_list_item_1);
		Activity second = Robolectric.setupActivity(Activity.class);
		View view = AuiResouces.getView(second, android.R.layout.simple_list_item_1);
		// The wrapper must sit around the second activity itself, not around the first activity or
		// the application.
		assertSame(second, ((AuiContextWrapper) view.getContext()).getBaseContext());
	}

	@Test
	public void systemPropertiesTellAYunosDeviceAndItsPower() {
		assertFalse(AuiResouces.isYunos());
		assertEquals(AuiResouces.CPU_POWER_LEVEL_NORMAL, AuiResouces.getCpuPowerLevel());
		// Overriding both properties changes what isYunos and getCpuPowerLevel read, without
		// restarting the app.
		ShadowSystemProperties.override("persist.sys.yunosflag", "1");
		ShadowSystemProperties.override("persist.sys.cpupower", "1");
		assertTrue(AuiResouces.isYunos());
		assertEquals(AuiResouces.CPU_POWER_LEVEL_LOWER, AuiResouces.getCpuPowerLevel());
		// On YunOS, get hands back the context's own Resources object.
		assertSame(app.getResources(), AuiResouces.get(app));
	}
}
