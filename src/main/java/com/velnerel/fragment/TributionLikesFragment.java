/*
 * Loads a tribution's likes page by page, appending each page through PostLikesFragment's adapter.
 */
package com.velnerel.fragment;

import com.velnerel.rest.RestClient;

public class TributionLikesFragment extends PostLikesFragment {
	@Override
	protected void loadPage(int page) {
		RestClient.instance().listTributionLikes(model.id, page, adapter.getAppendCallback());
	}
}
