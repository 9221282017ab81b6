package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Apps ranked by their use: each use counts less the further back it lies.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRankingSorterTest {

	private static ScoredApp app(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		return new ScoredApp(info);
	}

	private static AppUsage use(String packageName) {
		return new AppUsage(new ComponentName(packageName, packageName + ".Main"), 1F);
	}

	@Test
	public void mostAndMostLatelyUsedComeFirst() {
		AppScorerContext scorer = new AppScorerContext();
		ScoredApp mail = app("example.mail"), chat = app("example.chat"), notes = app("example.notes"), maps = app("example.maps");
		scorer.apps.add(maps);
		scorer.apps.add(mail);
		scorer.apps.add(notes);
		scorer.apps.add(chat);
		// Oldest first; a use of an app not offered is skipped.
		scorer.history.add(use("example.chat"));
		scorer.history.add(use("example.mail"));
		scorer.history.add(use("example.gone"));
		scorer.history.add(use("example.chat"));
		scorer.history.add(use("example.notes"));
		scorer.rank();

		assertSame(chat, scorer.apps.get(0));
		assertSame(notes, scorer.apps.get(1));
		assertSame(mail, scorer.apps.get(2));
		assertSame(maps, scorer.apps.get(3));
		assertEquals(1F, notes.weight, 0.001);
		assertEquals(0.95F + 0.857375F, chat.weight, 0.001);
		assertEquals(0.9025F, mail.weight, 0.001);
		assertEquals(0F, maps.weight, 0);

		// Ranking again starts from nothing.
		scorer.history.clear();
		scorer.history.add(use("example.maps"));
		scorer.rank();
		assertSame(maps, scorer.apps.get(0));
		assertEquals(0F, chat.weight, 0);
	}
}
