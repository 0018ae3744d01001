/*
 * Stand-in for the Facebook Android SDK (com.facebook), whose sharing goes through the Facebook
 * app or a signed-in web dialog. Only the members the project calls.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareOpenGraphContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the share dialog. The stand-in has no Facebook to post to: each content shown is kept in
 * the list "shown", in order, where a run can read what was shared.
 */
public final class ShareDialog
{
    public static final List<ShareOpenGraphContent> shown = new ArrayList<ShareOpenGraphContent>();

    /**
     * As in the SDK, the content must name an action and a preview property that the action has,
     * and the SDK must be initialised.
     */
    public static void show(Activity activity, ShareOpenGraphContent content)
    {
        if (!FacebookSdk.isInitialized())
            throw new IllegalStateException("The SDK has not been initialized");
        if (content.getAction() == null || content.getAction().getActionType() == null)
            throw new IllegalArgumentException("Open Graph action with a type is required");
        if (content.getAction().getString(content.getPreviewPropertyName()) == null)
            throw new IllegalArgumentException("Property \"" + content.getPreviewPropertyName()
                    + "\" was not found on the action");
        synchronized (shown)
        {
            shown.add(content);
        }
    }
}
