/*
 * Single callback that hands over an AbstractJsonContent once it has loaded.
 */
package com.meltalia.duanqu.myinterface;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;

public interface ContentListener {
	void onContentLoaded(AbstractJsonContent content);
}
