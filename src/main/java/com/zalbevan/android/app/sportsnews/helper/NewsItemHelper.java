/*
 * Derives display text from Article objects. The source label falls back to a resource string when
 * the feed name is empty, and the story text is cut off before any feedflare markup.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.model.Article;

public final class NewsItemHelper {
	private NewsItemHelper() {
	}

	public final static String getSource(Context c, Article article) {
		return getSource(c, article.getFeedName());
	}

	public final static String getSource(Context c, String author) {
		return !TextUtils.isEmpty(author) ? author : c
				.getString(R.string.rss_source_unknown);
	}

    /**
     * Trims any trailing "feedflare" markup from the article description.
     */
    public static String getStory(Article article) {
        String story = article.getDescription();

        if(!TextUtils.isEmpty(story)) {
            int div = story.indexOf("<div class=\"feedflare");
            // The text is cut only when the marker follows other text; a story that starts with
            // the marker is returned whole.
            if(div > 0) {
                story = story.substring(0, div);
            }
        }

        return story;
    }
}
