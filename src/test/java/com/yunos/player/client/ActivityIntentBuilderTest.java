/*
 * Tests that ActivityIntentBuilder sends a long play list to the music player in sections. With a
 * section size of 2, five songs go out as three intents of 2, 2 and 1 items, flagged FIRST, MIDDLE
 * and LAST. Every section carries the chosen song's URI and its index in the whole list.
 */
package com.yunos.player.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntentBuilderTest {

	@Test
	public void longListIsSentInSectionsToThePlayer() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityIntentBuilder builder = new ActivityIntentBuilder(app, ActivityIntentBuilder.MediaType.MUSIC, 2);
		for (int i = 0; i < 5; i++) {
			builder.append(Uri.parse("http://host/song" + i), "song" + i, null, null);
		}
		// Index 3 chooses song3 from the full list, not from any one section.
		builder.startActivity(3);

		// the shadow hands back the started activities newest first
		ShadowApplication shadow = Shadows.shadowOf(app);
		int[] flags = {Constants.SectionFlag.LAST, Constants.SectionFlag.MIDDLE, Constants.SectionFlag.FIRST};
		// These are read newest first, so the last section (one item, song4) comes first.
		int[] sizes = {1, 2, 2};
		for (int i = 0; i < 3; i++) {
			Intent intent = shadow.getNextStartedActivity();
			assertEquals(Constants.MUSIC_PLAYER_ACTION, intent.getAction());
			assertEquals("http://host/song3", intent.getDataString());
			assertEquals(3, intent.getIntExtra(Constants.Parameter.PLAY_INDEX, -1));
			assertEquals(flags[i], intent.getIntExtra(Constants.Parameter.SECTION_FLAG, 0));
			ArrayList<ContentValues> list = intent.getParcelableArrayListExtra(Constants.Parameter.PLAY_LIST);
			assertEquals(sizes[i], list.size());
		}
	}
}
