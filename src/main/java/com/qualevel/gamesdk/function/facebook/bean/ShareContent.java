/*
 * Pairs the share content for two targets. Each part is read from its own JSON object with
 * upper-case keys, and a missing key becomes an empty string.
 */
package com.qualevel.gamesdk.function.facebook.bean;

import org.json.JSONObject;

/**
 * 社交中心的分享内容：Facebook与LINE两部分
 */
public class ShareContent {
    private final Facebook facebookContent;
    private final Line lineContent;

    public ShareContent(Facebook facebook, Line line) {
        facebookContent = facebook;
        lineContent = line;
    }

    public Facebook getFacebookContent() {
        return facebookContent;
    }

    public Line getLineContent() {
        return lineContent;
    }

    @Override
    public String toString() {
        // Both links are read here, so this throws NullPointerException if either part was given
        // as null.
        return "ShareContent{facebook=" + facebookContent.getLink() + ", line=" + lineContent.getLink() + "}";
    }

    /**
     * Read from a JSON object with the keys TITLE, DESCRIPTION, THUMB and LINK. The values are
     * taken once and never change afterwards.
     */
    public static class Facebook {
        private final String title;
        private final String description;
        private final String thumb;
        private final String link;

        public Facebook(JSONObject json) {
            title = json.optString("TITLE");
            description = json.optString("DESCRIPTION");
            thumb = json.optString("THUMB");
            link = json.optString("LINK");
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getThumb() {
            return thumb;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Uses only the DESCRIPTION and LINK keys of its JSON object, with no title or thumbnail.
     */
    public static class Line {
        private final String description;
        private final String link;

        public Line(JSONObject json) {
            description = json.optString("DESCRIPTION");
            link = json.optString("LINK");
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }
    }
}
