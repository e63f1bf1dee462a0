/*
 * Holds one parsed post as nested beans that Gson fills by reflection from their private fields,
 * so each field's name must match its JSON key exactly. The beans have no setters. A key absent
 * from the JSON leaves its field null, as an empty thumbnail_images leaves full null, so callers
 * must check before reading through author, categories, thumbnail_images or full.
 */
package norvono.fonseca.dtpnamon.fonte;

import java.util.List;

/**
 * Gson model of the news feed. Each element of the response's "posts" array is parsed into a
 * PostsBean; the field names are the feed's JSON keys.
 */
public class PostModel {

    public static class PostsBean {
        private String title;
        private String content;
        private String date;
        private String thumbnail;
        private AuthorBean author;
        private List<CategoriesBean> categories;
        /**
         * The underscore matches the JSON key, and renaming the field without a SerializedName
         * annotation would leave it unfilled.
         */
        private ThumbnailImagesBean thumbnail_images;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public AuthorBean getAuthor() {
            return author;
        }

        public List<CategoriesBean> getCategories() {
            return categories;
        }

        public ThumbnailImagesBean getThumbnail_images() {
            return thumbnail_images;
        }

        public static class AuthorBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class CategoriesBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }

        public static class ThumbnailImagesBean {
            /**
             * Only the full size is modelled, and Gson ignores the other keys inside
             * thumbnail_images.
             */
            private FullBean full;

            public FullBean getFull() {
                return full;
            }

            public static class FullBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
