/*
 * Holds one news article as string fields that Gson reads from or writes to the JSON keys named in
 * the SerializedName annotations, with a getter and setter for each. Its natural order, used
 * whenever articles are sorted, puts the most recently updated article first and breaks ties by
 * title.
 */
package com.zalbevan.android.app.sportsnews.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Article implements Comparable<Article> {
    @SerializedName("feedName")
    private String mFeedName;

    @SerializedName("uri")
    private String mUri;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("createdOn")
    private String mCreatedOn;

    /**
     * Kept as text; only compareTo reads it, and it expects the pattern yyyy-MM-dd HH:mm:ss.
     */
    @SerializedName("updatedOn")
    private String mUpdatedOn;

    public String getFeedName() {
        return mFeedName;
    }

    public void setFeedName(String feedName) {
        this.mFeedName = feedName;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        this.mCreatedOn = createdOn;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.mUpdatedOn = updatedOn;
    }

    @Override
    public int compareTo(Article another) {
        int retval = 0;

        // Returning 1 places this article after a null one.
        if (another == null) {
            return 1;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Both timestamps must parse for this branch to finish; the date comparison is
            // negated, so a later update gives a negative result and that article sorts ahead.
            Date thisDate = simpleDateFormat.parse(this.mUpdatedOn);
            Date anotherDate = simpleDateFormat.parse(another.mUpdatedOn);

            // newest first
            retval = -thisDate.compareTo(anotherDate);

        } catch (ParseException e) {
            // The exception does not say which side failed, so each side is parsed again with a
            // ParsePosition, which returns null instead of throwing. Boolean.compare then gives -1
            // when only the other fails (false before true), 1 when only this one fails, and 0
            // when both fail, which passes the tie to the title.
            e.printStackTrace();
            // articles whose date does not parse go after those whose date does
            retval = Boolean.compare(simpleDateFormat.parse(this.mUpdatedOn, new ParsePosition(0)) == null,
                    simpleDateFormat.parse(another.mUpdatedOn, new ParsePosition(0)) == null);
        }

        // Equal times, or two unparseable ones, fall back to titles in reverse lexical order, so
        // "Zebra" sorts before "Apple".
        if (retval == 0) {
            retval = -this.mTitle.compareTo(another.mTitle);
        }

        return retval;
    }
}
