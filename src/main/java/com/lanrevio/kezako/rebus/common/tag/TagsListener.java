package com.lanrevio.kezako.rebus.common.tag;

/**
 * @interface	TagsListener
 * @desc		Download tags listener
 */
public interface TagsListener {

	/**
	 * Called only if the listener is still reachable when the request ends.
	 */
	public void onSuccessTagsDownload();
    public void onErrorTagsDownload();

}
