/*
 * Stand-in for the Facebook Android SDK (com.facebook), whose sharing goes through the Facebook
 * app or a signed-in web dialog. Only the members the project calls.
 */
package com.facebook.share.model;

/**
 * Content of an Open Graph share: the action and the name of its property that the preview shows.
 */
public final class ShareOpenGraphContent
{
    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(Builder b)
    {
        action = b.action;
        previewPropertyName = b.previewPropertyName;
    }

    public ShareOpenGraphAction getAction() { return action; }

    public String getPreviewPropertyName() { return previewPropertyName; }

    public static final class Builder
    {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action)
        {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName)
        {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public ShareOpenGraphContent build() { return new ShareOpenGraphContent(this); }
    }
}
