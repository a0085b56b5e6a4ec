// Stand-in for the Facebook SDK (sign-in and sharing; no served build of it resolves here): the
// outcome of a share.
package com.facebook.share;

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
