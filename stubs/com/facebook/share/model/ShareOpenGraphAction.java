/*
 * Stand-in for the Facebook Android SDK (com.facebook), whose sharing goes through the Facebook
 * app or a signed-in web dialog. Only the members the project calls.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An Open Graph action: its type ("namespace.verb") and its properties.
 */
public final class ShareOpenGraphAction
{
    private final String actionType;
    private final Map<String, Object> properties;

    private ShareOpenGraphAction(Builder b)
    {
        actionType = b.actionType;
        properties = new HashMap<String, Object>(b.properties);
    }

    public String getActionType() { return actionType; }

    public String getString(String key)
    {
        Object v = properties.get(key);
        return v instanceof String ? (String) v : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<SharePhoto> getPhotoArrayList(String key)
    {
        return (ArrayList<SharePhoto>) properties.get(key);
    }

    public static final class Builder
    {
        private String actionType;
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public Builder setActionType(String actionType)
        {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value)
        {
            properties.put(key, value);
            return this;
        }

        public Builder putPhotoArrayList(String key, ArrayList<SharePhoto> value)
        {
            properties.put(key, new ArrayList<SharePhoto>(value));
            return this;
        }

        public ShareOpenGraphAction build() { return new ShareOpenGraphAction(this); }
    }
}
