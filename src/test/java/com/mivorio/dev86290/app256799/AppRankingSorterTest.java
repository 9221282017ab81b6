/*
 * Checks that AppRankingSorter orders apps by a decayed use count from the history and resets the
 * weights on each ranking.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
		// Every use has weight 1, so only the decay separates the apps.
		return new AppUsage(new ComponentName(packageName, packageName + ".Main"), 1F);
	}

	@Test
	public void mostAndMostLatelyUsedComeFirst() {
		AppRankingSorter sorter = new AppRankingSorter(new AppScorerContext());
		List apps = new ArrayList();
		List history = new ArrayList();
		ScoredApp mail = app("example.mail"), chat = app("example.chat"), notes = app("example.notes"), maps = app("example.maps");
		apps.add(maps);
		apps.add(mail);
		apps.add(notes);
		apps.add(chat);
		// Oldest first; a use of an app not offered is skipped.
		history.add(use("example.chat"));
		history.add(use("example.mail"));
		history.add(use("example.gone"));
		history.add(use("example.chat"));
		history.add(use("example.notes"));
		sorter.rankApps(apps, history);

		assertSame(chat, apps.get(0));
		assertSame(notes, apps.get(1));
		assertSame(mail, apps.get(2));
		assertSame(maps, apps.get(3));
		// Skipping the unoffered use does not use up a decay step: counted back from the newest,
		// notes, chat, mail and chat weigh 1, 0.95, 0.9025 and 0.857375.
		assertEquals(1F, notes.weight, 0.001);
		assertEquals(0.95F + 0.857375F, chat.weight, 0.001);
		assertEquals(0.9025F, mail.weight, 0.001);
		// An app absent from the history scores 0 and still stays in the list, last.
		assertEquals(0F, maps.weight, 0);

		// Ranking again starts from nothing.
		history.clear();
		history.add(use("example.maps"));
		sorter.rankApps(apps, history);
		assertSame(maps, apps.get(0));
		// chat's earlier weight of about 1.81 is gone, so weights are rebuilt from each history
		// alone.
		assertEquals(0F, chat.weight, 0);
	}
}
