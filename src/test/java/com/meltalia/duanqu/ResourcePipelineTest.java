/*
 * Inflates the loading layout by its generated id under Robolectric and checks that its first
 * child, a TextView, shows the app_name string.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt packed answer to the ids of the given R. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void splashLayoutInflatesUnderItsPinnedId() {
        Application app = RuntimeEnvironment.getApplication();
        // With a null parent, inflate returns the layout's own root view, which this cast requires
        // to be a ViewGroup.
        ViewGroup root = (ViewGroup) LayoutInflater.from(app).inflate(R.layout.loading, null);
        TextView title = (TextView) root.getChildAt(0);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
    }
}
