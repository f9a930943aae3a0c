package com.facebook.share;

/** Stand-in for the Facebook SDK (plain, no network): what a share gives back. */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
