/*
 * Contract for a leaderboard source: expose its items and render one row per index.
 */
package com.zennotec.views.helpers.leaderboard;

import android.view.View;

import java.util.List;

public interface LeaderBoardItems {
	
	public List getItems();

	public View render(int idx);
}
