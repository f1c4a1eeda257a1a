package com.prinenor.service;

/**
 * Answers of the in app store
 *
 */
public interface IInAppCallback
{
	void onInAppItemInfoRetrieved(Object[] infos);

	void onInAppItemPurchased(int itemId);
}
