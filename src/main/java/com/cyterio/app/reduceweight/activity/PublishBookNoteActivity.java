/*
 * The constructor sets the inherited title, path and actions before onCreate runs, so the parent's
 * screen and publish logic post to book/addBook and refresh the book lists.
 */
package com.cyterio.app.reduceweight.activity;

import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestBookFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestBookFragment;

/**
 * 发布书籍
 */
public class PublishBookNoteActivity extends PublishMovieNoteActivity {

	public PublishBookNoteActivity() {
		title = "发布书籍";
		path = "book/addBook";
		// String.valueOf(Class) gives "class " plus the full name, and the suffix is appended;
		// receivers must register exactly these strings.
		actions = new String[] { String.valueOf(EnjoyNewestBookFragment.class) + "readBook",
				String.valueOf(EnjoyHottestBookFragment.class) + "readBook" };
	}
}
