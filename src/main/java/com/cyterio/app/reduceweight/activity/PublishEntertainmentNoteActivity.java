/*
 * Constructor-only subclass of the movie publish screen. Its values replace the parent's before
 * onCreate, sending posts to game/addGame and broadcasts to the game lists.
 */
package com.cyterio.app.reduceweight.activity;

import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestGameFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestGameFragment;

/**
 * 发布游戏
 */
public class PublishEntertainmentNoteActivity extends PublishMovieNoteActivity {

	public PublishEntertainmentNoteActivity() {
		title = "发布游戏";
		path = "game/addGame";
		// Each action is "class " plus the fragment's full name, then "entertainment"; a receiver
		// hears it only if its filter uses the same string.
		actions = new String[] { String.valueOf(EnjoyNewestGameFragment.class) + "entertainment",
				String.valueOf(EnjoyHottestGameFragment.class) + "entertainment" };
	}
}
