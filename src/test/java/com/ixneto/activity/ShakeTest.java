/*
 * Feeds accelerometer samples straight to SettingActivity.onSensorChanged and checks when the
 * shake setting flips night mode. With shake on, (6,5) after (0,0) leaves night off, and (0,-1)
 * after (6,5) turns it on and ticks its box. A later (6,6) after (0,0) leaves it on, so the toggle
 * happens once. With shake off, the same kind of samples never toggle.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Sensor;
import android.widget.CheckBox;

import com.ixneto.common.Common;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class ShakeTest extends AppTestBase {

	@Test
	public void aStrongShakeTogglesNightModeOnceAndAWeakOneNever() throws Exception {
		Common.isYaoyiyao = true;
		SettingActivity setting = open(SettingActivity.class, new Intent());
		CheckBox night = (CheckBox) setting.findViewById(R.id.shezhi_yejianmoshi_chk);
		shake(setting, 0, 0);
		shake(setting, 6, 5);
		assertFalse(Common.isYejian);
		shake(setting, 0, -1);
		assertTrue(Common.isYejian);
		assertTrue(night.isChecked());
		shake(setting, 0, 0);
		shake(setting, 6, 6);
		assertTrue(Common.isYejian);
	}

	@Test
	public void withShakeModeOffNothingToggles() throws Exception {
		SettingActivity setting = open(SettingActivity.class, new Intent());
		// isYaoyiyao is left at its default here, so the samples must not toggle night mode.
		shake(setting, 0, 0);
		shake(setting, 6, 6);
		assertFalse(Common.isYejian);
	}

	/** One accelerometer sample, more than 10 ms after the last. */
	private static void shake(SettingActivity screen, float x, float y) throws InterruptedException {
		Thread.sleep(15);
		// z stays at 9.8 in every sample, so only x and y change between samples.
		screen.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, 9.8f}).build());
	}
}
